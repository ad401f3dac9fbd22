// Stand-in for the XXPermissions library (com.hjq.permissions), not served by any registry here: only the members this app calls.
package com.hjq.permissions;

import java.util.List;

/** Result of XXPermissions.request: the granted ones (all = every one asked for) and the denied ones. */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    /** never: the system will not ask again (the user must grant it in Settings). */
    void onDenied(List<String> permissions, boolean never);
}
