/*
 * Hosts the login flow as a stack of fragments, starting with LoginByPhoneFragment. It closes when
 * Back is pressed on that first fragment or when a login is reported. It also opens the
 * phone-binding screen on a "bind_phone" broadcast and passes activity results down to its
 * fragments.
 */
package com.gz.lian.ui.user.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

import java.util.List;

@RouterAct
public class LoginActivity extends BaseFragmentActivity{

    /**
     * Set from the router value keyed "form_tab". Being static, it is shared across all instances.
     */
    @RouterValue(key = "form_tab")
    public static int FROM_TAB;
    public static final int TAB_HOME = 0;
    public static final int TAB_MARKET = 1;
    public static final int TAB_WABAO = 2;
    public static final int TAB_MINE = 3;



    private FragmentManager fragmentManager = getSupportFragmentManager();

    private BroadcastReceiver mReciver;

    @Override
    protected void findViews() {

    }

    @Override
    protected void bindData() {
        LoginByPhoneFragment fragment = new LoginByPhoneFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        // Putting the first fragment on the back stack makes the count at least 1, which
        // onBackPressed depends on.
        transaction.addToBackStack("LoginByPhoneFragment");
        transaction.commit();
        transaction.show(fragment);
    }

    @Override
    protected void bindListener() {

        mReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Router.with(LoginActivity.this).toBindPhoneActivity().start();
            }
        };

        IntentFilter filter = new IntentFilter("bind_phone");
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // activity.
        registerReceiver(mReciver, filter);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }


    @Override
    public void onBackPressed() {

        // Pops only while more than one entry remains, so the first login fragment is never
        // removed and Back on it closes the activity.
        if(fragmentManager.getBackStackEntryCount() > 1){
            fragmentManager.popBackStack();
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReciver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果转发给所有子 Fragment
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment fragment:list)  {
           // getFragments() may hold null entries, so they are skipped.
           if(fragment != null){
               fragment.onActivityResult(requestCode, resultCode, data);
           }
        }
    }

    @Override
    protected void onLoginChange(boolean isLogin) {
        // Closes the screen once a login is reported. A change to logged out leaves it open.
        if(isLogin) finish();
    }
}
