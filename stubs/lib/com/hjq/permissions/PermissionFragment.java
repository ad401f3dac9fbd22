// Stand-in for the XXPermissions library (com.hjq.permissions), not served by any registry here: only the members this app calls.
package com.hjq.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that runs one request: first the Settings page for all-files access if it
 * is asked for and missing, then the runtime prompt for the other missing permissions. It then
 * reports to the callback and removes itself.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_SPECIAL = 1;
    private static final int REQUEST_RUNTIME = 2;

    private List<String> permissions;
    private OnPermissionCallback callback;
    private final List<String> asked = new ArrayList<>();
    private int[] askedResults = new int[0];

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system after the request it belonged to was lost.
            remove();
            return;
        }
        for (String permission : permissions) {
            if (XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(requireContext(), permission)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName()));
                startActivityForResult(intent, REQUEST_SPECIAL);
                return;
            }
        }
        requestRuntime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPECIAL && callback != null) {
            requestRuntime();
        }
    }

    private void requestRuntime() {
        for (String permission : permissions) {
            String name = XXPermissions.platformName(permission);
            if (!XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(requireContext(), permission)
                    && !asked.contains(name)) {
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            finish();
        } else {
            requestPermissions(asked.toArray(new String[0]), REQUEST_RUNTIME);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME && callback != null) {
            askedResults = grantResults;
            finish();
        }
    }

    /** A permission that was prompted for counts as the user answered; the others as they stand now. */
    private void finish() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            String name = XXPermissions.platformName(permission);
            int i = asked.indexOf(name);
            boolean ok = i >= 0
                    ? i < askedResults.length && askedResults[i] == PackageManager.PERMISSION_GRANTED
                    : XXPermissions.isGranted(requireContext(), permission);
            if (ok) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // The system stops showing the prompt (and no longer asks for a rationale) once
                // the user chose "don't ask again"; all-files access is only ever given in Settings.
                if (XXPermissions.isSpecial(permission) || !shouldShowRequestPermissionRationale(name)) {
                    never = true;
                }
            }
        }
        OnPermissionCallback cb = callback;
        callback = null;
        remove();
        if (!granted.isEmpty()) {
            cb.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            cb.onDenied(denied, never);
        }
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
