/*
 * Handles WeChat's callback after a login request. onCreate hands the launching intent to the SDK,
 * which then calls onReq or onResp. A granted reply starts a chain of three requests, each started
 * from the previous one's success listener: the code exchange, the profile fetch, then the app's
 * own WeChat login. Every outcome finishes the activity, whether success, error or refusal. A
 * successful login is announced to the rest of the app by broadcast.
 */
package com.gz.lian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.LoginResp;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.volley.RequestManager;
import com.gz.volley.ResponListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Receives WeChat's replies. A granted login (SendAuth) gives a code, exchanged at WeChat's OAuth API
 * for the user's ids and profile, with which the user logs in; any other reply just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "WECHAT_APP_ID";
    private static final String APP_SECRET = "WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent is not a WeChat reply; no callback will
        // follow, so the activity closes at once.
        if (!WXAPIFactory.createWXAPI(this, APP_ID, true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is success. A cancelled or denied login, or a reply of another type, closes
        // without a message.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != 0) {
            finish();
            return;
        }
        get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject token) {
                // WeChat reports errors in the body as a nonzero errcode, which arrives here as a
                // normal reply; an absent errcode reads as 0.
                if (token.optInt("errcode") != 0) {
                    toast(token.optString("errmsg"));
                    finish();
                    return;
                }
                get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.optString("access_token")
                        + "&openid=" + token.optString("openid"), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject info) {
                        // openid and unionid come from the token reply captured by the outer
                        // listener, and the profile fields come from the userinfo reply. optString
                        // gives "" for a missing key.
                        login(token.optString("openid"), token.optString("unionid"), info.optString("nickname"),
                                info.optString("sex"), info.optString("headimgurl"));
                    }
                });
            }
        });
    }

    /**
     * Any network failure of either WeChat call ends in connectError, which also finishes the
     * activity.
     */
    private void get(String url, Response.Listener<JSONObject> listener) {
        RequestManager.getRequestQueue().add(new JsonObjectRequest(url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }
        }));
    }

    private void login(String openid, String unionid, String nickname, String sex, String headimgurl) {
        Api.loginByWechat(this, new ResponListener<com.gz.volley.response.Response<LoginResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(com.gz.volley.response.Response<LoginResp> response) {
                if (response.isResult()) {
                    User user = response.getData().getUser();
                    user.save();
                    // Type 2 marks a WeChat login. The token is also handed to VolleyCookieManager
                    // so that the requests made after this send it.
                    LocalDataUtil.saveData(getApplicationContext(), "logined_type", 2);
                    LocalDataUtil.saveData(getApplicationContext(), "logined_uid", user.id);
                    LocalDataUtil.saveData(getApplicationContext(), "logined_account", user.phone);
                    LocalDataUtil.saveData(getApplicationContext(), "logined_token", user.loginToken);
                    VolleyCookieManager.getInstance().setToken(user.loginToken);
                    // Without a phone the login screen goes on to bind one
                    sendBroadcast(new Intent(TextUtils.isEmpty(user.phone) ? "bind_phone" : "action_login"));
                } else {
                    toast(response.getErrmsg());
                }
                // Runs after both a success and a rejected login; an error reply takes
                // connectError instead.
                finish();
            }
        }, openid, unionid, nickname, sex, headimgurl);
    }

    private void connectError() {
        // isConn tells a missing connection apart from a failing server.
        toast(Utils.isConn(getApplicationContext()) ? "连接服务器失败" : "网络连接不可用，请检查网络");
        finish();
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
