package com.valterix.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.valterix.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: oThis is the screen itself, used as its Context and Activity.
 * Runtime permissions go the same way as in BaseFragment: results arrive in onPermissionGranted
 * or onPermissionDenied.
 */
public class BaseActivity extends AppCompatActivity {

    public Activity oThis = this;

    /** Asks for the permissions not yet granted; all granted reports success at once. */
    protected void requestPermission(String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                onPermissionDenied(requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    protected void onPermissionGranted(int requestCode) {
    }

    protected void onPermissionDenied(int requestCode) {
    }

    private AlertView mAlertViewExt;

    /**
     * The dialog that shows where to allow a permission: Configure opens the system settings, and
     * the caller's listener runs after every button.
     */
    public void permissionsAlertView(int res_id, OnItemClickListener onItemClickListener) {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form_permissions, null);
        ((ImageView) extView.findViewById(R.id.image_view)).setImageResource(res_id);
        ((TextView) extView.findViewById(R.id.text_info)).setText(getString(R.string.Nevigate_the_phone_as_follows));
        mAlertViewExt = new AlertView(null, null, getString(R.string.cancel), null,
                new String[]{getString(R.string.Configure)}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                mAlertViewExt.dismiss();
                onItemClickListener.onItemClick(o, position);
            }
        });
        mAlertViewExt.show();
        mAlertViewExt.addExtView(extView);
    }
}
