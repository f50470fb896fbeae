/*
 * Startup screen: it logs out a stored session whose user has no phone number, then applies the
 * saved token to Volley's cookie manager. It then fetches banners and, after that, categories,
 * replacing the stored copies of each on a successful result. Each step moves on even when its
 * request fails, so the main screen opens once the category request settles, carrying this
 * screen's "action" extra along.
 */
package com.gz.lian.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.db.impl.BannerImpl;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.mode.Banner;
import com.gz.lian.mode.Category;
import com.gz.lian.network.Api;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;

@RouterAct
public class SplashActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void findViews() {
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
    }

    @Override
    protected void bindData() {
        // A logged-in user with an empty phone number is logged out before the stored token is
        // read below.
        if (isLogined() && TextUtils.isEmpty(getLogindUser().phone)) {
            logout();
        }
        VolleyCookieManager.getInstance().setToken(LocalDataUtil.getData(getApplicationContext(), "logined_token", String.class));
        listBanners();
    }

    /**
     * Resets the share and search counters and clears circleViews. It also removes the stored uid
     * and token, Volley's token and cookies and the WebView cookies, then broadcasts
     * "action_logout".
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
    }

    @Override
    protected void bindListener() {
    }

    private void listBanners() {
        Api.listBanners(new ResponListener<ListResponse<Banner>>() {
            @Override
            public void onResponse(ListResponse<Banner> response) {
                if (response.isResult()) {
                    // Stored banners are deleted only on a successful result, so a failed request
                    // keeps the previous copy.
                    BannerImpl.deletaAll();
                    for (Banner banner : response.getData().getList()) {
                        banner.save();
                    }
                }
                getCategory();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure still continues to the category request, so startup does not stop
                // here.
                getCategory();
            }
        }, -1);
    }


    private void goMainActivity() {
        Intent intent = getIntent();
        // A missing launch intent gives an empty action. Calling finish afterwards means back from
        // the main screen does not return here.
        String action = intent != null ? intent.getStringExtra("action") : "";
        Router.with(this).toMainActivity(action).start();
        finish();
    }

    private void getCategory() {
        Api.listCategory(new ResponListener<ListResponse<Category>>() {
            @Override
            public void onResponse(ListResponse<Category> response) {
                if (response.isResult()) {
                    CategoryImpl.deletaAll();
                    for (Category category : response.getData().getList()) {
                        category.save();
                    }
                }
                goMainActivity();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                goMainActivity();
            }
        });
    }
}
