package com.valterix.utils;

/**
 * Checks on the camera's SSID, "aTLi-" + model letter + serial.
 */
public class SNCheck {

    /**
     * Time-slice is offered for models P and T, the camera line that DeviceActivity.setScreen
     * tells apart by its model letter; any other SSID gets no time-slice button.
     */
    public static boolean isShowTimeslice(String ssid) {
        if (ssid == null || !ssid.startsWith("aTLi-") || ssid.length() < 6) {
            return false;
        }
        char model = ssid.charAt(5);
        return model == 'P' || model == 'T';
    }
}
