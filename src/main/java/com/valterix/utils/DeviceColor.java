package com.valterix.utils;

import com.valterix.camera.R;

/**
 * The row icon of a camera, by the model letter right after the first "-" of its SSID:
 * "aTLi-P123" is a P model.
 */
public class DeviceColor {

    public static int getColor(String ssid) {
        int index = ssid == null ? -1 : ssid.indexOf("-");
        if (index < 0 || index + 1 >= ssid.length()) {
            return R.drawable.device_icon;
        }
        switch (ssid.charAt(index + 1)) {
            case 'P':
                return R.drawable.device_icon_p;
            case 'T':
                return R.drawable.device_icon_t;
            default:
                return R.drawable.device_icon;
        }
    }
}
