/*
 * Gives AppCompat screens one setup path. onCreate sets the subclass layout, fits its root to
 * system windows and asks for dark status-bar icons on API 23 and up. It then injects fields and
 * calls findViews, bindListener and bindData in that order, before registering the login and exit
 * receivers that onDestroy unregisters. Login state comes from the stored uid, so isLogined and
 * getLogindUser share one rule. The toast and the progress dialog are each kept in one field and
 * changed only inside runnables posted to the UI thread.
 */
package com.gz.lian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.User;
import com.gz.lian.ui.widget.dialog.LProgressDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.AutoInject;

/**
 * BaseActivity on AppCompatActivity (needs an AppCompat theme). Same setup order and the same
 * login and exit broadcasts: a logout or an exit broadcast closes the screen.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * The dialog now on screen, or null; showProgressDialog replaces it and dimissProgressDialog
     * clears it.
     */
    private LProgressDialog mProgressDialog;
    private BroadcastReceiver mLoginReceiver;
    private BroadcastReceiver mExitReceiver;
    /**
     * One Toast reused by every toast call, so a new message replaces the shown text instead of
     * opening a second toast.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // The first child of android.R.id.content is the root of the layout just set, so this must
        // follow setContentView; with no root the step is skipped.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarCompat.setLightStatusBar(getWindow(), true);
        }

        AutoInject.autoInjectAllField(this);
        findViews();
        bindListener();
        bindData();

        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the stored uid instead of going by the action, so both actions reach
                // onLoginChange with the current state.
                onLoginChange(isLogined());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseActivity.ACTION_LOGIN);
        filter.addAction(BaseActivity.ACTION_LOGOUT);
        registerReceiver(mLoginReceiver, filter);

        mExitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This screen stays open only when skipName equals its full class name as given by
                // getClass().getName(); with no extra it always finishes.
                String skipTo = intent.getStringExtra("skipName");
                if (skipTo != null && BaseAppCompatActivity.this.getClass().getName().equals(skipTo))
                    return;
                finish();
            }
        };
        registerReceiver(mExitReceiver, new IntentFilter("_exit"));
    }

    protected abstract int getContentView();
    protected abstract void bindData();
    protected abstract void bindListener();
    protected abstract void findViews();

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate and must be unregistered here, or the
        // activity leaks them; super runs last.
        unregisterReceiver(mLoginReceiver);
        unregisterReceiver(mExitReceiver);
        super.onDestroy();
    }

    /**
     * The return type is inferred from the caller's variable: a view of another type throws
     * ClassCastException at the call site, and an unknown id gives null.
     */
    protected <T extends View> T getViewById(@IdRes int resId) {
        return (T) findViewById(resId);
    }

    /**
     * By default a logout (false) finishes the screen and a login leaves it open; subclasses
     * override this to refresh instead.
     */
    protected void onLoginChange(boolean isLogin) {
        if (!isLogin)
            finish();
    }

    protected void onBack() {
        finish();
    }

    /**
     * Both views are optional, so a layout without tv_title or iv_back is left as is; the back
     * arrow calls onBack, which subclasses can override.
     */
    protected void initTitleBar(String title, boolean hasBack) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setVisibility(hasBack ? View.VISIBLE : View.GONE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }
    }

    /**
     * Can be called from a worker thread: the work is posted to the UI thread, where the first
     * call creates the Toast with the application context and later calls only change its text.
     */
    protected void toast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                } else {
                    mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }

    /**
     * Utils.isConn picks the message: with a connection the failure is put on the server, without
     * one the user is asked to check the network.
     */
    protected void connectError() {
        if (Utils.isConn(getApplicationContext())) {
            toast("连接服务器失败");
        } else {
            toast("网络连接不可用，请检查网络");
        }
    }

    protected long getUid() {
        return LocalDataUtil.getData(getApplicationContext(), "logined_uid", long.class);
    }

    /**
     * Any uid above zero counts as logged in; 0 or a negative value means logged out.
     */
    protected boolean isLogined() {
        return getUid() > 0;
    }

    /**
     * Returns null without a database lookup when logged out; otherwise the result is whatever
     * UserImpl.getUser gives for that uid.
     */
    protected User getLogindUser() {
        long uid = getUid();
        if (uid <= 0) {
            return null;
        }
        return UserImpl.getUser(uid);
    }

    protected void showProgressDialog(final String tipText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog still showing is closed first, so two calls in a row leave only the
                // latest tipText on screen.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = LProgressDialog.show(BaseAppCompatActivity.this, tipText);
                // Cancelable, so back can close the dialog; dimissProgressDialog then sees
                // isShowing false and leaves the field set until the next show replaces it.
                mProgressDialog.setCancelable(true);
            }
        });
    }

    protected void dimissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is dismissed while the activity is finishing, and the field is cleared
                // only when a dismiss happens.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }
}
