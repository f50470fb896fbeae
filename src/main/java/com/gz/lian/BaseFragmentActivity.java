/*
 * Base for FragmentActivity screens, with the same setup order as the other activity bases.
 * onCreate sets the layout, fits it to system windows and asks for dark status-bar icons. It then
 * injects fields, runs findViews, bindListener and bindData, and registers login, exit and
 * new-message receivers that onDestroy unregisters. Exit broadcasts are both sent here by
 * sendExitBroadcast and received, and skipTo travels in the skipName extra that each receiver
 * compares with its own class name. Status-bar helpers adjust the window, and the login, toast and
 * dialog helpers work as in the other bases.
 */
package com.gz.lian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.User;
import com.gz.lian.ui.widget.dialog.LProgressDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.AutoInject;

import java.lang.reflect.Field;

/**
 * BaseActivity for screens that host support fragments. Unlike BaseActivity, a login is passed
 * to onLoginChange as well as a logout, and the screen spared by an exit broadcast is told so
 * through onExitSkip.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private LProgressDialog mProgressDialog;
    private BroadcastReceiver mLoginReceiver;
    private BroadcastReceiver mExitReceiver;
    private BroadcastReceiver mNewMessageReceiver;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Runs after setContentView because it looks for the root that the layout just placed
        // under android.R.id.content.
        setFitsSystemWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarCompat.setLightStatusBar(getWindow(), true);
        }

        // Injection comes before findViews, which may read the injected fields.
        AutoInject.autoInjectAllField(this);
        findViews();
        bindListener();
        bindData();

        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the stored login state, so onLoginChange sees true after a login and
                // false after a logout, whichever action arrived.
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
                String skipTo = intent.getStringExtra("skipName");
                // A match needs the full class name: sendExitBroadcast(getClass().getName()) from
                // a subclass spares that subclass, while its simple name would spare nothing.
                if (skipTo != null && BaseFragmentActivity.this.getClass().getName().equals(skipTo)) {
                    // The spared screen gets onExitSkip and stays open; a screen whose class name
                    // differs finishes.
                    onExitSkip(skipTo);
                    return;
                }
                finish();
            }
        };
        registerReceiver(mExitReceiver, new IntentFilter("_exit"));

        mNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike BaseFragment there is no view check, so the hook runs for every
                // new_message broadcast while the receiver is registered.
                onReciveNewMessage();
            }
        };
        registerReceiver(mNewMessageReceiver, new IntentFilter("new_message"));
    }

    protected abstract int getContentView();
    protected abstract void bindData();
    protected abstract void bindListener();
    protected abstract void findViews();

    @Override
    protected void onDestroy() {
        // All three receivers from onCreate are unregistered before super.onDestroy.
        unregisterReceiver(mLoginReceiver);
        unregisterReceiver(mExitReceiver);
        unregisterReceiver(mNewMessageReceiver);
        super.onDestroy();
    }

    protected void setFitsSystemWindows(boolean fits) {
        // Sets the flag on the layout root under android.R.id.content, so true pads the root clear
        // of the system bars; with no root nothing changes.
        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        View rootView = container.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(fits);
        }
    }

    protected void setTranslucentStatusBar(boolean translucent) {
        if (translucent) {
            // With this flag the layout extends behind the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Same scrim removal as BaseActivity; a failure leaves the scrim.
                try {
                    Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
                } catch (Exception e) {
                }
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected int getStatusBarHeight() {
        // Looks up the platform status_bar_height resource; getIdentifier returns 0 when it is
        // missing, and then the height is 0 pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected <T extends View> T getViewById(@IdRes int resId) {
        return (T) findViewById(resId);
    }

    /**
     * Called on login and on logout. By default a logout closes the screen.
     */
    protected void onLoginChange(boolean isLogin) {
        if (!isLogin)
            finish();
    }

    /**
     * Called instead of finishing when an exit broadcast names this screen as the one to keep.
     */
    protected void onExitSkip(String className) {

    }

    protected void onReciveNewMessage() {

    }

    protected void onBack() {
        finish();
    }

    /**
     * The title bar is optional: a layout without tv_title or iv_back is left as is, and the arrow
     * calls onBack, so subclasses change the back action by overriding onBack.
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
     * Shows or hides iv_news_dot if the layout has one; GONE rather than INVISIBLE also frees its
     * space.
     */
    protected void setNewsVisiable(boolean v) {
        View newsView = findViewById(R.id.iv_news_dot);
        if (newsView != null) {
            newsView.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callable from any thread: the runnable runs on the UI thread, creates the Toast with the
     * application context on first use and afterwards only updates its text and duration.
     */
    protected void toast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                    mToast.setDuration(duration);
                } else {
                    mToast = Toast.makeText(getApplicationContext(), msg, duration);
                }
                mToast.show();
            }
        });
    }

    protected void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Utils.isConn picks the message: connected means the server could not be reached, otherwise
     * the user is asked to check the network.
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
     * Logged in means a stored uid above zero.
     */
    protected boolean isLogined() {
        return getUid() > 0;
    }

    /**
     * Null when logged out, without touching the database; otherwise whatever UserImpl.getUser
     * returns for the uid.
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
                // An open dialog is closed before the next opens, so repeated calls show only the
                // latest tipText.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = LProgressDialog.show(BaseFragmentActivity.this, tipText);
                mProgressDialog.setCancelable(true);
            }
        });
    }

    protected void dimissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is dismissed while the activity is finishing, and the field is kept in
                // that case.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    protected void showSoftInput(View view) {
        if (view == null)
            return;
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Finishes every live screen except the one whose class name is skipTo (null closes all).
     * Public because adapters call it on their host.
     */
    public void sendExitBroadcast(String skipTo) {
        // The "_exit" action matches the filter each base registers; this screen receives its own
        // broadcast too, so sendExitBroadcast(null) also finishes the sender.
        Intent intent = new Intent("_exit");
        if (skipTo != null) {
            intent.putExtra("skipName", skipTo);
        }
        // sendBroadcast is asynchronous: screens finish after this returns, not during the call.
        sendBroadcast(intent);
    }
}
