/*
 * Shows one domain auction listing and drives every action on it: bidding, owner withdrawal and
 * relisting, following, sharing and paying the final balance. The sale detail fetched by saleId is
 * held in mDetail, and refreshData repaints the header, the action button and both pager fragments
 * from it. Replies that change the sale end by re-fetching or repainting. A one-second timer
 * updates the countdown and re-fetches the detail once a minute. The action button branches on
 * mDetail.status and on whether the user is the owner or the highest bidder, and the bid and
 * payment paths pass through login, real-name, pay-password and balance checks before calling Api.
 */
package com.gz.lian.ui.market;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.Coupon;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.DomainSaleDetail;
import com.gz.lian.mode.FinalPayResp;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.AuctionResp;
import com.gz.lian.network.response.CouponListResponse;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.dialog.ChoiceCouponDialog;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.PayPassDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class AuctionDetailActivity extends BaseFragmentActivity {
    /**
     * Injected by the router under the key "saleId"; it is the identifier sent with the detail,
     * view-log, bid, withdrawal and final-payment calls.
     */
    @RouterValue(key = "saleId")
    private String saleId;
    private TextView tv_domain;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_status_text;
    private PopupWindow mPopupMenu;

    private TextView tv_pay_price;
    private TextView tv_auction;
    private ImageView iv_follow;
    private TextView tv_follow;
    private TextView tv_msg_count;
    private RadioGroup rg_tab;
    private ViewPager viewPager;
    private AuctionDetailBaseInfoFragment auctionDetailBaseInfoFragment; //基本信息
    private AuctionDetailBuyOfferFragment auctionDetailBuyOfferFragment; //竞拍记录
    private ShareDialog mShareDialog;

    /**
     * Latest sale detail from the server. It is null until the first successful fetch, which is
     * why the click handlers and the menu return early while it is null. Each fetch replaces it
     * whole; offSale and follow patch single fields locally.
     */
    private DomainSaleDetail mDetail;
    /**
     * The single countdown timer. startCountDown creates it the first time a status-1 detail is
     * painted, and onDestroy cancels it.
     */
    private CountDownTimer mTimer;
    /**
     * Wall-clock millis when the last detail request was sent. The timer compares against it to
     * re-fetch every 60 s. It is stamped when the request goes out, not when the reply arrives, so
     * a slow or failed request still waits a full minute before the next try.
     */
    private long refreshTime = 0;
    private TextView tv_buy;
    private EditText et_amount;
    private ImageView iv_right;
    private Dialog mActualDialog;
    private TextView tv_available_point;
    /**
     * Whether the user accepted the agreement; written by setAgree and read back by getAgree.
     */
    private boolean isAgree = false;
    private TextView tv_price_name;
    private PayPassDialog mPayPassDialog;
    /**
     * Set when a pay-password prompt is opened and cleared only by a successful bid. While it is
     * true and the sale is live (status 1), both back paths ask for confirmation before leaving.
     */
    private boolean isClickPay = false;
    private ChoiceCouponDialog mChoiceCouponDialog;
    /**
     * Whether the action button may follow isAgree. refreshData clears it for states where the
     * button must stay disabled, so a later setAgree(true) cannot re-enable it there.
     */
    private boolean buyEnable = true;
    /**
     * Keeps the expiry reminder to one showing per activity instance, although refreshData runs on
     * every fetch.
     */
    private boolean isRemind = false;

    @Override
    protected void findViews() {
        initTitleBar("竞价详情", true);
        viewPager = getViewById(R.id.viewPager);
        rg_tab = getViewById(R.id.rg_tab);
        tv_domain = getViewById(R.id.tv_domain);
        tv_price = getViewById(R.id.tv_price);
        tv_time = getViewById(R.id.tv_time);
        tv_status_text = getViewById(R.id.tv_status_text);
        tv_buy = getViewById(R.id.tv_buy);
        tv_price_name = getViewById(R.id.tv_price_name);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_menu_black);
        iv_right.setVisibility(View.VISIBLE);
        auctionDetailBaseInfoFragment = new AuctionDetailBaseInfoFragment();
        auctionDetailBuyOfferFragment = new AuctionDetailBuyOfferFragment();
        // Page order matters: index 0 is base info and index 1 is the bid log. Both the tab
        // listener and the page listener hardcode these indices.
        List list = new ArrayList<>();
        list.add(auctionDetailBaseInfoFragment);
        list.add(auctionDetailBuyOfferFragment);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), list));
        // The offscreen limit equals the page count (2), so both fragments stay created and
        // refreshData can push data into both whatever page is visible.
        viewPager.setOffscreenPageLimit(list.size());
        tv_domain.getPaint().setUnderlineText(true);
    }

    @Override
    protected void bindData() {

        // Only the first load shows a progress dialog; later refreshes are silent. The view log is
        // sent once per creation, independent of the detail result.
        getSaleDetail(true);
        logViews();
    }

    @Override
    protected void bindListener() {

        tv_domain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // blockUrl comes from the detail, so a tap before the first load is ignored.
                if (mDetail == null) {
                    return;
                }
                Router.with(AuctionDetailActivity.this).toBlockChainWebActivity(mDetail.blockUrl).start();
            }
        });

        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tabs and pager mirror each other: checking a tab moves the pager here, and
                // swiping checks the matching tab in onPageSelected below.
                switch (checkedId) {
                    case R.id.rb_bid_log:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_baseinfo:
                        viewPager.setCurrentItem(0);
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
                if (position == 0) {
                    rg_tab.check(R.id.rb_baseinfo);
                } else {
                    rg_tab.check(R.id.rb_bid_log);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before the detail, so a logged-out user is sent to login even
                // if the detail has not loaded.
                if (!isLogined()) {
                    Router.with(AuctionDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                    return;
                }
                if (mDetail == null) {
                    return;
                }

                // Status 1 lets the owner withdraw (after a fresh fetch) and anyone else bid.
                // Statuses 2, 3 and 6 go through getDomainInfo, which checks renewal and sends
                // only the owner on to relisting. Status 5 opens final payment only for the
                // highest bidder with hasPaied 0. Status 4 and any other value do nothing.
                switch (mDetail.status) {
                    case 1:
                        if (getUid() == mDetail.owenerUid) {
                            checkedOffSale();

                        } else {
                            showActualDialog();
                        }

                        break;
                    case 2:
                        getDomainInfo();
                        break;
                    case 3:
                        getDomainInfo();
                        break;
                    case 5:
                        if (mDetail.actualLog != null && mDetail.actualLog.highestUid == getUid() && mDetail.hasPaied == 0) { //尾款支付
                            listCoupons();
                        }
                        break;
                    case 6:
                        getDomainInfo();
                        break;
                }
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the bid dialog, then the pay-password dialog, then
        // asks before abandoning a started bid payment on a live sale, and only otherwise leaves.
        if (mActualDialog != null && mActualDialog.isShowing()) {
            mActualDialog.dismiss();
            return;
        }

        if (mPayPassDialog != null && mPayPassDialog.isShow()) {
            mPayPassDialog.dismiss();
            return;
        }

        if (isClickPay && mDetail.status == 1) {
            showGiveupDialog();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Relisting check. The server's base info for the domain decides the path: renew 1 means the
     * domain must be renewed first. Otherwise the owner goes to price setup with request code 101,
     * and onActivityResult re-fetches the detail on return.
     */
    private void getDomainInfo() {

        showProgressDialog("");
        Api.getDomainBase(new ResponListener<Response<MyDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<MyDomain> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    if (response.getData().renew == 1) {
                        showRenewDialog();
                    } else {
                        if (getUid() == mDetail.owenerUid) {
                            // The anonymous ArrayList subclass uses an instance initializer to
                            // build a one-element list holding the current detail, passed as a
                            // DomainBase.
                            Router.with(AuctionDetailActivity.this).toActualPriceSetupActivity(new ArrayList<DomainBase>() {
                                {
                                    add(mDetail);
                                }
                            }).requestCode(101).start();
                        }
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.domain);
    }

    private void showRenewDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("当前域名需续费后\n才可重新上架");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(AuctionDetailActivity.this).toDomainRenewActivity(mDetail.domain, false).start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Withdrawal confirmation. Confirming calls offSale with a null password, so no password is
     * sent on this path.
     */
    private void showOffDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否下架该域名?");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                offSale(null);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * The popup is built on first open and reused afterwards. The follow row's visibility is fixed
     * at build time from the owner check. The unread badge and the follow label and icon are
     * refreshed from current state on every open.
     */
    private void showMenuDialog() {

        if (mDetail == null) {
            return;
        }

        if (mPopupMenu == null) {
            View view = getLayoutInflater().inflate(R.layout.menu_fixed_price_detail, null);
            tv_msg_count = view.findViewById(R.id.tv_msg_count);
            mPopupMenu = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setOutsideTouchable(true);
            mPopupMenu.setFocusable(true);
            mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
            view.findViewById(R.id.ll_follow).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.v_follow_line).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
            tv_follow = view.findViewById(R.id.tv_follow);
            iv_follow = view.findViewById(R.id.iv_follow);
            view.findViewById(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    if (!isLogined()) {
                        Router.with(AuctionDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }
                    Router.with(AuctionDetailActivity.this).toMessageCenterActivity().start();
                }
            });
            view.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    if (!isLogined()) {
                        Router.with(AuctionDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }
                    // Toggles the follow flag: 0 sends 1, and any other value sends 0.
                    follow(mDetail.follow == 0 ? 1 : 0);
                }
            });
            view.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    // Sharing needs an option cached under this key; if none is stored, the tap
                    // does nothing. Title and description come from the option, and the link comes
                    // from the sale detail.
                    ShareOption option = ShareOptionImpl.getOption("lian_app_domain");
                    if (option == null) {
                        return;
                    }
                    ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                    content.title = option.title;
                    content.url = mDetail.url;
                    content.description = option.content;
                    content.transaction = "share_app";
                    content.thumbImage = BitmapUtil.decodeResource(getResources(), R.mipmap.logo);
                    mShareDialog = new ShareDialog(AuctionDetailActivity.this);
                    mShareDialog.setContent(content);
                    mShareDialog.show();
                }
            });
        }

        // Read on each open so the badge counts messages that arrived since the last open; it is
        // hidden at zero or below.
        long unReadCount = NoticeImpl.getUnReadCount(getUid());
        tv_msg_count.setText(String.valueOf(unReadCount));
        tv_msg_count.setVisibility(unReadCount <= 0 ? View.GONE : View.VISIBLE);
        tv_follow.setText(mDetail.follow == 0 ? "关注" : "取消关注");
        iv_follow.setImageResource(mDetail.follow == 0 ? R.drawable.iv_menu_follow : R.drawable.iv_menu_follow_red);
        // Shown near the top-right corner of the window, 10 dp in from the right edge and 10 dp
        // plus the menu icon's height down from the top.
        mPopupMenu.showAtLocation(iv_right, Gravity.TOP | Gravity.RIGHT, Utils.dp2px(getApplicationContext(), 10), iv_right.getHeight() + Utils.dp2px(getApplicationContext(), 10));
    }

    /**
     * Sends the new follow state for the domain. The local flag changes only on a successful
     * reply, and the menu picks it up on its next open. A failed reply shows nothing.
     */
    private void follow(final int type) {
        Api.followDomain(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    mDetail.follow = type;
                    if (type == 0) {
                        toast("取消关注成功");
                    } else {
                        toast("关注成功");
                    }
                }
            }
        }, mDetail.domainId, type);
    }

    /**
     * Stores the agreement and drives the button only while buyEnable holds. Example: status 2 for
     * a non-owner sets buyEnable false, so agreeing leaves the button disabled.
     */
    public void setAgree(boolean isAgree) {
        this.isAgree = isAgree;
        if (buyEnable) {
            tv_buy.setEnabled(isAgree);
        }

    }

    public boolean getAgree() {
        return isAgree;
    }

    /**
     * Updates the title-bar message badge from the unread count each time a message arrives.
     */
    @Override
    protected void onReciveNewMessage() {
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    /**
     * Owner and bidder checks depend on the current uid, so a login change re-fetches the detail
     * silently.
     */
    @Override
    protected void onLoginChange(boolean login) {
        super.onLoginChange(login);
        getSaleDetail(false);
    }

    /**
     * Withdraws the sale. On success it sets status 2 locally and repaints without a fetch, which
     * turns the owner's button into the relist action. A failure whose message contains the
     * "someone has bid" phrase is shown as a modal dialog; other failures are only toasted.
     */
    private void offSale(final String paypass) {
        showProgressDialog("正在下架...");
        Api.offSaleDomains(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("下架成功");
                    mDetail.status = 2;
                    refreshData();
                } else {
                    if (response.getErrmsg().contains("已有人出价")) {
                        showErrorDialog(response.getErrmsg());

                    } else {
                        toast(response.getErrmsg());
                    }
                }
            }
        }, saleId, paypass);
    }

    private void showErrorDialog(String msg) {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    /**
     * Loads the detail, optionally with a progress dialog. refreshTime is stamped before the
     * request so the timer's one-minute spacing counts from here.
     */
    private void getSaleDetail(boolean isShowProgress) {
        refreshTime = System.currentTimeMillis();
        if (isShowProgress) {
            showProgressDialog("正在获取数据...");
        }
        Api.getSaleDetail(new ResponListener<Response<DomainSaleDetail>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<DomainSaleDetail> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // This must be computed from the old detail before it is replaced. If the sale
                    // was live, the user was highest bidder, and the new status is 5, the auction
                    // has just ended in the user's favour. After the repaint the user is sent to
                    // final payment with the expiry and price. The first load never triggers this
                    // because mDetail is still null.
                    boolean hasHandPay = false;
                    if (mDetail != null && mDetail.status == 1 && response.getData().status == 5 && mDetail.actualLog != null && mDetail.actualLog.highestUid == getUid()) {
                        hasHandPay = true;
                    }
                    mDetail = response.getData();
                    refreshData();
                    if (hasHandPay) {
                        Router.with(AuctionDetailActivity.this).toFinalPaymentActivity(saleId, mDetail.expireTime, mDetail.price).start();
                    }

                } else {
                    toast(response.getErrmsg());
                }
            }
        }, saleId);
    }

    /**
     * Fire-and-forget view counter; both callbacks are empty, so the result and any error are
     * ignored.
     */
    private void logViews() {
        Api.viewsSaleDetail(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(BaseResponse response) {

            }
        }, saleId);
    }

    /**
     * Re-fetches before asking to withdraw so the repaint shows the current state. The
     * confirmation opens after any successful fetch whatever the fresh status is, and offSale's
     * reply handles a sale that has already received bids.
     */
    private void checkedOffSale() {
        refreshTime = System.currentTimeMillis();
        showProgressDialog("");
        Api.getSaleDetail(new ResponListener<Response<DomainSaleDetail>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<DomainSaleDetail> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    mDetail = response.getData();
                    refreshData();
                    showOffDialog();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, saleId);
    }

    /**
     * Repaints everything from mDetail, which must be non-null. It sets shared defaults first,
     * then applies the per-status switch, then the overrides for the winner at status 4 or 5 and
     * for the owner at status 5. Later blocks win over earlier ones.
     */
    private void refreshData() {
        tv_domain.setText(mDetail.domain);
        tv_price.setText(Utils.decimalFormat(mDetail.price, ",##0.00"));
        // endTime is in seconds and is multiplied by 1000L, so the product is a long before now in
        // millis is subtracted.
        tv_time.setText(Utils.getAuctionCoundDownString(mDetail.endTime * 1000L - System.currentTimeMillis()));
        // The tabs are shown only for status 1 and any status not listed here.
        if (mDetail.status == 2 || mDetail.status == 3 || mDetail.status == 4 || mDetail.status == 5 || mDetail.status == 6) {
            rg_tab.setVisibility(View.GONE);
        } else {
            rg_tab.setVisibility(View.VISIBLE);
        }

        // The style is reset on each repaint because the owner's withdraw branch switches to the
        // outlined style; without the reset, that style would persist after the status changes.
        tv_buy.setBackgroundResource(R.drawable.selector_btn_round_blue);
        tv_buy.setTextColor(getResources().getColor(R.color.color_text_white));
        tv_price_name.setText("当前链点");
        tv_domain.setText(mDetail.domain);
        switch (mDetail.status) {
            case 1:
                tv_status_text.setText("剩余时间");
                if (getUid() == mDetail.owenerUid) {
                    // An owner whose sale has no actualLog can withdraw early. Once actualLog is
                    // present, the button is locked with a waiting label.
                    if (mDetail.actualLog == null) {
                        buyEnable = true;
                        tv_buy.setText("提前下架");
                        tv_buy.setBackgroundResource(R.drawable.selector_btn_round_stoke_blue);
                        tv_buy.setTextColor(getResources().getColorStateList(R.color.color_selector_text_market));
                    } else {
                        buyEnable = false;
                        tv_buy.setText("等待交易");
                        tv_buy.setEnabled(false);
                    }

                } else {
                    // The enabled state is not set for a bidder here; it is left to setAgree or to
                    // its previous value.
                    tv_buy.setText("出价");
                }
                // Only status 1 starts the countdown; startCountDown ignores repeat calls.
                startCountDown();
                break;
            case 2:
                tv_time.setText("交易关闭");
                tv_status_text.setText("状态");
                if (getUid() == mDetail.owenerUid) {
                    tv_buy.setEnabled(true);
                    buyEnable = true;
                    tv_buy.setText("重新上架");
                } else {
                    tv_buy.setText("交易关闭");
                    tv_buy.setEnabled(false);
                    buyEnable = false;
                }
                break;
            case 3:
                tv_time.setText("时间到期");
                tv_status_text.setText("剩余时间");
                // Status 3's label is set here and then replaced by the relist label for the
                // owner.
                tv_buy.setText("时间到期");
                if (getUid() == mDetail.owenerUid) {
                    tv_buy.setEnabled(true);
                    buyEnable = true;
                    tv_buy.setText("重新上架");
                } else {
                    tv_buy.setEnabled(false);
                    buyEnable = false;
                }
                break;
            case 4:
                tv_time.setText("交易完成");
                tv_status_text.setText("状态");
                tv_buy.setText("交易完成");
                // Status 4 does not touch the enabled flag; the winner block below decides it.
                buyEnable = false;
                tv_price_name.setText("成交链点");
                break;
            case 5:
                tv_time.setText("竞拍完成");
                tv_status_text.setText("状态");
                tv_buy.setText("竞拍完成");
                tv_price_name.setText("成交链点");
                tv_buy.setEnabled(false);
                buyEnable = false;
                break;
            case 6:
                tv_time.setText("交易过期");
                tv_status_text.setText("状态");
                tv_buy.setText("交易过期");
                tv_price_name.setText("成交链点");
                if (getUid() == mDetail.owenerUid) {
                    tv_buy.setEnabled(true);
                    buyEnable = true;
                    tv_buy.setText("重新上架");
                } else {
                    tv_buy.setEnabled(false);
                    buyEnable = false;
                }
                break;
        }

        auctionDetailBaseInfoFragment.refreshData(mDetail);
        auctionDetailBuyOfferFragment.refreshData(mDetail);

        // Override for the winner of a finished sale. hasPaied 1 shows completed and disables the
        // button. Otherwise payment is enabled, and the reminder shows once the deadline is under
        // three days away.
        if ((mDetail.status == 4 || mDetail.status == 5) && mDetail.actualLog != null && mDetail.actualLog.highestUid == getUid()) {
            if (mDetail.hasPaied == 1) {
                tv_buy.setText("已完成");
                tv_buy.setEnabled(false);
                buyEnable = false;
            } else {
                tv_buy.setText("立即支付");
                tv_buy.setEnabled(true);
                buyEnable = true;
                // expireTime is in seconds, and three days is 3*24*60*60 = 259200 s. Example:
                // 100000 s remaining triggers the reminder, while 300000 s does not.
                if (mDetail.expireTime - System.currentTimeMillis() / 1000 < 3 * 24 * 60 * 60) { //三天以内提醒

                    showRemindDialog();
                }
            }
        }

        // At status 5 with an unpaid balance, the owner sees a waiting label and a disabled
        // button.
        if (mDetail.status == 5 && isLogined() && getUid() == mDetail.owenerUid) {
            if (mDetail.hasPaied == 0) {
                tv_buy.setText("竞拍完成，等待支付尾款");
                tv_buy.setEnabled(false);
                buyEnable = false;
            }
        }
    }

    /**
     * Starts at most one timer per activity. Its duration of Integer.MAX_VALUE ms (about 24.8
     * days) with one-second ticks makes it run for the page's life, and onFinish does nothing.
     */
    private void startCountDown() {

        if (mTimer != null) {
            return;
        }

        mTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // getSaleDetail restamps refreshTime synchronously, so ticks send at most one
                // request per 60 s.
                if (System.currentTimeMillis() - refreshTime >= 60 * 1000) {
                    getSaleDetail(false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 1 rewrites the countdown, so after a refresh moves the
                        // status on, the final label set by refreshData stays.
                        if (mDetail.status == 1) {
                            tv_time.setText(Utils.getAuctionCoundDownString(mDetail.endTime * 1000L - System.currentTimeMillis()));
                        }
                    }
                });

            }

            @Override
            public void onFinish() {
            }
        };
        mTimer.start();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bid_detail;
    }

    /**
     * The bid dialog and its listeners are built once. Each open resets the amount to the minimum
     * bid, price + priceRange formatted "0.##", shows the balance, and opens the keyboard 200 ms
     * after the dialog is shown.
     */
    private void showActualDialog() {
        if (mActualDialog == null) {
            mActualDialog = new Dialog(this, R.style.Dialog);
            View view = getLayoutInflater().inflate(R.layout.dialog_actual, null);
            et_amount = view.findViewById(R.id.et_amount);
            tv_available_point = view.findViewById(R.id.tv_available_point);
            tv_auction = view.findViewById(R.id.tv_auction);
            tv_pay_price = view.findViewById(R.id.tv_pay_price);
            mActualDialog.setContentView(view);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, a full-width sheet
            // anchored at the bottom.
            mActualDialog.getWindow().setLayout(-1, -2);
            mActualDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            et_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {

                        // The fee is zero up to 100 and 5% above that, capped at 5000. Examples:
                        // 2000 gives 100.00, and 200000 gives 10000, which is capped to 5000.00.
                        // Empty text disables the bid button.
                        if (s.toString().trim().length() > 0) {

                            float amount = Float.valueOf(s.toString().trim());
                            float fee = amount <= 100 ? 0 : amount * 0.05f;
                            fee = fee > 5000 ? 5000 : fee;
                            tv_pay_price.setText(Utils.decimalFormat(fee, "0.00"));
                            tv_auction.setEnabled(true);
                        } else {
                            tv_pay_price.setText("0.00");
                            tv_auction.setEnabled(false);
                        }
                    } catch (Exception e) {
                        // Unparsable text is cleared. The clear fires this watcher again with
                        // empty text, so the fee drops to 0.00 and the button is disabled.
                        et_amount.setText("");
                    }

                }
            });
            tv_auction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first so any follow-up dialog or screen appears on
                    // its own.
                    mActualDialog.dismiss();
                    if (!isLogined()) {
                        Router.with(AuctionDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }
                    // realNameStatus 0 means review is pending. Any other value except 1 sends the
                    // user to real-name verification, so only 1 passes.
                    if (getLogindUser().realNameStatus == 0) {
                        showAuditDialog();
                        return;
                    }
                    if (getLogindUser().realNameStatus != 1) {
                        showRealNameDialog();
                        return;
                    }

                    if (!getLogindUser().setPayPass) {
                        showSetPaypassDialog();
                        return;
                    }
                    if (Float.valueOf(et_amount.getText().toString()) > getLogindUser().points) {
                        showRechargeDialog();
                        return;
                    }

                    // Bids up to 100 go without a password, which sends an empty string. Larger
                    // bids prompt for the pay password with step 0, which routes to auction.
                    if (Float.valueOf(et_amount.getText().toString()) <= 100) {
                        auction(null);
                    } else {
                        showPayPassDialog(0);

                    }
                }
            });

            // Steps down by priceRange but never below price + priceRange. Example with price 500
            // and range 50: 600 becomes 550, and 560 becomes 510, then is raised to 550. Empty
            // text is left unchanged.
            view.findViewById(R.id.iv_miuns).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (et_amount.getText().toString().trim().length() > 0) {
                            float amount = Float.valueOf(et_amount.getText().toString().trim());
                            if (amount > mDetail.price + mDetail.priceRange) {
                                amount = amount - mDetail.priceRange;
                            }
                            if (amount < mDetail.price + mDetail.priceRange) {
                                amount = mDetail.price + mDetail.priceRange;
                            }
                            et_amount.setText(String.valueOf(amount));
                            et_amount.setSelection(et_amount.getText().toString().length());
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Steps up by priceRange; empty text starts at the minimum bid.
            view.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (et_amount.getText().toString().trim().length() > 0) {
                            float amount = Float.valueOf(et_amount.getText().toString().trim());
                            et_amount.setText(String.valueOf(amount + mDetail.priceRange));
                        } else {
                            et_amount.setText(String.valueOf(mDetail.price + mDetail.priceRange));
                        }
                        et_amount.setSelection(et_amount.getText().toString().length());
                    } catch (Exception e) {

                    }
                }
            });
            tv_available_point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(AuctionDetailActivity.this).toWalletActivity().start();
                }
            });
        }
        et_amount.setText(Utils.decimalFormat(mDetail.price + mDetail.priceRange, "0.##"));
        et_amount.setSelection(et_amount.getText().toString().length());
        tv_available_point.setText(Utils.decimalFormat(getLogindUser().points, "0.00"));
        mActualDialog.show();
        et_amount.requestFocus();

        et_amount.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(et_amount);
            }
        }, 200);

    }

    /**
     * Marks a payment as started and opens a new password dialog on each call. Step 0 submits the
     * bid; any other step withdraws with the password.
     */
    private void showPayPassDialog(final int step) {
        isClickPay = true;
        mPayPassDialog = new PayPassDialog(this);
        mPayPassDialog.show();
        mPayPassDialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String password) {

                if (step == 0) {
                    auction(password);
                } else {
                    offSale(password);
                }

            }
        });
    }

    /**
     * Offered when the bid exceeds the points balance; the positive button opens recharge.
     */
    private void showRechargeDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("链点不足，支付失败！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去充值");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(AuctionDetailActivity.this).toRechargeActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Has a single button and no listener, so it can only be dismissed.
     */
    private void showAuditDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("您的实名认证正在审核\n审核通过后才可进行交易");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("为了您的账户安全,\n请先进行实名认证！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去实名认证");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(AuctionDetailActivity.this).toRealNameActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    private void showSetPaypassDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("未设置支付密码，无法进行支付操作！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去设置");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(AuctionDetailActivity.this).toSetPayPassActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Bids the amount in the field at call time; the password is hashed with Utils.MD5, or sent
     * empty when there is none. Success refreshes the app-wide asset and clears isClickPay. On
     * failure, error_code 101 opens the price-changed dialog, and a wrong-password message with a
     * password given re-prompts. Every server reply then re-fetches the detail; network errors do
     * not.
     */
    private void auction(final String paypass) {
        float amount = Float.valueOf(et_amount.getText().toString().trim());

        showProgressDialog("正在出价...");
        Api.auction(new ResponListener<Response<AuctionResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<AuctionResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("当前出价完成");
                    ((LApplication) getApplication()).refreshUserAsset();
                    isClickPay = false;
                } else {

                    toast(response.getErrmsg());
                    if (response.getData() != null && response.getData().error_code == 101) {
                        showReAuctionDialog();
                    }
                    if (response.getErrmsg().contains("密码错误") && paypass != null) {
                        showPayPassDialog(0);
                    }
                }

                getSaleDetail(false);
            }
        }, saleId, amount, paypass == null ? "" : Utils.MD5(paypass));

    }

    /**
     * Confirming re-fetches with a progress dialog so the bid dialog's next reset uses the new
     * price.
     */
    private void showReAuctionDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("竞拍价格已变动，请重新出价");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                getSaleDetail(true);

            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * isRemind is set before showing, so repeated repaints show the reminder only once.
     */
    private void showRemindDialog() {

        if (isRemind) return;
        isRemind = true;
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("该域名交易即将到期。若不支付尾款，则原保证金将补偿给卖家。");
        dialog.setTitle("过期提醒");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    /**
     * The timer is cancelled so ticks stop sending requests and touching views after destroy.
     */
    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Any returning screen triggers a silent re-fetch, including relisting with request code 101.
     * Results are also forwarded to the Tencent SDK with the share dialog's listener, but only
     * once a share dialog exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        getSaleDetail(false);
        if (mShareDialog != null) {
            Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            Tencent.onActivityResultData(requestCode, resultCode, data, mShareDialog.getIUiListener());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    /**
     * The title-bar back follows onBackPressed's give-up rule but skips the dialog checks.
     */
    @Override
    protected void onBack() {
        if (isClickPay && mDetail.status == 1) {
            showGiveupDialog();
        } else {
            super.onBack();
        }
    }

    /**
     * Confirming finishes the activity; cancelling keeps the user on the page.
     */
    private void showGiveupDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否放弃该笔交易？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Loads coupons for the final payment with the sale price; on success the chooser opens with
     * the returned list.
     */
    private void listCoupons() {
        showProgressDialog(null);
        Api.listCoupons(new ResponListener<CouponListResponse<Coupon>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(CouponListResponse<Coupon> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    showCouponDialog(response.getData().getList());
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, 9, String.valueOf(mDetail.price), 0);
    }

    /**
     * The chooser is created once with the first list and price. Later calls show the same dialog,
     * and the new list is not passed to it.
     */
    private void showCouponDialog(List<Coupon> list) {
        if (mChoiceCouponDialog == null) {
            mChoiceCouponDialog = new ChoiceCouponDialog(this, list, mDetail.price);
            mChoiceCouponDialog.setTitle("支付尾款");
            mChoiceCouponDialog.setOnChoiceListener(new ChoiceCouponDialog.OnChoiceListener() {
                @Override
                public void onChoice(Coupon coupon) {
                    showFinalPayPassDialog(coupon);
                }
            });
        }
        mChoiceCouponDialog.show();
    }

    /**
     * A new password dialog is created for each choice; the chosen coupon is carried through to
     * pay.
     */
    private void showFinalPayPassDialog(final Coupon coupon) {
        PayPassDialog dialog = new PayPassDialog(this);
        dialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String password) {
                pay(password, coupon);
            }
        });
        dialog.show();
    }

    /**
     * Pays the balance with the MD5 of the password and the coupon id, or -1L without a coupon.
     * Success opens the success screen with saleId, 1L and the amount from the reply, then
     * re-fetches so the button shows completed.
     */
    private void pay(String password, final Coupon coupon) {
        showProgressDialog("正在支付...");
        Api.finalPay(new ResponListener<Response<FinalPayResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<FinalPayResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("支付成功");
                    Router.with(AuctionDetailActivity.this).toDomainPaySuccessActivity(saleId, 1L, response.getData().amount).start();
                    getSaleDetail(false);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, saleId, Utils.MD5(password), coupon == null ? -1L : coupon.id);
    }
}
