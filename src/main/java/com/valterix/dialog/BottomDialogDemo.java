/*
 * Bottom dialog that shows the progress of a connection attempt: an animated GIF while connecting,
 * and a failure icon, a red message, a help link and tips text when the attempt times out or
 * fails. The constructor builds the window at 70% of screen height and wires the views. Callers
 * then switch the visible state through the four setters, each of which sets the visibility of all
 * six managed views, so the last call decides what shows. The close button dismisses the dialog.
 */
package com.valterix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterix.camera.R;
import com.valterix.camera.activity.HelpActivity;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BottomDialogDemo extends Dialog {

    private Context mContext;//上下文

    private GifImageView mGifIvPhoto;
    private ImageView mConnectFail;
    private TextView mtvConnecting;
    private TextView mKnowMore;
    private TextView mtvSureOpen;
    private ImageButton btnClose;
    private boolean isTimeOut = false;

    public BottomDialogDemo(Context context) {
        super(context);
        mContext = context;
        // Content is set before the window is configured and before findViewById, which finds
        // nothing until the layout is inflated.
        setContentView(R.layout.dialog_bottom_demo);
        final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: a 2400 px tall display gives a 1680 px dialog, anchored to the bottom and
        // spanning the full width.
        attrs.height = (int) (screenHeight*0.7);
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);
        hideNavigationBar(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // The cast requires gif_connect in dialog_bottom_demo to be a GifImageView; any other type
        // throws ClassCastException.
        mGifIvPhoto = (GifImageView) findViewById(R.id.gif_connect);
        // If the GIF fails to load, the error is only printed and the view is left without this
        // animation.
        try {
            GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), R.drawable.connecting);
            mGifIvPhoto.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnectFail = (ImageView) findViewById(R.id.iv_connect_fail);
        mtvConnecting = (TextView) findViewById(R.id.tv_connecting);
        mKnowMore = (TextView) findViewById(R.id.tv_know_more);
        // setFlags replaces all paint flags with underline alone, so anti-aliasing has to be
        // turned back on after it.
        mKnowMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mKnowMore.getPaint().setAntiAlias(true);
        mKnowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HelpActivity.class);
                // The help page receives a relative path in the url extra.
                intent.putExtra("url", "learnmoreforconnfailed/index.html");
                mContext.startActivity(intent);
            }
        });

        mtvSureOpen = (TextView) findViewById(R.id.tv_sure_open);

        btnClose = (ImageButton) findViewById(R.id.ib_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Behaves like BottomDialogBase.hideNavigationBar: it hides the bar now, then re-applies the
     * hiding flags on every visibility change, using sticky immersive mode from API 19 and low
     * profile before that.
     */
    public static void hideNavigationBar(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            int uiOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            window.getDecorView().setSystemUiVisibility(uiOptions);
        });
    }

    /**
     * 设置是否连接wifi成功
     *
     * @param isSuccess
     */
    public void setConnectSuccess(boolean isSuccess) {
        // Both branches show the animated GIF with dark text and hide the close button; only the
        // message differs, connect_getting on success versus connecting otherwise.
        if (isSuccess) {
            btnClose.setVisibility(View.GONE);
            mConnectFail.setVisibility(View.GONE);
            mGifIvPhoto.setVisibility(View.VISIBLE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connect_getting));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.color333333));
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.GONE);
        } else {
            btnClose.setVisibility(View.GONE);
            mConnectFail.setVisibility(View.GONE);
            mGifIvPhoto.setVisibility(View.VISIBLE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connecting));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.color333333));
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否超时
     *
     * @param isTimeout
     */
    public void setTimeOut(boolean isTimeout) {
        isTimeOut = isTimeout;
        // A timeout shows the failure icon, a red timeout message, the help link, the tips text
        // and the close button; false returns to the plain connecting state.
        if (isTimeout) {
            btnClose.setVisibility(View.VISIBLE);
            mConnectFail.setVisibility(View.VISIBLE);
            mGifIvPhoto.setVisibility(View.GONE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connect_time_out));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.red));
            mKnowMore.setVisibility(View.VISIBLE);
            mtvSureOpen.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
            mConnectFail.setVisibility(View.GONE);
            mGifIvPhoto.setVisibility(View.VISIBLE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connecting));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.color333333));
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.GONE);
        }
    }

    /**
     * 设置android版本低设置
     *
     * @param isLowVersionErro
     */
    public void setLowVersionErro(boolean isLowVersionErro) {
        // The low-version error shows only the failure icon and the close button; the message is
        // made invisible rather than gone, so it still takes its space, and its text is left as it
        // was.
        if (isLowVersionErro) {
            btnClose.setVisibility(View.VISIBLE);
            mConnectFail.setVisibility(View.VISIBLE);
            mGifIvPhoto.setVisibility(View.GONE);
            mtvConnecting.setVisibility(View.INVISIBLE);
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.GONE);
        } else {
            btnClose.setVisibility(View.GONE);
            mConnectFail.setVisibility(View.GONE);
            mGifIvPhoto.setVisibility(View.VISIBLE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connecting));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.color333333));
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否连接失败
     * @param isError
     */
    public void setErrorEnable(boolean isError) {
        // A failure shows the failure icon, a red message and the close button, and sets the tips
        // text to connect_tips. No other setter resets that text, so a later setTimeOut(true)
        // shows it too. Clearing the error uses the gray colour resource instead of the colour the
        // other setters use.
        if (isError) {
            btnClose.setVisibility(View.VISIBLE);
            mConnectFail.setVisibility(View.VISIBLE);
            mGifIvPhoto.setVisibility(View.GONE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connect_fail));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.red));
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.VISIBLE);
            mtvSureOpen.setText(getContext().getResources().getText(R.string.connect_tips));
        } else {
            btnClose.setVisibility(View.GONE);
            mConnectFail.setVisibility(View.GONE);
            mGifIvPhoto.setVisibility(View.VISIBLE);
            mtvConnecting.setVisibility(View.VISIBLE);
            mtvConnecting.setText(getContext().getResources().getText(R.string.connecting));
            mtvConnecting.setTextColor(getContext().getResources().getColor(R.color.gray));
            mKnowMore.setVisibility(View.GONE);
            mtvSureOpen.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("appdev","bottom_onstop");
    }
}
