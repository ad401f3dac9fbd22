/*
 * A lazily created single instance holding one OkHttpClient with a 10 s connect timeout and a 20 s
 * read timeout, used for GET requests without a token. getDataAsyn queues the call and sends the
 * outcome to a NetCall: failed for transport errors and success for any HTTP response.
 */
package com.valterix.net;

import com.valterix.log.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain asynchronous GET without a token. NetCall is called on OkHttp's thread, and the response
 * is closed once success returns, so success reads the body before it returns.
 */
public class OkhttpUtil {
    private static OkhttpUtil instance;
    private final OkHttpClient okHttpClient;

    private OkhttpUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized, so first calls made at the same time create only one instance.
     */
    public static synchronized OkhttpUtil getInstance() {
        if (instance == null) {
            instance = new OkhttpUtil();
        }
        return instance;
    }

    public void getDataAsyn(String url, final NetCall netCall) {
        L.v("getDataAsyn:" + url);
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called for connection, timeout or cancellation errors; an HTTP error status
                // comes through success instead, so success has to check the code.
                netCall.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    netCall.success(response);
                } finally {
                    // Runs even when success throws, so the connection is released either way.
                    response.close();
                }
            }
        });
    }

    public interface NetCall {
        void success(Response response) throws IOException;

        void failed(IOException e);
    }
}
