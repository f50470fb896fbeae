/*
 * Drives a screen that shows collectable diamonds in a CollectDiamondView, the user's diamond,
 * power and point totals, a scrolling notice strip, and buttons that open other screens. Login
 * state picks the path: bindData fetches notices and the play rule for every user. For a logged-in
 * user it also loads diamonds, refreshes assets and starts a 500 ms Timer that cycles the growing
 * label; otherwise it clears the view and shows the login prompt. Collecting runs from the view's
 * listeners into collectDiamond, which posts to Api and, on success, adds the values to the saved
 * User and to a stored collect count. Notices and diamonds re-fetch themselves through delayed
 * posts on their views.
 */
package com.gz.lian.ui.wabao;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.Diamond;
import com.gz.lian.mode.Notices;
import com.gz.lian.mode.User;
import com.gz.lian.mode.UserAsset;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.GamePlayResp;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.CollectDiamondView;
import com.gz.lian.ui.widget.MarqueeText;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WabaoFragment extends BaseFragment {

    private CollectDiamondView collectDimaondView;
    private TextView tv_diamond, tv_power, tv_points;
    private MarqueeText tv_notices;
    /**
     * Last notice list from a successful fetch. A failed or unsuccessful response leaves the
     * previous list in place, so the strip keeps showing old text.
     */
    private List<Notices> listNotices;
    private ImageView iv_menu, iv_news_dot;
    private PopupWindow mPopupMenu;
    private TextView tv_msg_count, tv_login, tv_growing;
    private View v_status_bar;
    private View ll_notice;
    /**
     * Stays null until getPlayRule gets a successful response; showWanfaDialog shows whatever it
     * holds at that moment.
     */
    private String playRule = null;
    /**
     * Created once in bindData and reused; onDestroy cancels it and sets it back to null.
     */
    private Timer mTimer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_wabao;
    }

    @Override
    protected void findViews() {
        v_status_bar = getViewById(R.id.v_status_bar);
        collectDimaondView = getViewById(R.id.collectDimaondView);
        tv_diamond = getViewById(R.id.tv_diamond);
        tv_notices = getViewById(R.id.tv_notices);
        tv_power = getViewById(R.id.tv_power);
        tv_points = getViewById(R.id.tv_points);
        iv_menu = getViewById(R.id.iv_menu);
        tv_login = getViewById(R.id.tv_login);
        tv_growing = getViewById(R.id.tv_growing);
        //小红点
        iv_news_dot = getViewById(R.id.iv_news_dot);
        ll_notice = getViewById(R.id.ll_notice);
        // Global layout listeners fire on every layout pass, so the sizes below are recomputed
        // whenever the hierarchy lays out again. They are not computed only once.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                // Sizes the placeholder view to the status bar height from the base class, which
                // pushes the content below the bar.
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });
        collectDimaondView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The removal point is where collected diamonds animate to. Its y is tv_diamond's
                // y plus 48 dp, plus the status bar height, minus 10 px, while x is taken as is.
                collectDimaondView.setAnimationRemovePoint(new Point((int) tv_diamond.getX(), (int) tv_diamond.getY() + Utils.dp2px(getContext(), 48) + getStatusBarHeight() - 10));
                collectDimaondView.setMarginTop((int) getViewById(R.id.v_position).getY());
                // Bottom margin is the view's height minus the bottom bar's y. For example, a
                // height of 1600 and a bar at y 1400 give 200, which keeps diamonds out of the
                // area under the bar.
                collectDimaondView.setMarginBottom(collectDimaondView.getHeight() - (int) getViewById(R.id.sv_bottom_bar).getY());
            }
        });
    }

    /**
     * Time of the last collect that passed the speed check in onCollect. The hint branch leaves it
     * unchanged, so a burst of fast taps keeps comparing against the same earlier time.
     */
    private long lastCollectTime;

    @Override
    protected void bindData() {
        // Notices and the play rule are fetched before the login check because the strip and the
        // rules button need them in both states.
        listNotices();
        getPlayRule();
        if (isLogined()) {
            listDiamonds();
            ((LApplication) getActivity().getApplication()).refreshUserAsset();
            refreshAsset();
            tv_login.setVisibility(View.GONE);
            // The top compound drawable (index 1) is cast to AnimationDrawable, so the layout must
            // give tv_growing an animation-list drawable on top.
            AnimationDrawable anim = (AnimationDrawable) tv_growing.getCompoundDrawables()[1];
            anim.start();
            // The null check keeps repeat calls, such as those from onLoginChange, from starting a
            // second timer.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on a background thread, so the text change is posted to
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cycles through four texts of equal length, adding one dot every
                                // 500 ms and then starting over; the trailing spaces keep the
                                // width steady. Text that matches none of the four is left
                                // unchanged.
                                if (tv_growing.getText().toString().equals("正在生长中   ")) {
                                    tv_growing.setText("正在生长中.  ");
                                } else if (tv_growing.getText().toString().equals("正在生长中.  ")) {
                                    tv_growing.setText("正在生长中.. ");
                                } else if (tv_growing.getText().toString().equals("正在生长中.. ")) {
                                    tv_growing.setText("正在生长中...");
                                } else if (tv_growing.getText().toString().equals("正在生长中...")) {
                                    tv_growing.setText("正在生长中   ");
                                }
                            }
                        });
                    }
                }, 0, 500);
            }
        } else {
            // Logged-out state clears the diamonds and resets each label to its bare prefix with
            // no number.
            collectDimaondView.clearDimonds();
            tv_diamond.setText("链钻：");
            tv_power.setText("元力：");
            tv_points.setText("链点：");
            tv_login.setVisibility(View.VISIBLE);
            tv_growing.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // tv_diamond is null until findViews has run, so this guard skips the refresh for a
        // fragment whose views are not bound yet or when nobody is logged in.
        if (tv_diamond == null || !isLogined()) {
            return;
        }
        refreshUserAsset();
        // The unread count is read from the local store on every resume, so the red dot reflects
        // messages that were read on other screens.
        long unReadCount = NoticeImpl.getUnReadCount(getUid());
        iv_news_dot.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            // cancel stops future runs and purge drops the cancelled task; setting the field to
            // null lets a later bindData create a new timer.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onLoginChange(boolean isLogined) {
        // Rebinding on a login change swaps the whole screen between its logged-in and logged-out
        // states.
        bindData();
    }

    @Override
    protected void onReciveNewMessage() {
        //新消息接收监听
        iv_news_dot.setVisibility(isLogined() && NoticeImpl.getUnReadCount(getUid()) > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindListener() {
        tv_notices.setOnMarqueeStatusChangeListener(new MarqueeText.OnMarqueeStatusChangeListener() {
            @Override
            public void onStatusChange(byte newStatus) {
                // Status 0 from the marquee triggers a fresh notice fetch, so the strip text can
                // change between scroll passes.
                if (newStatus == 0) {
                    listNotices();
                }
            }
        });
        //通知
        getViewById(R.id.iv_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon forwards its click to the notice strip, so both share the login check
                // and destination below.
                tv_notices.performClick();
            }
        });
        getViewById(R.id.iv_duobao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    // Every entry button follows the same rule: a logged-out user goes to login
                    // with the TAB_WABAO argument, and a logged-in user goes to the target screen.
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toDuoBaoActivity().start();
                }
            }
        });
        getViewById(R.id.iv_funny_challenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toFunnyChallengeActivity().start();
                }
            }
        });
        getViewById(R.id.iv_open_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toOpenBoxActivity().start();
                }
            }
        });
        getViewById(R.id.iv_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once and enabled again 500 ms later, which absorbs
                // rapid repeat taps that would open the task screen twice.
                getViewById(R.id.iv_task).setEnabled(false);
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toTaskCenterActivity().start();
                }
                getViewById(R.id.iv_task).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getViewById(R.id.iv_task).setEnabled(true);
                    }
                }, 500);
            }
        });
        getViewById(R.id.iv_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toRankListActivity().start();
                }
            }
        });
        getViewById(R.id.iv_jingcai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toGuessingActivity().start();
                }
            }
        });
        getViewById(R.id.iv_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toDiamondStoreActivity().start();
                }
            }
        });
        getViewById(R.id.tv_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    showWanfaDialog();
                }
            }
        });


        collectDimaondView.setOnCollectListener(new CollectDiamondView.OnCollectListener() {
            @Override
            public void onCollect(final Diamond item) {
                // 拾取过快或每满100次时提示双击拾取（已启用双击后不再提示）
                if (System.currentTimeMillis() - lastCollectTime >= 500 &&
                        LocalDataUtil.getData(getActivity(), "collect_total", int.class) % 100 != 0) {
                    lastCollectTime = System.currentTimeMillis();
                } else if (!(boolean) LocalDataUtil.getData(getActivity(), "auto_collect", boolean.class)) {
                    toast("双击屏幕全部拾取");
                }
                // Wraps the single item in a one-element list so single and bulk collects share
                // collectDiamond.
                collectDiamond(new ArrayList<Diamond>() {
                    {
                        add(item);
                    }
                });
            }
        });
        collectDimaondView.setOnDoubleClickListener(new CollectDiamondView.OnDoubleClickListener() {
            @Override
            public void onClick(View v) {
                // Storing auto_collect true turns off the double-tap hint in onCollect for later
                // collects.
                LocalDataUtil.saveData(getActivity(), "auto_collect", true);
                collectAll();
            }
        });

        tv_diamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toDiamondRecordActivity().start();
                }
            }
        });
        tv_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toPowerRecordActivity().start();

                }
            }
        });
        tv_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toPointRecordsActivity().start();
                }
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                    return;
                }
                // The popup menu is only reachable after the login check above.
                showMenuDialog();
            }
        });

        tv_notices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
                } else {
                    Router.with(getActivity()).toTreasureNoticesActivity().start();
                }
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_WABAO).start();
            }
        });

    }

    private void showMenuDialog() {
        // The popup is built once and reused, and its item click listeners are attached only on
        // that first build. The unread badge below is refreshed on every show.
        if (mPopupMenu == null) {
            View menuView = getActivity().getLayoutInflater().inflate(R.layout.menu_wabao, null);
            tv_msg_count = (TextView) menuView.findViewById(R.id.tv_msg_count);
            mPopupMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setOutsideTouchable(true);
            mPopupMenu.setFocusable(true);
            // A non-null background is set so that, together with outside touchable and focusable,
            // a touch outside the popup dismisses it.
            mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
            menuView.findViewById(R.id.ll_lianzuan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    Router.with(getActivity()).toDiamondRecordActivity().start();
                }
            });
            menuView.findViewById(R.id.ll_yuanli).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    Router.with(getActivity()).toPowerRecordActivity().start();
                }
            });
            menuView.findViewById(R.id.ll_huojiang).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    Router.with(getActivity()).toAwardLogActivity().start();
                }
            });
            menuView.findViewById(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    Router.with(getActivity()).toMessageCenterActivity().start();
                }
            });
        }
        long unReadCount = NoticeImpl.getUnReadCount(getUid());
        tv_msg_count.setText(String.valueOf(unReadCount));
        tv_msg_count.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);

        // Anchors the popup at the top right of the window, 10 dp in from the right and one
        // menu-icon height plus 10 dp down from the top.
        mPopupMenu.showAtLocation(iv_menu, Gravity.TOP | Gravity.RIGHT, Utils.dp2px(getActivity(), 10), iv_menu.getHeight() + Utils.dp2px(getActivity(), 10));
    }


    private void listNotices() {
        Api.listLoopNotices(new ResponListener<ListResponse<Notices>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the existing list is re-rendered; if it is empty,
                // refreshNoticesText schedules a retry.
                refreshNoticesText();
            }

            @Override
            public void onResponse(ListResponse<Notices> response) {
                if (response.isResult()) {
                    listNotices = response.getData().getList();
                }
                // INVISIBLE rather than GONE keeps the strip's space in the layout when there are
                // no notices.
                tv_notices.setVisibility(listNotices != null && listNotices.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                refreshNoticesText();
            }
        });
    }

    /**
     * Builds the marquee text from the notice list, or schedules a refetch when there is nothing
     * to show.
     */
    private void refreshNoticesText() {
        if (listNotices != null && listNotices.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // The long run of leading spaces makes the first notice start off to the side instead
            // of at the left edge when scrolling begins.
            sb.append("                                                                                                ");
            for (int i = 0; i < listNotices.size(); i++) {
                if (i > 0) {
                    // Seven spaces go between notices, none before the first. Contents "A" and "B"
                    // give the padding, then "A", seven spaces, "B".
                    sb.append("       ");
                }
                sb.append(listNotices.get(i).content);
            }
            tv_notices.setText(sb.toString());
        } else {
            // With no notices the fetch is retried after 60000 ms (one minute). listNotices then
            // calls back here, so the retries go on until a list arrives.
            tv_notices.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listNotices();
                }
            }, 60000);
        }
    }


    private void listDiamonds() {
        Api.listDiamonds(new ResponListener<ListResponse<Diamond>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(ListResponse<Diamond> response) {
                // The view is cleared and refilled only when the response succeeds with a non-null
                // list; otherwise the current diamonds stay.
                if (response.isResult()) {
                    if (response.getData().getList() != null) {
                        collectDimaondView.clearDimonds();
                        collectDimaondView.setDimonds(response.getData().getList());
                    }
                }
                // Runs after success or failure of the result flag, so the next 30-minute refetch
                // is always scheduled after a response. A network error goes to connectError
                // instead and schedules nothing.
                refreshDiamonds();
            }
        });
    }


    private void refreshDiamonds() {
        // The growing label shows only for a logged-in user with no diamonds left to collect.
        tv_growing.setVisibility(isLogined() && collectDimaondView.getDiamondSize() <= 0 ? View.VISIBLE : View.GONE);
        collectDimaondView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listDiamonds();
            }
        }, 1000 * 60 * 30);
    }

    private void collectAll() {
        if (collectDimaondView.getDiamondSize() > 0) {
            // The list is copied before collectDimaondView.collectAll() runs, so the request
            // carries the diamonds as they stood before the view's own collection.
            collectDiamond(new ArrayList<Diamond>() {
                {
                    addAll(collectDimaondView.getDiamonds());
                }
            });
            collectDimaondView.collectAll();
            // Shows the growing label once the view reports no diamonds left after collecting.
            tv_growing.setVisibility(collectDimaondView.getDiamondSize() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void collectDiamond(final List<Diamond> items) {
        Api.collectDiamond(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                // Local totals change only on a successful response; on failure the message is
                // toasted and the stored User is left as it was.
                if (response.isResult()) {
                    double jointCount = 0;
                    for (Diamond item : items) {
                        // Sums the diamond values of every collected item. Items worth 0.12345 and
                        // 0.5 give 0.62345, which is added to the saved total.
                        jointCount += item.getDiamond();
                    }
                    //更新用户链钻
                    User user = getLogindUser();
                    user.diamonds += jointCount;
                    user.save();
                    // The "0.#####" pattern keeps up to five decimals and drops trailing zeros, so
                    // 10.62345 shows as is and 10.5000 shows as 10.5.
                    tv_diamond.setText("链钻：" + Utils.decimalFormat(user.diamonds, "0.#####"));
                    // The stored count grows by the number of items in this request, not by their
                    // value. onCollect uses it for the every-100 hint.
                    int total = LocalDataUtil.getData(getActivity(), "collect_total", int.class) + items.size();
                    LocalDataUtil.saveData(getActivity(), "collect_total", total);
                    tv_growing.setVisibility(collectDimaondView.getDiamondSize() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, items);
    }


    public void refreshUserAsset() {
        // Uses the stored uid instead of the in-memory user; a uid of zero or less means no login,
        // so no request is sent.
        final long uid = LocalDataUtil.getData(getActivity().getApplicationContext(), "logined_uid", long.class);
        if (uid <= 0) {
            return;
        }
        // Errors are ignored, so the labels keep their last values.
        Api.getUserAsset(new ResponListener<Response<UserAsset>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(Response<UserAsset> response) {
                if (response.isResult()) {
                    //更新用户资产
                    User user = UserImpl.getUser(uid);
                    // Server values replace the local ones rather than being added, which undoes
                    // any drift from the local additions in collectDiamond.
                    user.diamonds = response.getData().diamond;
                    user.power = response.getData().power;
                    user.points = response.getData().point;
                    user.balance = response.getData().balance;
                    user.couponTotal = response.getData().couponTotal;
                    user.boxOpenLeft = response.getData().openLeft;
                    user.save();
                    // After saving, the labels are redrawn from the stored user.
                    refreshAsset();
                }

            }
        });
    }

    /**
     * Redraws the three totals from the logged-in User, or does nothing when there is none.
     */
    private void refreshAsset() {
        User user = getLogindUser();
        if (user == null) {
            return;
        }
        tv_diamond.setText("链钻：" + Utils.decimalFormat(user.diamonds, "0.#####"));
        tv_power.setText("元力：" + user.power);
        // Points keep up to two decimals: 12.3 shows as 12.3 and 5.0 as 5. Power is printed as its
        // raw value.
        tv_points.setText("链点：" + Utils.decimalFormat(user.points, "0.##"));
    }


    /**
     * Builds a new dialog on every call, so the text shown is the current playRule.
     */
    private void showWanfaDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        View wanfaView = getActivity().getLayoutInflater().inflate(R.layout.dialog_wanfa, null);
        TextView tv_wanfa = (TextView) wanfaView.findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long rule text scroll inside the fixed-size TextView.
        tv_wanfa.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_wanfa.setText(playRule);
        dialog.setContentView(wanfaView);
        dialog.show();
        wanfaView.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getPlayRule() {
        // Errors are ignored and playRule keeps its previous value.
        Api.gamePlay(new ResponListener<Response<GamePlayResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(Response<GamePlayResp> response) {
                if (response.isResult()) {
                    playRule = response.getData().getRuleStr();
                }
            }
        }, 0);
    }
}
