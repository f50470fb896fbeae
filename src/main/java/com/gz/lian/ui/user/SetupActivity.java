/*
 * Settings screen that shows the cache size and the installed version name, checks the server for
 * an app update, and sends the payment, security and address rows to their screens, or to login
 * when no user is signed in. The update check runs quietly when data is bound and again, with
 * toasts, when the user taps the update row. When the server reports a newer version, a dialog
 * appears, and its positive button queues an APK download through DownloadManager. Clearing the
 * cache runs on a worker thread behind a progress dialog. Logging out wipes the application-level
 * account state, stored credentials and cookies, then broadcasts the logout and opens the login
 * screen.
 */
package com.gz.lian.ui.user;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CheckUpdateResp;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;

import java.io.File;
import java.util.List;

@RouterAct
public class SetupActivity extends BaseActivity {
    private TextView tv_cache;
    private TextView tv_version;
    /**
     * Badge shown only when the server reports a version code above the installed one, and hidden
     * again when a check finds nothing newer.
     */
    private ImageView iv_new_version;
    /**
     * Logout row, visible only while a user is logged in; bindData sets it once and onLoginChange
     * keeps it in step afterwards.
     */
    private View ll_loginout;

    @Override
    protected int getContentView() {
        return R.layout.activity_setup;
    }

    @Override
    protected void findViews() {
        initTitleBar("设置", true);
        tv_cache = getViewById(R.id.tv_cache);
        tv_version = getViewById(R.id.tv_version);
        iv_new_version = getViewById(R.id.iv_new_version);
        ll_loginout = getViewById(R.id.ll_loginout);
    }

    @Override
    protected void bindData() {
        // The size from FileUtil.getCacheSize is shown with an M suffix, and the same label is
        // rewritten after cleanCache finishes.
        tv_cache.setText(FileUtil.getCacheSize() + "M");
        tv_version.setText(Utils.getVersionName(getApplicationContext()));
        // false keeps this automatic check quiet: no "latest version" toast and no connection
        // error, though a newer version still opens the update dialog.
        checkUpdate(false);
        ll_loginout.setVisibility(isLogined() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_pay_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each of the three account rows uses the same gate: logged-in users go to the
                // target screen, and everyone else goes to login opened on the mine tab.
                if(isLogined()) {
                    Router.with(SetupActivity.this).toPaySetupActivity().start();
                }else{
                    Router.with(SetupActivity.this).toLoginActivity(LoginActivity.TAB_MINE).start();
                }
            }
        });

        findViewById(R.id.ll_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLogined()) {
                    // Request code 101 is matched in onActivityResult, so an OK result from the
                    // security screen closes this screen as well.
                    Router.with(SetupActivity.this).toAccountSecurityActivity().requestCode(101).start();
                }else{
                    Router.with(SetupActivity.this).toLoginActivity(LoginActivity.TAB_MINE).start();
                }
            }
        });

        findViewById(R.id.ll_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLogined()) {
                    Router.with(SetupActivity.this).toAddressManagerActivity(false).start();
                }else{
                    Router.with(SetupActivity.this).toLoginActivity(LoginActivity.TAB_MINE).start();
                }
            }
        });

        findViewById(R.id.ll_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCache();
            }
        });

        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogutDialog();
            }
        });

        findViewById(R.id.ll_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate(true);
            }
        });

    }

    @Override
    protected void onLoginChange(boolean isLogined) {
        super.onLoginChange(isLogined);
        // Reads isLogined() rather than the parameter, so visibility follows the current login
        // state however the change was reported.
        ll_loginout.setVisibility(isLogined() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK return from the security screen is handled: RESULT_OK is passed on to whoever
        // opened this activity and this screen finishes, while any other result leaves it open.
        if(requestCode == 101 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showLogutDialog() {
        final CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("确定退出链网？");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");
        // Only the positive button acts; the negative handler does nothing.
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                logout();
            }

            @Override
            public void onNegativeButtonClick(View v) {
            }
        });
        dialog.show();
    }

    private void cleanCache() {
        // Without storage permission the denial dialog is shown, and nothing is deleted or
        // measured.
        if(!PermissionUtil.verifyStoragePermissions(this)){
            PermissionUtil.showDenieDialog(this,"存储空间");
            return;
        }
        showProgressDialog("正在清理缓存...");
        // Deletion runs off the main thread, and the label update is posted back with
        // runOnUiThread because Android views may only be touched on the main thread; the size is
        // read again after deletion, so the label shows what remains.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.cleanCache();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        toast("缓存清理成功", 0);
                        tv_cache.setText(FileUtil.getCacheSize() + "M");
                    }
                });
            }
        }).start();
    }

    private void logout(){

        //重置账户状态
        LApplication application = (LApplication) getApplication();
        // Account state held in the application object is reset first: the circle view list is
        // emptied and both totals go back to zero.
        application.circleViews.clear();
        application.shareTotal = 0;
        application.searchTotal = 0;
        // Removing the stored uid and token, clearing the Volley token and cookies, and clearing
        // the WebView cookies drops the session for both native requests and web pages.
        LocalDataUtil.removeData(getApplicationContext(), "logined_uid");
        LocalDataUtil.removeData(getApplicationContext(), "logined_token");
        VolleyCookieManager.getInstance().setToken(null);
        VolleyCookieManager.getInstance().clearCookie();
        CookieManager.getInstance().removeAllCookie();
        // The action_logout broadcast goes out only after all state above is cleared, and then the
        // login screen opens on its home tab.
        sendBroadcast(new Intent("action_logout"));
        Router.with(this).toLoginActivity(LoginActivity.TAB_HOME).start();
    }

    private void checkUpdate(final boolean isToast){
        Api.checkUpdate(new ResponListener<CheckUpdateResp>() {
            @Override
            public void onResponse(CheckUpdateResp response) {
                // Nothing happens unless the response succeeded and carries at least one version;
                // only the first entry is compared.
                if(response.isResult() && response.getData()!=null && response.getData().size()>0){
                    int vc = Utils.getVersionCode(getApplicationContext());
                    List<CheckUpdateResp.VersionInfo> data= response.getData();

                    // An update is offered when the server's version code is greater than the
                    // installed code from Utils.getVersionCode.
                    if(data.get(0)!=null && data.get(0).getVersion()>vc){
                        iv_new_version.setVisibility(View.VISIBLE);
                        //判断是否是强制更新
                        boolean isForce = (data.get(0).getDisabled_version() >= vc ? true:false);
                        showUpdateDialog(data.get(0).getDesc(),isForce);
                    }else{
                        if(isToast){
                            toast("已是最新版本", 0);
                        }
                        iv_new_version.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are reported only for the manual check from the update row.
                if(isToast){
                    connectError();
                }
            }
        });
    }

    private void showUpdateDialog(String message, final boolean isForce){

        final CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setTitle("发现新版本");
        dialog.setMessage(message);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setPositiveButton("立即更新");
        // A forced update gets a warning subtitle, cannot be cancelled and has no negative button;
        // an optional update gets the "later" button instead.
        if(isForce){
            dialog.setLittleTitle("您的版本过旧，无法正常使用请立即更新");
            dialog.setCancelable(false);
        }else{
            dialog.setNegativeButton("以后再说");
        }
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                // The forced dialog is not dismissed after tapping update, so it stays on screen
                // and cannot be closed while the download runs.
                if(!isForce) {
                    dialog.dimiss();
                }
                downLoad();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    private void downLoad(){
        toast("开始下载", 0);
        // The download is handed to the system DownloadManager, which fetches the APK in the
        // background after enqueue returns.
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://downloads.example/release"));
        // Saved under the external public directory Lian as download/guan.apk. The notification
        // stays visible and remains after completion, and both Wi-Fi and mobile networks are
        // allowed.
        request.setDestinationInExternalPublicDir("Lian","download" + File.separator + "guan.apk");
        request.setTitle("版本更新");
        request.setDescription("下载更新");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        manager.enqueue(request);
    }
}
