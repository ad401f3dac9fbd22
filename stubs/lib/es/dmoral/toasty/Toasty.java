// Stand-in for the Toasty library (es.dmoral.toasty), not served by any registry here: only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts whose view is a TextView on a rounded coloured background. The colour depends on the
 * kind of toast; colours, text colour, size and typeface come from {@link Config}.
 */
public class Toasty {

    private static int errorColor = 0xFFD50000;
    private static int infoColor = 0xFF3F51B5;
    private static int successColor = 0xFF388E3C;
    private static int textColor = 0xFFFFFFFF;
    private static Typeface typeface = Typeface.DEFAULT;
    private static int textSize = 16;

    public static Toast info(Context context, CharSequence message) {
        return custom(context, message, infoColor, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return custom(context, message, infoColor, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return custom(context, message, errorColor, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message) {
        return custom(context, message, successColor, Toast.LENGTH_SHORT);
    }

    private static Toast custom(Context context, CharSequence message, int backgroundColor, int duration) {
        // makeText keeps the message as the toast's text; the styled view below is what is shown.
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padV = (int) (10 * density), padH = (int) (20 * density);
        text.setPadding(padH, padV, padH, padV);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setTypeface(typeface);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(24 * density);
        text.setBackground(background);
        toast.setView(text);
        return toast;
    }

    /** App-wide style: set the values on getInstance(), then apply() makes every later toast use them. */
    public static class Config {
        private int errorColor = Toasty.errorColor;
        private int infoColor = Toasty.infoColor;
        private int successColor = Toasty.successColor;
        private int textColor = Toasty.textColor;
        private Typeface typeface = Toasty.typeface;
        private int textSize = Toasty.textSize;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setErrorColor(int color) {
            errorColor = color;
            return this;
        }

        public Config setInfoColor(int color) {
            infoColor = color;
            return this;
        }

        public Config setSuccessColor(int color) {
            successColor = color;
            return this;
        }

        /** Toasty's warning toasts are not used by this app, so the colour is accepted and not kept. */
        public Config setWarningColor(int color) {
            return this;
        }

        public Config setTextColor(int color) {
            textColor = color;
            return this;
        }

        /** The toasts here carry no icon, so there is nothing to tint. */
        public Config tintIcon(boolean tint) {
            return this;
        }

        public Config setToastTypeface(Typeface face) {
            typeface = face;
            return this;
        }

        /** Text size in sp. */
        public Config setTextSize(int sizeInSp) {
            textSize = sizeInSp;
            return this;
        }

        public void apply() {
            Toasty.errorColor = errorColor;
            Toasty.infoColor = infoColor;
            Toasty.successColor = successColor;
            Toasty.textColor = textColor;
            Toasty.typeface = typeface;
            Toasty.textSize = textSize;
        }
    }
}
