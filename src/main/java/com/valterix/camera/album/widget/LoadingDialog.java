package com.valterix.camera.album.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.valterix.camera.R;
import com.valterix.camera.album.api.widget.Widget;

/**
 * <p>A small non-cancelable dialog with a spinner and a message, shown while files are worked on.</p>
 */
public class LoadingDialog extends Dialog {

    private ColorProgressBar mProgressBar;
    private TextView mTvMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.album_dialog_loading);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvMessage = findViewById(R.id.tv_message);
        setCancelable(false);
    }

    /**
     * Colours the spinner as the album view colours its own (the album's widget is dark).
     */
    public void setupViews(Widget widget) {
        mProgressBar.setColorFilter(widget.getToolBarColor());
    }

    public void setMessage(@StringRes int message) {
        mTvMessage.setText(message);
    }
}
