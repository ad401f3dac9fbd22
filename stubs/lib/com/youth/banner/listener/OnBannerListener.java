// Stand-in for the Banner 1.4 library (com.youth.banner), not served by any registry here: only the members this app calls.
package com.youth.banner.listener;

/** Told the position (from 0, in the list given to setImages) of the banner page that was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
