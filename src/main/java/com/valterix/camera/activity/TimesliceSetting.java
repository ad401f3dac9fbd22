/*
 * Two-option picker whose choice, seq, is taken from the "seq" extra (default 0) and marked by
 * showing one of two tick views. Tapping an option stores it, moves the tick and starts
 * countDownTimerup, whose onTick calls myFinish. The back button and the Back key go through
 * myFinish as well, so every exit hands seq back as the result code.
 */
package com.valterix.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.valterix.camera.R;

public class TimesliceSetting extends BaseActivity {


    private View tick0;
    private View tick1;
    private int seq;
    private View btnOrder0;
    private View btnOrder1;

    /**
     * myFinish runs from onTick, not onFinish, so the screen closes on the timer's first tick.
     * onFinish does nothing.
     */
    CountDownTimer countDownTimerup = new CountDownTimer(100, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            myFinish();
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 1 is shown as option 0, because setTick's else branch covers it.
        seq = getIntent().getIntExtra("seq", 0);
        setContentView(R.layout.activity_timeslice_setting);

        tick0 = findViewById(R.id.tick0);
        tick1 = findViewById(R.id.tick1);
        btnOrder0 = findViewById(R.id.btnOrder0);
        btnOrder1 = findViewById(R.id.btnOrder1);
        setTick();

        btnOrder0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seq = 0;
                setTick();
                countDownTimerup.start();
            }
        });

        btnOrder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seq = 1;
                setTick();
                countDownTimerup.start();
            }
        });

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
        });
    }

    private void setTick() {
        // Both ticks are hidden first, so exactly one ends up visible after each call.
        tick0.setVisibility(View.GONE);
        tick1.setVisibility(View.GONE);
        if (seq == 1) {
            tick1.setVisibility(View.VISIBLE);
        } else {
            tick0.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Back key hands back the current seq too, as button_back does.
     */
    @Override
    public void onBackPressed() {
        myFinish();
    }

    private void myFinish() {
        // The intent carries no extras, so the caller learns the choice only from the result code.
        // A seq of 1 equals RESULT_FIRST_USER.
        Intent intent = new Intent();
        // seq itself is the result code. 0 equals RESULT_CANCELED, and the back button and the
        // Back key also return the current seq.
        setResult(seq, intent);
        finish();
    }

}
