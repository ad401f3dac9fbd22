// Stand-in for the XPopup library (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;

/** Builds popups; this app only builds the loading popup. */
public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        /** The popup here is a plain dialog that leaves the navigation bar as it is. */
        public Builder isLightNavigationBar(boolean light) {
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public LoadingPopupView asLoading(CharSequence title, LoadingPopupView.Style style) {
            return new LoadingPopupView(context, title, style, dismissOnBackPressed, dismissOnTouchOutside);
        }
    }
}
