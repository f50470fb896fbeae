/*
 * Keeps one shared instance that holds the API host and a message listener. init passes the
 * context and app credentials to RequestManager.init, then stores the host, so getApiHost returns
 * null until init runs.
 */
package com.gz.volley;

import android.content.Context;

/**
 * 初始化
 */
public class VolleyInitialization {
    private String apiHost = null;
    private VolleyInitialization() {
    }
    /**
     * The JVM initializes this holder only on the first getInstance call, so the instance is
     * created lazily and exactly once.
     */
    private static class InstanceHolder {
        public static VolleyInitialization instance = new VolleyInitialization();
    }

    /**
     * 获取实例
     */
    public static VolleyInitialization getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * 初始化
     */
    public void init(Context context, String appId, String appSecretKey, String apiHost) {
        RequestManager.init(context, appId, appSecretKey);
        this.apiHost = apiHost;
    }

    public String getApiHost() {
        return apiHost;
    }


    public interface OnMessageCallBackListener{
        void handleNotice(String msg);

        void onKicked(String msg);

        void onMaintenance(String msg);

        void onExitLogin();
    }


    /**
     * Stays null until setCallBackListener is called, so getCallBackListener may return null.
     */
    private OnMessageCallBackListener mCallBackListener;

    public void setCallBackListener(OnMessageCallBackListener listener) {
        this.mCallBackListener = listener;
    }

    public OnMessageCallBackListener getCallBackListener() {
        return mCallBackListener;
    }

}
