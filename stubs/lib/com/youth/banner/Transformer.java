// Stand-in for the Banner 1.4 library (com.youth.banner), not served by any registry here: only the members this app calls.
package com.youth.banner;

/** Page-change animations; Default is the pager's plain slide. */
public enum Transformer {
    Default
}
