package com.valterix.utils;

import android.content.Context;

import com.valterix.log.L;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Logs in to a camera: POST presentationURL + "token" with the JSON body {"key":"<wifiKey>"}. The
 * camera answers 200 {"access_token":"..."}, or 401 {"error":"invalid key"} for a wrong key. The
 * response goes to the callback as it is, on OkHttp's thread; callers read TokenBean from its body.
 */
public class AuthUtil {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient okHttpClient;

    public static void doAuth(Context context, String wifiKey, String presentationURL, Callback callback) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        JsonObject body = new JsonObject();
        body.addProperty("key", wifiKey);
        L.v("doAuth:" + presentationURL + "token");
        Request request = new Request.Builder()
                .url(presentationURL + "token")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }
}
