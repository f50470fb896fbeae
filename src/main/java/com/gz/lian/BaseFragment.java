/*
 * Fragment base that mirrors the activity bases. onCreate registers login and new-message
 * receivers on the host activity and onDestroy unregisters them; onCreateView inflates the
 * subclass layout and runs injection, findViews, bindListener and bindData. getViewById searches
 * the kept root view, so it works from findViews on, before getView() is set. The toast, dialog
 * and connectError helpers return early when getActivity() is null, and startFragment pushes a new
 * fragment into the host's fragment_container on the back stack.
 */
package com.gz.lian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Base for the app's fragments, the counterpart of BaseActivity: the subclass supplies the layout
 * and the three setup steps, and this class passes on the login and new-message broadcasts. A
 * fragment may sit in a tab host, so a login change never closes the activity here.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView; getViewById searches it, so calling getViewById before the first
     * onCreateView throws NullPointerException.
     */
    private View mRootView;
    private LProgressDialog mProgressDialog;
    private BroadcastReceiver mLoginReceiver;
    private BroadcastReceiver mNewMessageReceiver;
    private Toast mToast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a fragment with views can rebind; one without gets bindData on creation.
                if (getView() != null)
                    onLoginChange(isLogined());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseActivity.ACTION_LOGIN);
        filter.addAction(BaseActivity.ACTION_LOGOUT);
        // Registered on the host activity, so the fragment must be attached here, which holds in
        // onCreate; onDestroy must unregister through the same activity.
        getActivity().registerReceiver(mLoginReceiver, filter);

        mNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // As with logins, the hook runs only while the fragment has a view.
                if (getView() != null)
                    onReciveNewMessage();
            }
        };
        getActivity().registerReceiver(mNewMessageReceiver, new IntentFilter("new_message"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept before findViews, because getView() is not set until this returns.
        mRootView = inflater.inflate(getContentView(), container, false);
        // Runs on every onCreateView call, not once per fragment, so the setup steps and bindData
        // repeat whenever the view is rebuilt.
        AutoInject.autoInjectAllField(this);
        findViews();
        bindListener();
        bindData();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Goes through getActivity(), so it relies on the fragment still being attached during
        // onDestroy, which the fragment lifecycle gives before onDetach.
        getActivity().unregisterReceiver(mLoginReceiver);
        getActivity().unregisterReceiver(mNewMessageReceiver);
        super.onDestroy();
    }

    protected abstract int getContentView();
    protected abstract void findViews();
    protected abstract void bindListener();
    protected abstract void bindData();

    /**
     * Searches mRootView rather than getView(), so it works inside findViews while onCreateView is
     * still running; the cast is unchecked, as in the activity bases.
     */
    protected <T extends View> T getViewById(@IdRes int resId) {
        return (T) mRootView.findViewById(resId);
    }

    /**
     * Called on login and on logout. Does nothing by default.
     */
    protected void onLoginChange(boolean isLogin) {

    }

    /**
     * Called on a new_message broadcast while the fragment has a view; empty by default.
     */
    protected void onReciveNewMessage() {

    }

    /**
     * Back from a fragment closes the whole host activity, not just this fragment.
     */
    protected void onBack() {
        getActivity().finish();
    }

    /**
     * Shows the given fragment in the host's fragment_container on top of this one and puts the
     * step on the back stack, so back returns here. This fragment is hidden rather than removed,
     * so the host's fragment list still counts both steps.
     */
    protected void startFragment(Class<? extends Fragment> cls) {
        startFragment(cls, null);
    }

    /**
     * cls needs a no-argument constructor that newInstance can reach; any failure is rethrown as a
     * RuntimeException naming the class.
     */
    protected void startFragment(Class<? extends Fragment> cls, Bundle args) {
        Fragment fragment;
        try {
            fragment = cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + cls.getName(), e);
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        // The back-stack entry is named by the class's simple name without package; commit runs
        // asynchronously and throws IllegalStateException once the host has saved its state.
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.fragment_container, fragment)
                .addToBackStack(cls.getSimpleName())
                .commit();
    }

    /**
     * Works like the activity version but searches this fragment's layout, so the title bar must
     * be part of it.
     */
    protected void initTitleBar(String title, boolean hasBack) {
        TextView tvTitle = getViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        ImageView ivBack = getViewById(R.id.iv_back);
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
     * Looks up the platform's status_bar_height dimension by name; getIdentifier gives 0 when it
     * is missing, and the height is then 0 pixels.
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Same single reused Toast as BaseActivity. Network replies may arrive after the fragment has
     * left its activity; they are dropped then.
     */
    protected void toast(final String msg, final int duration) {
        // The activity is captured once, so the runnable uses it even if the fragment detaches
        // before the runnable runs.
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                    // Duration is set again each time because the reused Toast keeps the last one
                    // given.
                    mToast.setDuration(duration);
                } else {
                    mToast = Toast.makeText(activity.getApplicationContext(), msg, duration);
                }
                mToast.show();
            }
        });
    }

    protected void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Returns quietly when detached, since both messages need the application context.
     */
    protected void connectError() {
        if (getActivity() == null)
            return;
        if (Utils.isConn(getActivity().getApplicationContext())) {
            toast("连接服务器失败");
        } else {
            toast("网络连接不可用，请检查网络");
        }
    }

    /**
     * Does not check getActivity(), so it must be called only while attached; isLogined and
     * getLogindUser inherit that rule.
     */
    protected long getUid() {
        return LocalDataUtil.getData(getActivity().getApplicationContext(), "logined_uid", long.class);
    }

    protected boolean isLogined() {
        return getUid() > 0;
    }

    protected User getLogindUser() {
        long uid = getUid();
        if (uid <= 0) {
            return null;
        }
        return UserImpl.getUser(uid);
    }

    protected void showProgressDialog(final String tipText) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog still showing is closed before the new one opens, so only the latest
                // tipText stays on screen.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = LProgressDialog.show(activity, tipText);
                mProgressDialog.setCancelable(true);
            }
        });
    }

    protected void dimissProgressDialog() {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss while the host is finishing, and mProgressDialog stays set in
                // that case.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !activity.isFinishing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    protected void hideSoftInput(View view) {
        if (view == null)
            return;
        // Needs an attached fragment, because the service is fetched from getActivity(); the
        // view's window token tells which window's keyboard to hide.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void showSoftInput(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
