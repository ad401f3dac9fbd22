package com.valterix.tools;

import android.os.SystemClock;

import com.valterix.log.L;

/**
 * Measures how long the code between two watch points takes: each addWatcher() logs the time
 * since the previous one, with the place it was called from.
 */
public class PerformenceAnalyser {

    private static final PerformenceAnalyser sInstance = new PerformenceAnalyser();

    private long mLastWatch;

    private PerformenceAnalyser() {
    }

    public static PerformenceAnalyser getInstance() {
        return sInstance;
    }

    public synchronized void addWatcher() {
        long now = SystemClock.elapsedRealtime();
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String place = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1)
                + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
        if (mLastWatch == 0) {
            L.v("PerformenceAnalyser", place + " watch start");
        } else {
            L.v("PerformenceAnalyser", place + " " + (now - mLastWatch) + " ms since the last watch");
        }
        mLastWatch = now;
    }
}
