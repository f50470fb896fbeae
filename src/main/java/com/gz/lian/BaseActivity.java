/*
 * Base screen that fixes the setup order for subclasses and supplies shared helpers: title bar,
 * toasts, progress dialog, soft keyboard, status-bar styling, and login state read from local
 * storage. onCreate sets the subclass layout, runs field injection and then the findViews,
 * bindListener and bindData hooks, and registers three receivers that onDestroy removes. Login and
 * logout broadcasts reach onLoginChange, an "_exit" broadcast finishes every open screen except
 * one named in it, and "new_message" reaches onReciveNewMessage. A logged-in user whose real-name
 * status is 0 triggers a fetch that stores identity fields on the local user.
 */
package com.gz.lian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.IdentifyInfoResp;
import com.gz.lian.ui.widget.dialog.LProgressDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.AutoInject;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

public abstract class BaseActivity extends Activity {

    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_LOGOUT = "action_logout";

    private LProgressDialog mProgressDialog;
    private BroadcastReceiver mLoginReceiver;
    private BroadcastReceiver mExitReceiver;
    private BroadcastReceiver mNewMessageReceiver;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the root lookup below and findViews both read
        // views from it.
        setContentView(getContentView());

        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content frame is the root of the subclass layout; fitting system
        // windows pads it so content is not drawn under the status bar.
        View rootView = container.getChildAt(0);
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarCompat.setLightStatusBar(getWindow(), true);
        }

        // Runs before the three hooks, which then run in the fixed order findViews, bindListener,
        // bindData, so listeners can use the found views and data binding can use both.
        AutoInject.autoInjectAllField(this);
        findViews();
        bindListener();
        bindData();

        // Logging in and logging out are both passed to onLoginChange
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The intent's action is not read; the stored uid at this moment decides whether
                // this counts as a login or a logout.
                onLoginChange(isLogined());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN);
        filter.addAction(ACTION_LOGOUT);
        registerReceiver(mLoginReceiver, filter);

        mExitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String skipTo = intent.getStringExtra("skipName");
                // skipName must equal the full class name from getClass().getName(); that screen
                // stays open while every other BaseActivity that receives the broadcast finishes.
                if (skipTo != null &&
                        BaseActivity.this.getClass().getName().equals(skipTo))
                    return;
                finish();
            }
        };
        registerReceiver(mExitReceiver, new IntentFilter("_exit"));

        mNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReciveNewMessage();
            }
        };
        registerReceiver(mNewMessageReceiver, new IntentFilter("new_message"));

        // The status is checked locally first, so the network request is made only for a stored
        // user whose status is still 0.
        if (isLogined() && getLogindUser().realNameStatus == 0) {

            getUserIdentifyInfo();
        }
    }

    /**
     * Layout resource id that onCreate passes to setContentView before anything else runs.
     */
    protected abstract int getContentView();
    protected abstract void bindData();
    protected abstract void bindListener();
    /**
     * The first of the three hooks; it runs after the layout is set and after injection.
     */
    protected abstract void findViews();

    protected void setFitsSystemWindows(boolean fits) {
        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        View rootView = container.getChildAt(0);
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(fits);
        }
    }

    protected void setTranslucentStatusBar(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Remove the grey scrim the system draws behind a translucent status bar
                try {
                    Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    // Exceptions are swallowed, so where this class or field is absent only the
                    // translucent flag applies.
                    field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
                } catch (Exception e) {
                }
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimension cannot be found.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    protected void onDestroy() {
        // These calls must match the three registrations in onCreate, because unregistering a
        // receiver that was never registered throws.
        unregisterReceiver(mLoginReceiver);
        unregisterReceiver(mExitReceiver);
        unregisterReceiver(mNewMessageReceiver);
        super.onDestroy();
    }

    protected <T extends View> T getViewById(@IdRes int resId) {
        // The cast is unchecked and the type is inferred from the assignment, so a mismatched view
        // type fails with ClassCastException at the caller.
        return (T) findViewById(resId);
    }

    protected void onLoginChange(boolean isLogin) {
        // By default a logout closes the screen and a login does nothing; override this to react
        // in another way.
        if (!isLogin)
            finish();
    }

    protected void initTitleBar(String title, boolean hasBack) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        if (ivBack != null) {
            if (hasBack) {
                ivBack.setVisibility(View.VISIBLE);
            } else {
                ivBack.setVisibility(View.GONE);
            }
            // The handler is attached even when the icon is hidden, and it goes through onBack so
            // that overrides of onBack apply.
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }
    }

    protected void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected void setNewsVisiable(boolean v) {
        View newsView = findViewById(R.id.iv_news_dot);
        if (newsView != null) {
            newsView.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    protected void showMessageMenu(final View shareView) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_menu_message, null);
        TextView tvNew = (TextView) contentView.findViewById(R.id.tv_msg_count);
        // Unread count for the stored uid; the badge is hidden when it is 0.
        long count = NoticeImpl.getUnReadCount(getUid());
        tvNew.setText(String.valueOf(count));
        tvNew.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        final PopupWindow mPopupMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setFocusable(true);
        // An empty background drawable lets the outside-touch setting dismiss the popup when the
        // user taps elsewhere.
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
        contentView.findViewById(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupMenu.dismiss();
                Router.with(BaseActivity.this).toMessageCenterActivity().start();
            }
        });
        contentView.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupMenu.dismiss();
                // Snapshots the view at its current size; createBitmap rejects a zero width or
                // height, so the view must already be laid out.
                Bitmap bitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                shareView.draw(canvas);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The cache dir always gets the same file name, so each share overwrites the
                // previous snapshot.
                String path = FileUtil.getCacheDir() + File.separator + "share_temp.png";
                BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
                ShareDialog shareDialog = new ShareDialog(BaseActivity.this);
                ShareDialog.ShareContent shareContent = new ShareDialog.ShareContent();
                shareContent.imagePath = path;
                shareDialog.setContent(shareContent);
                shareDialog.show();
            }
        });
        View offView = getViewById(R.id.iv_right);
        // With TOP|RIGHT gravity the offsets count from the window's top-right corner: 10dp in
        // from the right edge, and the height of iv_right plus 10dp down. The layout must contain
        // iv_right.
        mPopupMenu.showAtLocation(offView, Gravity.TOP | Gravity.RIGHT, Utils.dp2px(getBaseContext(), 10), offView.getHeight() + Utils.dp2px(getBaseContext(), 10));
    }

    protected void onReciveNewMessage() {

    }

    protected void onBack() {
        finish();
    }

    protected void toast(final String msg, final int duration) {
        // Posted to the UI thread so it can be called from background callbacks. One Toast is
        // reused, so a new message replaces the current text instead of queuing behind it.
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

    protected void connectError() {
        // Picks the message by connectivity: with a network up the server is blamed, otherwise the
        // user is asked to check the network.
        if (Utils.isConn(getApplicationContext())) {
            toast("连接服务器失败");
        } else {
            toast("网络连接不可用，请检查网络");
        }
    }

    protected long getUid() {
        // Read from local storage on every call, so a login or logout elsewhere is seen at once; a
        // uid of 0 or below means logged out.
        return LocalDataUtil.getData(getApplicationContext(), "logined_uid", long.class);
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses any dialog still showing, so only one dialog is tracked; the new one
                // can be cancelled with back.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = LProgressDialog.show(BaseActivity.this, tipText);
                mProgressDialog.setCancelable(true);
            }
        });
    }

    protected void updateDialogMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    // Does nothing if no dialog has been shown.
                    mProgressDialog.setMessage(message);
                }
            }
        });

    }

    protected void showProgressDialog(int tipId) {
        showProgressDialog(getString(tipId));
    }

    protected void dimissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while the activity is finishing.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    protected void hideSoftInput(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the window token of the view, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void showSoftInput(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void getUserIdentifyInfo() {
        Api.getIdentity(new ResponListener<Response<IdentifyInfoResp>>() {
            @Override
            public void onResponse(Response<IdentifyInfoResp> response) {
                // Only a successful result with data updates the user; errors and empty data leave
                // it unchanged.
                if (response.isResult()) {
                    if (response.getData() == null)
                        return;
                    // The user is loaded again when the response arrives, so a logout in the
                    // meantime skips the update.
                    User user = getLogindUser();
                    if (user != null) {
                        user.realNameStatus = response.getData().state;
                        user.realName = response.getData().realname;
                        user.idcardNo = response.getData().idcard_no;
                        user.save();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    protected void sendExitBroadcast(String skipTo) {
        // Pass a class's full name as skipTo to keep that one screen open; with null, every
        // BaseActivity that receives the broadcast finishes.
        Intent intent = new Intent("_exit");
        if (skipTo != null) {
            intent.putExtra("skipName", skipTo);
        }
        sendBroadcast(intent);
    }

}
