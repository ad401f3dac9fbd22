// Stand-in for the AlertView library (com.bigkoo.alertview), not served by any registry here: only the members this app calls.
package com.bigkoo.alertview;

/** Told which button of an AlertView was pressed: destructive ones from 0, then the others, cancel = -1. */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
