package com.valterix.camera.activity;

import android.os.Bundle;
import android.view.View;

import com.valterix.camera.R;

/**
 * First prompt before adding a camera: asks the user to switch the camera on and ready its Wi-Fi.
 * Confirm answers the caller with result code 555; back closes the screen without a result.
 */
public class PromptActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt1);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(555);
                finish();
            }
        });
    }
}
