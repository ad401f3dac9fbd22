/*
 * Prompt screen whose confirm button opens PromptActivity1 for a result and whose underlined text
 * opens HelpActivity on the "CannotfindQR/index.html" page. When PromptActivity1 comes back with
 * result code 555, this screen passes 555 on to its own caller and closes, so that code travels
 * back through both screens.
 */
package com.valterix.camera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valterix.camera.R;
import com.valterix.log.L;

public class PromptActivity1_2 extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prompt1_2);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The confirm button is enabled and turned blue in code every time, whatever state the
        // layout gives it.
        findViewById(R.id.button_confirm).setEnabled(true);
        findViewById(R.id.button_confirm).setBackgroundResource(R.drawable.button_bg_blue);
        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(oThis, PromptActivity1.class);
                // Request code 0 is sent, but onActivityResult decides only on resultCode and
                // never checks the request code.
                startActivityForResult(intent, 0);
            }
        });

        TextView tv = (TextView) findViewById(R.id.notfind_manual_text);
        // setFlags replaces all the paint flags with the underline flag alone. That is why
        // anti-aliasing has to be switched back on in the next line.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv.getPaint().setAntiAlias(true);//抗锯齿
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(oThis, HelpActivity.class);
                intent3.putExtra("url", "CannotfindQR/index.html");
                oThis.startActivity(intent3);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        Log.v("回调", "回调回来哦！" + resultCode);
        // Any other result, including RESULT_OK or RESULT_CANCELED, leaves this screen open on top
        // of its caller.
        if(resultCode == 555){
            setResult(resultCode, new Intent());
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.v("!!!=onStop");

    }
}
