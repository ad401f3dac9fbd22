/*
 * Sends a device request with a per-network access token and recovers from expired tokens. Call
 * looks up a token by the device's Wi-Fi SSID. Without one, it authenticates through AuthUtil,
 * stores the token and calls itself again. With one, it appends access_token to the URL, parks the
 * request in a pool and enqueues it on a shared OkHttp client. A 401 triggers a re-auth that
 * either resends every pooled request through Call or fails them all, while any other outcome
 * removes the request from the pool and hands the result to its own callback.
 */
package com.valterix.net;

import android.content.Context;
import android.util.Log;

import com.valterix.bean.DeviceBean;
import com.valterix.bean.TokenBean;
import com.valterix.log.L;
import com.valterix.utils.AuthUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceHTTPUtil {
    /**
     * Static, so every instance shares the tokens; keyed by Wi-Fi SSID, so devices reporting the
     * same SSID share one token.
     */
    public static HashMap<String, TokenBean> tokenBeanHashMap = new HashMap<>();
    // Filled and emptied on OkHttp worker threads while a re-auth walks it.
    private ConcurrentHashMap<String, RequestBean> requestBeanHashMap = new ConcurrentHashMap<>();
    // One re-auth at a time: a 401 that comes meanwhile stays in the pool and is resent by it.
    private final AtomicBoolean authing = new AtomicBoolean();
    /**
     * Built on first use with a 10 s connect and a 20 s read timeout, then reused by every
     * instance.
     */
    static OkHttpClient okHttpClient;
    static final String TAG = "HTTP";
    public void Call(Context context, final RequestBean requestBean) {
        String url = requestBean.getUrl();

        L.v("Call URL:" + url);

        DeviceBean deviceBean = requestBean.getDeviceBean();

        TokenBean tokenBean = tokenBeanHashMap.get(deviceBean.getWifiSsid());

        if (tokenBean != null) {
            url = url + (url.contains("?") ? "&" : "?") + "access_token="+tokenBean.getAccess_token();
            // The pool key is the URL without the token, so a resend after re-auth replaces its
            // own entry. Two requests with the same URL share one slot, and the later one replaces
            // the earlier.
            requestBeanHashMap.put(requestBean.getUrl(), requestBean);
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            }

            Request request = null;
            if (requestBean.getPutType() == RequestBean.TYPE_GET) {//GET 请求下执行
                request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
            } else if (requestBean.getPutType() == RequestBean.TYPE_POST_JSON || requestBean.getPutType() == RequestBean.TYPE_POST) {
                L.v("发送的内容="+requestBean.getBody().toString());
                request = new Request.Builder()
                        .url(url)
                        .post(requestBean.getBody())
                        .build();
            } else if (requestBean.getPutType() == RequestBean.TYPE_PUT) {
                request = new Request.Builder()
                        .url(url)
                        .put(requestBean.getBody())
                        .build();
            }

            L.v("请求串="+requestBean.getUrl());
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: 当前是离线状态 ");
                    // A network failure ends the request, and removing it here keeps a later
                    // re-auth from resending it.
                    requestBeanHashMap.remove(requestBean.getUrl());
                    e.printStackTrace();
                    requestBean.getCallback().onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //401表示token过期，重新获取token后重发请求池中的请求
                    if (response.code() == 401) {
                        // compareAndSet checks and claims the flag in one step, so two 401s
                        // arriving together cannot both start authentication.
                        if (!authing.compareAndSet(false, true)) return;
                        L.v("发送请求获取token");
                        String wifiKey = requestBean.getDeviceBean().getWifiKey();
                        String presentationURL = requestBean.getDeviceBean().getPresentationURL();
                        AuthUtil.doAuth(context, wifiKey, presentationURL, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                L.v("重新获取token失败");
                                authing.set(false);
                                // The flag is cleared first so a later 401 can try again. Each
                                // pooled request is then removed, and its callback gets the auth
                                // failure rather than the original 401.
                                for (RequestBean requestBean : requestBeanHashMap.values()) {
                                    requestBeanHashMap.remove(requestBean.getUrl());
                                    requestBean.getCallback().onFailure(call, e);
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                TokenBean tokenBean = null;
                                if (response != null) {
                                    String text = null;
                                    Gson gson = new Gson();
                                    text = response.body().string();

                                    L.v("重新token获取成功");
                                    tokenBean = gson.fromJson(text, TokenBean.class);
                                } else {
                                    tokenBean = new TokenBean();
                                }

                                tokenBeanHashMap.put(requestBean.getDeviceBean().getWifiSsid(), tokenBean);
                                // The token is stored before the flag clears and before resending,
                                // so each Call below finds it and appends the fresh token instead
                                // of starting another auth.
                                authing.set(false);

                                // The concurrent map lets other threads add and remove requests
                                // while this walks it.
                                for (RequestBean requestBean : requestBeanHashMap.values()) {
                                    L.v("token 获取成重新发送请求" + requestBean.getUrl());
                                    // Each resend goes back through Call, which puts the request
                                    // in the pool again under the same URL.
                                    Call(context, requestBean);
                                }

                            }
                        });
                    } else {
                        //不属于上面的所有code，则认为该请求的结果已经正常返回了
                        L.v("正常请求结果返回了");
                        // Any status other than 401, errors included, counts as done: the request
                        // leaves the pool, and its callback receives the response to read.
                        requestBeanHashMap.remove(requestBean.getUrl());
                        L.v("请求池大小=" + requestBeanHashMap.size());
                        L.v("状态吗：" + response.code());
                        requestBean.getCallback().onResponse(call, response);
                    }
                }
            });
        } else {
            // No token yet for this SSID, so authenticate first. This path uses neither the pool
            // nor the authing flag, so several first requests on one network each start their own
            // auth.
            AuthUtil.doAuth(context, requestBean.getDeviceBean().getWifiKey(), requestBean.getDeviceBean().getPresentationURL(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.v("第一次取token失败");
                    requestBean.getCallback().onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    TokenBean tokenBean = null;
                    if (response != null) {
                        String text = null;
                        Gson gson = new Gson();
                        text = response.body().string();
                        L.v("第一次取token成功");
                        tokenBean = gson.fromJson(text, TokenBean.class);
                    } else {
                        tokenBean = new TokenBean();
                    }

                    tokenBeanHashMap.put(requestBean.getDeviceBean().getWifiSsid(), tokenBean);

                    // With the token now stored, this call takes the token branch and sends the
                    // request with it.
                    Call(context, requestBean);
                }
            });
        }
    }


}
