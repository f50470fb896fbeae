/*
 * Shows the account to be merged, taken from the router values name, account and avatar, beside
 * the currently logged-in user, and merges them after a confirm dialog. merge calls
 * Api.mergeAccount. On success, logout clears the session state, broadcasts action_logout, returns
 * RESULT_OK and finishes, so the user has to sign in again.
 */
package com.gz.lian.ui.user.login;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

@RouterAct
public class MergeAccountActivity extends BaseActivity {
    /**
     * The router fills these fields from the extras keys name, account and avatar; bindData reads
     * them to fill the merge side of the screen.
     */
    @RouterValue(key = "name")
    private String mergeName;
    @RouterValue(key = "account")
    private String mergeAccount;
    @RouterValue(key = "avatar")
    private String mergeAvatar;

    private TextView tv_merge_name;
    private TextView tv_merge_account;
    private ImageView iv_merge_avatar;
    private ImageView iv_user_avatar;
    private TextView tv_user_name;

    @Override
    protected void findViews() {
        initTitleBar("", true);
        tv_merge_name = getViewById(R.id.tv_merge_name);
        tv_merge_account = getViewById(R.id.tv_merge_account);
        iv_merge_avatar = getViewById(R.id.iv_merge_avatar);
        iv_user_avatar = getViewById(R.id.iv_user_avatar);
        tv_user_name = getViewById(R.id.tv_user_name);
    }

    @Override
    protected void bindData() {
        tv_merge_name.setText(mergeName);
        tv_merge_account.setText(mergeAccount);
        Glide.with(this).load(mergeAvatar)
                .placeholder(R.drawable.default_avatar)
                .dontAnimate().into(iv_merge_avatar);
        // Both avatars show default_avatar while loading, and dontAnimate displays them without a
        // transition.
        Glide.with(this).load(getLogindUser().avatar)
                .placeholder(R.drawable.default_avatar)
                .dontAnimate().into(iv_user_avatar);
        tv_user_name.setText(getLogindUser().nickname);
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.tv_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
    }

    /**
     * The positive button runs merge; the negative button does nothing beyond the dialog's own
     * handling.
     */
    private void showConfirmDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setTitle("合并说明");
        dialog.setMessage("确认以手机账号为主体，进行合并？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                merge();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    private void merge() {
        showProgressDialog("正在合并...");
        // On failure the server message is shown and the session is left as it was.
        Api.mergeAccount(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("合并成功，请重新登录");
                    logout();
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * Resets the counters and circleViews held on LApplication and removes uid and token, but
     * keeps logined_account and logined_type. It then clears the token and cookies from both
     * Volley and the WebView, so neither keeps the old session.
     */
    private void logout() {
        LApplication application = (LApplication) getApplication();
        application.shareTotal = 0;
        application.searchTotal = 0;
        application.circleViews.clear();
        LocalDataUtil.removeData(getApplicationContext(), "logined_uid");
        LocalDataUtil.removeData(getApplicationContext(), "logined_token");
        VolleyCookieManager.getInstance().setToken(null);
        VolleyCookieManager.getInstance().clearCookie();
        CookieManager.getInstance().removeAllCookie();
        sendBroadcast(new Intent("action_logout"));
        // RESULT_OK tells the caller that the merge finished and the session ended.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_merge_account;
    }
}
