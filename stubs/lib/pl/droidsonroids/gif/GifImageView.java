// Stand-in for android-gif-drawable (pl.droidsonroids.gif), not served by any registry here (and its native decoder does not load under Robolectric): only the members this app calls.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView for GIFs: a GifDrawable set on it animates itself. */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
