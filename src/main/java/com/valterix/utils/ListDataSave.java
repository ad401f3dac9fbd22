package com.valterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON in a shared preferences file (the saved cameras: file "cameraList", key "javaBean").
 */
public class ListDataSave {

    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        preferences.edit().putString(tag, new Gson().toJson(datalist)).apply();
    }

    public String getJson(String tag) {
        return preferences.getString(tag, null);
    }

    /** The stored list as plain JSON values; empty when nothing is stored. */
    public List getDataList(String tag) {
        String json = getJson(tag);
        if (json == null) {
            return new ArrayList();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<Object>>() {
        }.getType());
    }

    /** The stored list read back as objects of the given class; always an ArrayList. */
    public <T> List<T> getObjectList(String tag, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        String json = getJson(tag);
        if (json == null) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * The firmware of a camera: firmwareSelection lists "serialPrefix,firmwareName" entries and the
     * first prefix the serial number starts with names it; any other camera has "deviceFirmware".
     */
    public String getDeviceFirmwareName(String serialNumber, String firmwareSelection) {
        if (firmwareSelection != null && !firmwareSelection.isEmpty()) {
            JsonArray array = JsonParser.parseString(firmwareSelection).getAsJsonArray();
            for (JsonElement element : array) {
                String[] pair = element.getAsString().split(",");
                if (pair.length > 1 && serialNumber != null && serialNumber.startsWith(pair[0])) {
                    return pair[1];
                }
            }
        }
        return "deviceFirmware";
    }
}
