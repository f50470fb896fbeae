/*
 * Keeps a background thread that calls Api.sendHeart, then sleeps sleepTime (15 s by default),
 * until onDestroy stops it. onStartCommand may run many times, but startHeartThread only creates a
 * thread when none is running. The volatile isStop flag is shared between the main thread and the
 * loop. onDestroy sets it and interrupts the sleep so the loop ends.
 */
package com.gz.lian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.gz.lian.network.Api;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

/**
 * 核心服务，负责定时发送心跳
 */

public class CoreService extends Service {

    public static final String TAG   = "CoreService";

    private Thread  mHeartThread;

    /**
     * Heartbeat interval in milliseconds, 15 * 1000 = 15000. It is read into sleepTime when the
     * service instance is created, so changing it later does not affect a running service.
     */
    public static int MAX_SLEEP = 15 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startHeartThread();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag must be set before the interrupt; the woken loop then sees it and exits instead
        // of sending another beat.
        isStop = true;
        if (mHeartThread != null) {
            mHeartThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private long sleepTime = MAX_SLEEP;
    private volatile boolean isStop = false;

    private void startHeartThread() {
        // Guards against a second loop when the service is started again while the first thread is
        // still alive.
        if (mHeartThread == null || !mHeartThread.isAlive()) {
            mHeartThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isStop) {
                        // The beat goes out before the first sleep, so one is sent as soon as the
                        // thread starts.
                        sendHeart();
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            });
            mHeartThread.start();
        }
    }


    private void sendHeart(){
        // Responses and errors are ignored; a failed beat is simply followed by the next one after
        // sleepTime.
        Api.sendHeart(new ResponListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {}

            @Override
            public void onErrorResponse(VolleyError e) {}
        });
    }
}
