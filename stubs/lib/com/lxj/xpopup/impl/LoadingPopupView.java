// Stand-in for the XPopup library (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal progress dialog: a spinning wheel and an optional title on a dark panel. show() and
 * dismiss() may be called from any thread; they run on the main thread.
 */
public class LoadingPopupView {

    /** How the progress is drawn; both show the indeterminate wheel here. */
    public enum Style {
        Spinner, ProgressBar
    }

    private final Dialog dialog;
    private final Handler main = new Handler(Looper.getMainLooper());

    public LoadingPopupView(Context context, CharSequence title, Style style,
                            boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * dp);
        panel.setBackground(background);
        panel.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(title)) {
            TextView text = new TextView(context);
            text.setText(title);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, (int) (10 * dp), 0, 0);
            panel.addView(text);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(dismissOnBackPressed);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
    }

    /** Both styles show the same wheel, so there is nothing to change. */
    public void setStyle(Style style) {
    }

    public LoadingPopupView show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
        return this;
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
