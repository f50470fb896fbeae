/*
 * Sets up app-wide services when the process starts: the DBFlow database, crash handling, a notice
 * processor with a default handler, and the shared Volley client. The Volley callback then turns
 * server messages into app events. Pushed user notices go through the notice processor and are
 * acknowledged, a kick opens KickedActivity, and a forced logout clears the stored login and
 * broadcasts it. The public counters and the circleViews list are mutable state shared through the
 * application object. refreshUserAsset copies the server's asset figures onto the locally saved
 * User.
 */
package com.gz.lian;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.BaseNotice;
import com.gz.lian.mode.User;
import com.gz.lian.mode.UserAsset;
import com.gz.lian.network.Api;
import com.gz.lian.notice.NoticeProcessor;
import com.gz.lian.notice.handler.LianNoticeHandler;
import com.gz.lian.ui.KickedActivity;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.volley.ResponListener;
import com.gz.volley.VolleyInitialization;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LApplication extends Application {

    public int shareTotal = 0;
    public int searchTotal = 0;
    public List<String> circleViews = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialized first so that database access from the handlers set up below finds DBFlow
        // ready.
        FlowManager.init(new FlowConfig.Builder(this).build());

        if (Build.VERSION.SDK_INT >=18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());



        // Every notice passed to process() is handled by this handler, which is bound right after
        // the processor is initialized.
        LianNoticeHandler defaultNoticeHandler = new LianNoticeHandler();

        NoticeProcessor.getInstance().init(this);
        NoticeProcessor.getInstance().bindHandler(defaultNoticeHandler);

        VolleyInitialization.getInstance().init(getApplicationContext(), FileUtil.getCacheDir(), "MygzGuanApp/Android_v" + Utils.getVersionName(this), "http://api.service.example");
        VolleyInitialization.getInstance().setCallBackListener(new VolleyInitialization.OnMessageCallBackListener() {
            @Override
            public void handleNotice(String rawContent) {
                // Expects a JSON array of entries, each of which is itself an array of the form
                // [module, command, payload]. Only ["User","notice",...] entries are handled, and
                // their payload is a JSON string holding a list of BaseNotice. An exception at any
                // point stops the remaining entries and also skips the broadcast below.
                try{
                    JSONArray js = new JSONArray(rawContent);
                    for(int i = 0; i < js.length(); i++){
                        JSONArray j1 = js.getJSONArray(i);
                        String cmd0 = j1.getString(0);
                        String cmd1 = j1.getString(1);
                        if(cmd0.equals("User") && cmd1.equals("notice")){
                            Gson gson = new Gson();
                            List<BaseNotice> msgs = gson.fromJson(j1.getString(2), new TypeToken<List<BaseNotice>>(){}.getType());
                            // An empty list has no last id to acknowledge, so the entry is
                            // skipped.
                            if(msgs.size() == 0){
                                continue;
                            }
                            for(BaseNotice message : msgs){
                                NoticeProcessor.getInstance().process(message);
                            }
                            // Only the id of the last notice in the list is acknowledged and
                            // marked read. For the ids [5, 7], both notices are processed, then 7
                            // is sent once to each endpoint.
                            sendAck(msgs.get(msgs.size() -1).id);
                            readNotice(msgs.get(msgs.size() -1).id);
                        }
                    }
                    // Sent after every entry is parsed, even when no entry was a user notice.
                    Intent i = new Intent("new_message");
                    sendBroadcast(i);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onKicked(String messages) {
                Intent intent = new Intent(LApplication.this, KickedActivity.class);
                // Needed because the activity is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("msg", messages);
                startActivity(intent);
            }

            @Override
            public void onExitLogin() {
                // Removes the stored uid and token, then clears the cookie manager's token, so
                // later requests go out without the old login. Screens that listen for
                // "action_logout" react to the broadcast.
                LocalDataUtil.removeData(LApplication.this.getApplicationContext(), "logined_uid");
                LocalDataUtil.removeData(LApplication.this.getApplicationContext(), "logined_token");
                VolleyCookieManager.getInstance().setToken(null);
                Intent intent = new Intent("action_logout");
                sendBroadcast(intent);
            }

            @Override
            public void onMaintenance(String maintenance) {

            }
        });

        DeliveryAddressManager.getInstance().init(getBaseContext());
    }

    /**
     * Fire-and-forget: the response and any error are ignored, so a failed ack is neither retried
     * nor reported.
     */
    public void sendAck(long noticeId) {
        Api.sendACK(new ResponListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, noticeId);
    }

    /**
     * Works like sendAck: the result is discarded.
     */
    public void readNotice(long noticeId) {
        Api.readNotice(new ResponListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, noticeId);
    }

    /**
     * Does nothing when no positive uid is stored, which is the logged-out case. On a successful
     * response, six asset fields are written onto the stored User and saved. Failed results and
     * network errors leave the local user unchanged.
     */
    public void refreshUserAsset(){
        final long uid = LocalDataUtil.getData(getApplicationContext(), "logined_uid", long.class);
        if(uid <= 0){
            return;
        }
        Api.getUserAsset(new ResponListener<Response<UserAsset>>() {
            @Override
            public void onResponse(Response<UserAsset> response) {
                if(response.isResult()){
                    User u = UserImpl.getUser(uid);
                    u.diamonds = response.getData().diamond;
                    u.power = response.getData().power;
                    u.points = response.getData().point;
                    u.balance = response.getData().balance;
                    u.couponTotal = response.getData().couponTotal;
                    u.boxOpenLeft = response.getData().openLeft;
                    u.save();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
