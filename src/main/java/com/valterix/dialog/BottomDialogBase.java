/*
 * Base for dialogs that sit at the bottom of the screen, full width and 60% of its height, on a
 * transparent background with the navigation bar hidden. Subclasses supply their content in
 * onCreate, which init calls before configuring the window.
 */
package com.valterix.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

public abstract class BottomDialogBase extends AppCompatDialog {

    public BottomDialogBase(@NonNull Context context) {
        super(context);
        init();
    }

    public BottomDialogBase(@NonNull Context context, int theme) {
        super(context, theme);
        init();
    }

    protected BottomDialogBase(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 初始化，自定义dialog，底部显示
     */
    protected void init() {
        final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The subclass hook runs before the window is sized, so any content it sets is laid out
        // with the attributes applied below.
        onCreate();

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: a 2400 px tall display gives a 1440 px dialog; the cast truncates any fraction.
        attrs.height = (int) (screenHeight*0.6);
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);
        hideNavigationBar(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    protected abstract void onCreate();

    /**
     * Hides the navigation bar now and re-applies the hiding flags whenever system UI visibility
     * changes, so a bar revealed by the user is hidden again; API 19 and up use sticky immersive
     * mode, and older versions fall back to low profile.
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
}
