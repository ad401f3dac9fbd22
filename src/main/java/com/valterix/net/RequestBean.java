/*
 * Holds one device request for DeviceHTTPUtil: the URL, the device whose Wi-Fi SSID selects the
 * token, the method type, an optional body and the OkHttp callback that receives the final result.
 */
package com.valterix.net;

import com.valterix.bean.DeviceBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Callback;
import okhttp3.RequestBody;

public class RequestBean {
    private DeviceBean deviceBean;
    private String url;
    private Callback callback;

    /**
     * DeviceHTTPUtil builds a GET, POST or PUT from this value.
     */
    private int putType = TYPE_GET;//默认是get

    /**
     * put请求的类型定义
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface PutType {
    }

    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_POST_JSON = 3;
    public static final int TYPE_PUT = 4;

    /**
     * Sent only for POST and PUT requests; a GET never reads it.
     */
    private RequestBody body;

    public RequestBean(String url, DeviceBean deviceBean, Callback callback) {
        this.url = url;
        this.deviceBean = deviceBean;
        this.callback = callback;
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public  int getPutType() {
        return putType;
    }

    public  void setPutType(@PutType int putType) {
        this.putType = putType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * DeviceHTTPUtil keys its request pool by this value and removes entries by reading it again,
     * so it should stay unchanged while a request is pending.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
