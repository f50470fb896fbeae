/*
 * Hosts the four main tabs as fragments in a ViewPager, kept in step in both directions with a
 * RadioGroup tab bar. bindData starts a service and fetches share options on every run. For a
 * logged-in user it also refreshes assets, fetches identity data and registers notifications, and
 * it can route straight to the message center. Login changes move the pager and repeat the
 * logged-in requests. Static fields expose the live instance while it exists. Weibo share results
 * come back through RequestListener.
 */
package com.gz.lian.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.LApplication;
import com.gz.lian.LightStatusBarCompat;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.IdentifyInfoResp;
import com.gz.lian.network.response.ShareOptionResp;
import com.gz.lian.service.CoreService;
import com.gz.lian.ui.homepage.HomePageFragment;
import com.gz.lian.ui.market.MarketFragment;
import com.gz.lian.ui.user.MineFragment;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.wabao.WabaoFragment;
import com.gz.lian.utils.PermissionUtil;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MainActivity extends BaseFragmentActivity implements RequestListener {

    @RouterValue(key = "action")
    private String action;

    private HomePageFragment mHomePageFragment;
    private MarketFragment mMarketFragment;
    private MineFragment mMineFragment;
    private WabaoFragment mWabaoFragment;
    private ViewPager viewPager;
    private RadioGroup rg_tab;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means none yet.
     */
    private long lastClick = 0;
    /**
     * Set in bindData and cleared in onDestroy, so other code can reach the main screen or check
     * whether one exists.
     */
    public static MainActivity MAIN_ACTIVITY;
    public static boolean IS_ALIVE = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViews() {
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        viewPager = getViewById(R.id.viewPager);
        rg_tab = getViewById(R.id.rg_tab);
        // The tab order here (home, market, wabao, mine) is the index order that the tab switch
        // and onPageSelected map against.
        mHomePageFragment = new HomePageFragment();
        mMarketFragment = new MarketFragment();
        mWabaoFragment = new WabaoFragment();
        mMineFragment = new MineFragment();
        List<Fragment> list = new ArrayList<>();
        list.add(mHomePageFragment);
        list.add(mMarketFragment);
        list.add(mWabaoFragment);
        list.add(mMineFragment);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), list));
        // An offscreen limit equal to the page count keeps every tab's fragment alive while
        // another tab is shown.
        viewPager.setOffscreenPageLimit(list.size());
        PermissionUtil.verifyStoragePermissions(this);
    }

    @Override
    protected void bindData() {
        // Only a logged-in user triggers the asset refresh, identity fetch and notify
        // registration. The service start, optional routing and share-option fetch run either way.
        IS_ALIVE = true;
        if (getLogindUser() != null) {
            ((LApplication) getApplication()).refreshUserAsset();
            getUserIdentifyInfo();
            startNotify();
        }
        startService(new Intent(MainActivity.this, CoreService.class));
        // An "action" of "message", such as the one SplashActivity forwards, opens the message
        // center on top of this screen.
        if (action != null && action.equals("message")) {
            Router.with(this).toMessageCenterActivity().start();
        }
        getShareOptions();
        MAIN_ACTIVITY = this;
    }

    @Override
    protected void bindListener() {
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Passing false to setCurrentItem switches pages without the slide animation. The
                // two listeners do not loop, because RadioGroup ignores checking an already
                // checked id and the pager ignores selecting its current page.
                switch (checkedId) {
                    case R.id.rb_homepage:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_market:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_wabao:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.rb_mine:
                        viewPager.setCurrentItem(3, false);
                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rg_tab.check(R.id.rb_homepage);
                        break;
                    case 1:
                        rg_tab.check(R.id.rb_market);
                        break;
                    case 2:
                        rg_tab.check(R.id.rb_wabao);
                        break;
                    case 3:
                        rg_tab.check(R.id.rb_mine);
                        break;
                }
                // On API 23 and above, the wabao tab turns light status bar mode off and every
                // other tab turns it on.
                if (position == 2){
                    if (Build.VERSION.SDK_INT >= 23){
                        LightStatusBarCompat.setLightStatusBar(getWindow(),false);
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= 23){
                        LightStatusBarCompat.setLightStatusBar(getWindow(),true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        IS_ALIVE = false;
        MAIN_ACTIVITY = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the mine tab fragment whichever screen started the request; the other tabs
        // do not receive them from here.
        mMineFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Running bindData again after a restore repeats its requests, restarts the service and
        // resets the static handles.
        bindData();
    }

    @Override
    protected void onExitSkip(String className) {
        // Reacts only when the reported class name is this activity's own, then re-applies the
        // current login state.
        if (className != null && className.equals(getClass().getName())) {
            onLoginChange(isLogined());
        }
    }

    @Override
    protected void onLoginChange(boolean logined) {
        // Logging out returns to the first tab. Logging in moves to the tab index in
        // LoginActivity.FROM_TAB and repeats the logged-in requests from bindData.
        if (!logined) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(LoginActivity.FROM_TAB);
            getUserIdentifyInfo();
            startNotify();
            ((LApplication) getApplication()).refreshUserAsset();
        }
    }

    @Override
    public void onBackPressed() {
        // Two back presses within 1000 ms are needed to leave. A first press at t=5000 shows the
        // prompt and stores 5000. A press at 5600 (600 ms later) exits, while one at 6200 (1200 ms
        // later) only shows the prompt again and stores 6200.
        if (System.currentTimeMillis() - lastClick > 1000) {
            lastClick = System.currentTimeMillis();
            toast("再点一次退出", Toast.LENGTH_SHORT);
        } else {
            super.onBackPressed();
        }
    }

    public void setSelection(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setMarketSelection(int position) {
        // Guards calls that arrive before findViews has created the fragments.
        if (mMarketFragment != null) {
            mMarketFragment.setSelection(position);
        }
    }

    /**
     * Copies identity state, real name and ID card number into the logged-in user and saves it.
     * Nothing is stored if the result is false, the data is null, or no user is logged in when the
     * reply arrives. Errors are ignored.
     */
    private void getUserIdentifyInfo() {
        Api.getIdentity(new ResponListener<Response<IdentifyInfoResp>>() {
            @Override
            public void onResponse(Response<IdentifyInfoResp> response) {
                if (response.isResult() && response.getData() != null) {
                    User user = getLogindUser();
                    if (user == null) {
                        return;
                    }
                    user.realNameStatus = response.getData().state;
                    user.realName = response.getData().realname;
                    user.idcardNo = response.getData().idcard_no;
                    user.save();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Registers the current uid for notifications; both success and error are ignored.
     */
    private void startNotify() {
        Api.startNotify(new ResponListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getUid());
    }

    private void getShareOptions() {
        Api.getShareOptions(new ResponListener<Response<ShareOptionResp>>() {
            @Override
            public void onResponse(Response<ShareOptionResp> response) {
                if (response.isResult() && response.getData() != null) {
                    // Each of the four option records gets a fixed key before saving, so each is
                    // stored under that key.
                    response.getData().lian_app_domain.key = "lian_app_domain";
                    response.getData().lian_app_domain.save();
                    response.getData().web_download.key = "web_download";
                    response.getData().web_download.save();
                    response.getData().lian_app_topic.key = "lian_app_topic";
                    response.getData().lian_app_topic.save();
                    response.getData().lian_app_zone.key = "lian_app_zone";
                    response.getData().lian_app_zone.save();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * On a successful share, shows a toast and increments the application's shareTotal counter; a
     * failure only shows a toast.
     */
    @Override
    public void onComplete(String s) {
        toast("分享成功");
        ((LApplication) getApplication()).shareTotal++;
    }

    @Override
    public void onWeiboException(WeiboException e) {
        toast("分享失败");
    }
}
