// Stand-in for the AlertView library (com.bigkoo.alertview), not served by any registry here: only the members this app calls.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an optional title and message, a slot for extra views and a row of buttons.
 * Pressing a button closes the dialog and reports its position: the destructive buttons are
 * numbered from 0, the other buttons follow them, and cancel is -1.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    private static final int CANCEL_POSITION = -1;

    private final Dialog dialog;
    private final LinearLayout card;
    private final LinearLayout extContainer;
    private final FrameLayout.LayoutParams cardParams;
    private final OnItemClickListener onItemClickListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        float dp = context.getResources().getDisplayMetrics().density;

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * dp);
        card.setPadding(pad, pad, pad, (int) (8 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * dp);
        card.setBackground(background);

        if (title != null && title.length() > 0) {
            TextView titleView = text(context, title, 18, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(titleView);
        }
        if (msg != null && msg.length() > 0) {
            TextView msgView = text(context, msg, 15, 0xFF333333);
            msgView.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
            card.addView(msgView);
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        card.addView(extContainer);

        int destructiveCount = destructive == null ? 0 : destructive.length;
        int othersCount = others == null ? 0 : others.length;
        int buttonCount = destructiveCount + othersCount + (cancel == null ? 0 : 1);
        LinearLayout buttons = new LinearLayout(context);
        // Up to two buttons sit side by side, more are stacked.
        buttons.setOrientation(buttonCount <= 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null) {
            addButton(buttons, cancel, 0xFF757575, CANCEL_POSITION);
        }
        for (int i = 0; i < destructiveCount; i++) {
            addButton(buttons, destructive[i], 0xFFE53935, i);
        }
        for (int i = 0; i < othersCount; i++) {
            addButton(buttons, others[i], 0xFF1E88E5, destructiveCount + i);
        }
        card.addView(buttons);

        FrameLayout root = new FrameLayout(context);
        cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(card, cardParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView text(Context context, String s, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void addButton(LinearLayout buttons, String label, int color, final int position) {
        TextView button = text(buttons.getContext(), label, 16, color);
        int pad = (int) (12 * buttons.getContext().getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        if (buttons.getOrientation() == LinearLayout.HORIZONTAL) {
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            buttons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Puts a view between the message and the buttons; it may be added before or after show(). */
    public AlertView addExtView(View extView) {
        extContainer.addView(extView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Lifts the dialog by the given number of pixels, e.g. above the soft keyboard. */
    public void setMarginBottom(int marginBottom) {
        cardParams.bottomMargin = marginBottom;
        card.setLayoutParams(cardParams);
    }

    /** Whether Back and a touch outside close the dialog (without calling the listener). */
    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Closes at once; this dialog has no closing animation, so it is the same as dismiss(). */
    public void dismissImmediately() {
        dismiss();
    }
}
