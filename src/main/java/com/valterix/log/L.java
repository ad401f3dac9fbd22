/*
 * Static logging helpers over android.util.Log, plus a background logcat capture to a file. The
 * two-argument d, i and w print only while DEBUG is true and prefix the thread name. The
 * one-argument forms first build a "Class.method(L:line)" prefix from the caller's stack frame and
 * log under TAG. The v family prints through Log.i and is gated by isDebug instead. String errors
 * go through i and throwables through d, so errors also vanish when DEBUG is false.
 */
package com.valterix.log;

import android.util.Log;

import com.valterix.tools.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class L {
    public static Boolean isWrite = false;// 记录日志 开关
    /**
     * Starts false, so d, i, w and both e overloads print nothing until a caller sets it; the v
     * overloads ignore it.
     */
    public static Boolean DEBUG = false;

    // ----------打印log start----------------

    public static void d(String tag, String msg) {// 开发测试信息
        if (DEBUG) {
            Log.d(tag, Thread.currentThread().getName() + "---" + msg);
        }
    }

    public static void i(String tag, String msg) {// 测试时调试信息
        if (DEBUG) {
            Log.i(tag, Thread.currentThread().getName() + "---" + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, Thread.currentThread().getName() + "---" + msg);
        }
    }

    public static void e(String tag, String msg) {
        // Goes through i, so the error shows at info level and only while DEBUG is true.
        i(tag, msg);
    }

    /**
     * 获取异常的详细信息 尽量使用这个方法 能打印出类名 和 出错的代码行数
     *
     * @param e 异常类
     */
    public static void e(String tag, Throwable e) {
        String log = getStackElement(e);
        d(tag, log);
    }

    // --------普通使用----------
    public static String TAG = "enoLog：";
    /**
     * Gates only the v overloads, independently of DEBUG, and starts true.
     */
    public static boolean isDebug = true;

    public static void i(String log) {
        // The caller frame must be fetched directly inside this method, because
        // getCallerStackTraceElement counts a fixed number of frames up; calling it from a deeper
        // helper would name the wrong caller.
        String tag = generateTag(getCallerStackTraceElement());
        String msg = tag + " " + log;
        i(TAG, msg);
    }

    public static void w(String log) {
        String tag = generateTag(getCallerStackTraceElement());
        String msg = tag + " " + log;
        w(TAG, msg);
    }

    public static void d(String log) {
        String tag = generateTag(getCallerStackTraceElement());
        String msg = tag + " " + log;
        d(TAG, msg);
    }

    public static void e(String log) {
        String tag = generateTag(getCallerStackTraceElement());
        String msg = tag + " " + log;
        e(TAG, msg);
    }

    public static void v(String log) {
        String tag = generateTag(getCallerStackTraceElement());
        String msg = tag + " " + log;
        v(TAG, msg);
    }

    public static void v(Object log) {
        String tag = generateTag(getCallerStackTraceElement());
        v(TAG, tag + " " + log);
    }

    public static void v(String tag, Object log) {
        v(tag, String.valueOf(log));
    }

    public static void v(String tag, String log) {
        if (isDebug) {
            Log.i(tag, log);
        }
    }

    private static String generateTag(StackTraceElement caller) {
        String callerClassName = caller.getClassName();
        return String.format("%s.%s(L:%d)", callerClassName.substring(callerClassName.lastIndexOf(".") + 1), caller.getMethodName(), caller.getLineNumber());
    }

    private static String getStackElement(Throwable e) {
        StackTraceElement[] TraceElements = e.getStackTrace();
        StringBuffer buffer = new StringBuffer();
        // The message comes first, then one frame per line joined with CRLF; only this throwable's
        // own frames are listed, not those of its cause.
        buffer.append(" message = " + e.getMessage());
        buffer.append("\r\n");
        for (int i = 0; i < TraceElements.length; i++) {
            buffer.append(TraceElements[i]);
            buffer.append("\r\n");
        }
        return buffer.toString();
    }

    //----------打印log end----------------


    //----------写入 start----------------

    private static SimpleDateFormat logSDF = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");
    private static SimpleDateFormat logFileDate = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static File file = null;
    private static int LOG_MAXLENGTH = 2000;

    //----------写入 end----------------


    //-----------------logcat一些东西------------------
    public static void createLogCollector(final String path) {
        if (path == null) {
            Log.d("LogUtils", "未设置path");
            return;
        }

        // The file check and the process launch run on a new thread, so the method returns at
        // once.
        new Thread() {
            public void run() {
                super.run();
                try {
                    File file = new File(path + "/logcat.txt");
                    // Once logcat.txt exceeds 2 * 1024 * 1024 = 2097152 bytes, it is renamed to
                    // logcat0.txt and a new empty logcat.txt is created before logcat starts
                    // writing.
                    if (file.length() > 1024 * 1024 * 2) {
                        FileUtil.renameTo(file, new File(path + "/logcat0" + ".txt"));
                        FileUtil.createFile(path, "logcat.txt");
                        v("日志文件过大，重新建立新的日志文件");
                    }
                    String logPath = path + "/logcat.txt";
                    try {
                        List<String> logcatCommandList = new ArrayList<>();
                        logcatCommandList.add("logcat");
                        // After -s, logcat silences everything by default and passes only the tag
                        // filters that follow, the package string being one of them.
                        logcatCommandList.add("-s");
                        String packName = "com.valterix.camera";
                        logcatCommandList.add(packName);

                        logcatCommandList.add("-f");
                        logcatCommandList.add(logPath);

                        logcatCommandList.add("-v");
                        logcatCommandList.add("time");
                        logcatCommandList.add(TAG + ":I");
                        logcatCommandList.add("System.err:W");
                        logcatCommandList.add("System.out:I");
                        logcatCommandList.add("AndroidRuntime:E");
                        logcatCommandList.add(TAG + ":V");
                        logcatCommandList.add(TAG + ":D");
                        // The closing *:S silences every tag not named above.
                        logcatCommandList.add("*:S");

                        try {
                            Runtime.getRuntime().exec(logcatCommandList.toArray(new String[logcatCommandList.size()]));
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Log.e(TAG, "CollectorThread == >" + e.getMessage(), e);
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ee) {
                            ee.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                Log.d(TAG, "收集日志循环已完全启动!!!");
            }
        }.start();
    }

    public static StackTraceElement getCallerStackTraceElement() {
        // Index 4 is taken as the frame of the code that called a one-argument logger. The frames
        // above it belong to stack capture, this method and the logger itself, so any extra
        // wrapper in between shifts the count.
        return Thread.currentThread().getStackTrace()[4];
    }
}
