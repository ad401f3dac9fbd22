// Stand-in for the LiveChat in-app chat library (com.livechatinc.inappchat), not served by any registry here: only the members this app calls.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeSet;

/**
 * The chat screen. There is no chat service here, so it shows what the chat would be opened
 * with: each extra of the starting intent as "key: value", one a line.
 */
public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = new TreeSet<>(extras.keySet());
            for (String key : keys) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(view);
        setContentView(scroll);
    }
}
