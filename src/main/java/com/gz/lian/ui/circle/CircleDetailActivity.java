/*
 * Shows one circle's detail screen. When data is bound, it fetches the circle by the routed id,
 * picks a page fragment from the returned status and membership flag, and places that fragment in
 * the container. A broadcast receiver handles kick and exit broadcasts for as long as the activity
 * lives. About a minute after the page is shown, the circle's id is recorded in the application's
 * list of viewed circles, and activity results are passed on to the fragments the manager holds.
 */
package com.gz.lian.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.LApplication;
import com.gz.lian.LightStatusBarCompat;
import com.gz.lian.R;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.network.Api;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.List;

@RouterAct
public class CircleDetailActivity extends BaseFragmentActivity {
    /**
     * Keyed "id" for the router. The value is sent to Api.getCircleDetail and compared with the
     * circle id carried by kick broadcasts.
     */
    @RouterValue(key = "id")
    private String id;
    private View fragment_container;
    private BroadcastReceiver mReceiver;
    /**
     * Taken once when the activity is constructed, then reused both for the fragment transaction
     * and for relaying activity results.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_detail;
    }

    @Override
    protected void findViews() {
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        LightStatusBarCompat.setLightStatusBar(getWindow(),false);
        // The container view is kept so the delayed view-recording task can be posted on it.
        fragment_container = getViewById(R.id.fragment_container);
    }

    @Override
    protected void bindData() {
        getCircleDetail();
    }

    @Override
    protected void bindListener() {
        // The two actions are checked independently. "kicked_circle" opens the kicked page only
        // when its id matches this circle, so kicks from other circles are ignored. "exit_circle"
        // closes this screen whatever circle it concerns.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("kicked_circle")) {
                    String circle_id = intent.getStringExtra("id");
                    String name = intent.getStringExtra("circle_name");
                    // If the broadcast carries no "id" extra, circle_id is null, equals returns
                    // false and nothing opens.
                    if (CircleDetailActivity.this.id.equals(circle_id)) {
                        Router.with(CircleDetailActivity.this).toKickedCircleActivity(name).start();
                    }
                }
                if (action.equals("exit_circle")) {
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kicked_circle");
        intentFilter.addAction("exit_circle");
        // Not exported where Android allows it, so only this app's broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }


    /**
     * The progress dialog shown here is dismissed first in both the error and the success
     * callback, so it never stays up after the request ends.
     */
    private void getCircleDetail() {
        showProgressDialog("正在获取信息...");
        Api.getCircleDetail(new ResponListener<Response<CircleDetail>>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(final Response<CircleDetail> response) {
                dimissProgressDialog();
                BaseFragment fragment = null;
                // When isResult is false, no fragment is placed and only the server's error
                // message is toasted.
                if (response.isResult()) {
                    // choose the page to show from the circle's status
                    switch (response.getData().zone_status) {
                        // Status 0 shows the audit page, 2 and 3 the audit result, and 7 and 8 the
                        // closure page. Statuses 1, 4, 5 and 6 depend on membership: for example,
                        // status 5 with is_joined 0 shows CircleIntroFragment, and with is_joined
                        // 1 shows CircleHomePageFragment. Any other value matches no case and
                        // leaves fragment null.
                        case 0:
                            fragment = CircleCreateAuditFragment.newInstance(response.getData());
                            break;
                        case 1:
                            if (response.getData().is_joined == 1) {
                                fragment = CircleHomePageFragment.newInstance(response.getData());
                            } else {
                                fragment = CircleIntroFragment.newInstance(response.getData());
                            }
                            break;
                        case 2:
                            fragment = CircleCreateAuditResultFragment.newInstance(response.getData());
                            break;
                        case 3:
                            fragment = CircleCreateAuditResultFragment.newInstance(response.getData());
                            break;
                        case 4:
                            if (response.getData().is_joined == 1) {
                                fragment = CircleHomePageFragment.newInstance(response.getData());
                            } else {
                                fragment = CircleIntroFragment.newInstance(response.getData());
                            }
                            break;
                        case 5:
                            if (response.getData().is_joined == 1) {
                                fragment = CircleHomePageFragment.newInstance(response.getData());
                            } else {
                                fragment = CircleIntroFragment.newInstance(response.getData());
                            }
                            break;
                        case 6:
                            if (response.getData().is_joined == 1) {
                                fragment = CircleHomePageFragment.newInstance(response.getData());
                            } else {
                                fragment = CircleIntroFragment.newInstance(response.getData());
                            }
                            break;
                        case 7:
                            fragment = CircleClosureFragment.newInstance(response.getData());
                            break;
                        case 8:
                            fragment = CircleClosureFragment.newInstance(response.getData());
                            break;
                    }
                    // commitAllowingStateLoss lets the replace go through even if the response
                    // arrives after the activity has saved its state. Such a commit can be lost if
                    // the activity is later restored.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentTransaction.show(fragment);
                    // after a minute on the page, record the circle as viewed
                    fragment_container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delay is 60 × 1000 = 60000 ms, and isFinishing skips the
                            // recording if the user left within that time. The contains check
                            // keeps a repeat visit from adding the same id twice.
                            if (!isFinishing()) {
                                LApplication application = (LApplication) getApplication();
                                if (!application.circleViews.contains(response.getData().id)) {
                                    application.circleViews.add(response.getData().id);
                                }
                            }
                        }
                    },60 * 1000);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so fragment back-stack entries are not popped
        // first.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity receives every result, so each fragment the manager holds gets the same
        // request code and can respond to its own.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindListener. It relies on bindListener having run so
        // that mReceiver is set.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
