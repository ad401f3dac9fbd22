package com.valterix.utils;

import android.content.Context;

import com.valterix.log.L;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Logs in to a camera: POST presentationURL + "token" with the JSON body {"key":"<wifiKey>"}. The
 * camera answers 200 {"access_token":"..."}, or 401 {"error":"invalid key"} for a wrong key. A 200
 * goes to the callback's onResponse, where callers read TokenBean from its body; a refused key or
 * a network error goes to onFailure, which ends the caller's login. Both on OkHttp's thread.
 */
public class AuthUtil {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient okHttpClient;

    public static void doAuth(Context context, String wifiKey, String presentationURL, final Callback callback) {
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
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    callback.onResponse(call, response);
                } else {
                    response.close();
                    callback.onFailure(call, new IOException("auth refused: " + response.code()));
                }
            }
        });
    }
}
