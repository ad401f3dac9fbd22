package com.valterix.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.valterix.log.L;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position into the ISO country code of the place, through the system Geocoder.
 */
public class GetAddressUtil {

    /**
     * Longitude comes first. Returns a code such as "CN", or null when the Geocoder knows no
     * address there or cannot be reached.
     */
    public static String getAddress(Context context, double longitude, double latitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException | IllegalArgumentException e) {
            L.v("getAddress failed: " + e);
        }
        return null;
    }
}
