/*
 * Shows one fixed-price domain sale, identified by the routed saleId, and runs the buy, take-down
 * and relist actions for it. getSaleDetail loads the sale into mDetail, and refreshData redraws
 * every view from it. Each action that changes the sale either loads it again or edits mDetail and
 * calls refreshData. A purchase goes from the buy button's checks to listCoupons, then the coupon
 * dialog, the pay password dialog and finally buy. While the sale is open, a CountDownTimer
 * updates the remaining time each second and reloads the sale when the end time passes.
 */
package com.gz.lian.ui.market;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.Coupon;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.DomainSaleDetail;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.network.Api;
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
public class FixedPriceDetailActivity extends BaseActivity {
    /**
     * Injected by the router under the key "saleId". It is the id sent in every sale request:
     * detail, view logging, purchase and take-down.
     */
    @RouterValue(key = "saleId")
    private String saleId;
    private TextView tv_domain;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_nickname;
    private TextView tv_blockchain;
    private TextView tv_desc;
    private TextView tv_buy;
    private CheckBox cb_xieyi;
    private TextView tv_status_text;
    /**
     * Last sale detail returned by the server. It stays null until the first getSaleDetail
     * succeeds, so the click handlers that read it return early until then. offSale and follow
     * change it in place.
     */
    private DomainSaleDetail mDetail;
    private TextView tv_end_time;
    private View ll_xieyi;
    private View ll_nickname;
    private TextView tv_seller;
    private TextView tv_end_time_text;
    /**
     * Runs only after refreshData sees status 1 with an end time still ahead. It is cancelled
     * before each redraw, before each restart and in onDestroy.
     */
    private CountDownTimer mTimer;
    private TextView tv_price_name;
    private View ll_desc;

    /**
     * Built on the first showMenuDialog call and reused. The follow row's visibility is set only
     * at that first build, while the unread count and follow label are set again on every show.
     */
    private PopupWindow mPopupMenu;
    /**
     * These three views belong to the popup layout and stay null until showMenuDialog builds the
     * menu.
     */
    private TextView tv_msg_count;
    private TextView tv_follow;
    private ImageView iv_follow;
    private ImageView iv_right;

    /**
     * Kept so that onActivityResult can pass share results to this dialog's listener. Each
     * showShare call replaces it.
     */
    private ShareDialog mShareDialog;
    /**
     * Created once, with the coupon list and price from the first request, then shown again on
     * later purchases.
     */
    private ChoiceCouponDialog mChoiceCouponDialog;
    /**
     * Set when the pay password dialog opens. From then on, pressing back while the sale is still
     * on sale asks whether to give up the trade.
     */
    private boolean isClickPay = false;

    @Override
    protected void findViews() {
        initTitleBar("一口价详情", true);
        // Shows the news marker at first; onResume then sets it from the real unread count.
        setNewsVisiable(true);
        tv_domain = getViewById(R.id.tv_domain);
        tv_price = getViewById(R.id.tv_price);
        tv_time = getViewById(R.id.tv_time);
        tv_nickname = getViewById(R.id.tv_nickname);
        tv_blockchain = getViewById(R.id.tv_blockchain);
        tv_desc = getViewById(R.id.tv_desc);
        tv_buy = getViewById(R.id.tv_buy);
        cb_xieyi = getViewById(R.id.cb_xieyi);
        tv_status_text = getViewById(R.id.tv_status_text);
        tv_end_time = getViewById(R.id.tv_end_time);
        ll_xieyi = getViewById(R.id.ll_xieyi);
        ll_nickname = getViewById(R.id.ll_nickname);
        tv_seller = getViewById(R.id.tv_seller);
        tv_end_time_text = getViewById(R.id.tv_end_time_text);
        tv_price_name = getViewById(R.id.tv_price_name);
        ll_desc = getViewById(R.id.ll_desc);
        // The title bar's right icon is turned into the button that opens the popup menu.
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_menu_black);
        iv_right.setVisibility(View.VISIBLE);

        // setFlags replaces all the paint flags, so anti-aliasing is turned back on in the next
        // line after underlining. The underline marks the domain as tappable.
        tv_domain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_domain.getPaint().setAntiAlias(true);
    }


    @Override
    protected void bindData() {
        // The sale is loaded for every visitor, but the view is logged only for a logged-in user.
        getSaleDetail();
        if (isLogined()) {
            logViews();
        }
    }

    @Override
    protected void bindListener() {
        tv_domain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetail == null) {
                    return;
                }
                Router.with(FixedPriceDetailActivity.this).toBlockChainWebActivity(mDetail.blockUrl).start();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });

        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to login with the market tab chosen and nothing else happens.
                if (!isLogined()) {
                    Router.with(FixedPriceDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                    return;
                }

                if (mDetail == null) {
                    return;
                }

                // Status 1 is the on-sale state. The owner gets the take-down dialog. Any other
                // user must pass, in this order: realNameStatus 0 means still under review, any
                // value other than 1 needs real-name verification, and a pay password must be set.
                // Only then does listCoupons start the payment chain.
                if (mDetail.status == 1) {
                    if (mDetail.owenerUid == getUid()) {
                        //下架
                        showOffDialog();
                    } else {
                        //购买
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
                        //查询是否有可用优惠券
                        listCoupons();
                    }
                }

                // This is a separate check, not an else. Status 1 never matches it, so one click
                // never starts two actions. For the owner, statuses 0, 2 and 3 lead to
                // getDomainInfo. Status 4, and any non-owner, falls through with no action.
                if ((mDetail.status == 2 || mDetail.status == 0
                        || mDetail.status == 3) && mDetail.owenerUid == getUid()) {


                    getDomainInfo();


                }
            }
        });

        cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In status 1 refreshData does not set the button's enabled state, so this
                // listener decides it. Ticking the agreement enables buying only while the sale is
                // open.
                tv_buy.setEnabled(isChecked && mDetail != null && mDetail.status == 1);
            }
        });

        tv_blockchain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetail == null) {
                    return;
                }
                Router.with(FixedPriceDetailActivity.this).toBlockChainWebActivity(mDetail.blockUrl).start();
            }
        });

        // The agreement text opens the trade terms page, and the rules row opens the fixed-price
        // rules page.
        findViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(FixedPriceDetailActivity.this).toWebActivity(Config.TRADE_URL).start();
            }
        });

        findViewById(R.id.tr_fixed_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(FixedPriceDetailActivity.this).toWebActivity(Config.FIXED_URL).start();
            }
        });

        // The circle row is visible only when site is 1, as set in refreshData.
        findViewById(R.id.tr_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetail == null) {
                    return;
                }

                Router.with(FixedPriceDetailActivity.this).toCircleDetailActivity(mDetail.circleId).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count comes from the local notice store; any count above zero shows the
        // marker.
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void onLoginChange(boolean isLogined) {
        super.onLoginChange(isLogined);
        // The detail is loaded again because the owner checks and the agree flag depend on who is
        // logged in.
        getSaleDetail();
    }

    @Override
    protected void onReciveNewMessage() {
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code that getDomainInfo uses for the setup screen. Whatever the
        // result code, the sale is reloaded so that a relist shows up.
        if (requestCode == 101) {
            getSaleDetail();
        }
        //分享回调
        if (mShareDialog != null) {
            Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            Tencent.onActivityResultData(requestCode, resultCode, data, mShareDialog.getIUiListener());
        }
    }

    /**
     * Called only from the buy button's owner branch after the mDetail null check. If renew is 1,
     * the renewal prompt is shown. Otherwise the owner opens the setup screen with this sale as a
     * one-item list, using request code 101.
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
                        //显示续费
                        showRenewDialog();
                    } else {
                        //重新上架
                        if (getUid() == mDetail.owenerUid) {
                            Router.with(FixedPriceDetailActivity.this)
                                    .toFixedPriceSetupActivity(new ArrayList<DomainBase>() {
                                        {
                                            add(mDetail);
                                        }
                                    })
                                    .requestCode(101).start();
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
                // Opens renewal for this domain. The second argument is passed as false.
                Router.with(FixedPriceDetailActivity.this).toDomainRenewActivity(mDetail.domain, false).start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Requests coupons using the sale price converted to text. Whatever list comes back goes to
     * showCouponDialog, and a failure only shows a message.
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
        }, 3, String.valueOf(mDetail.price), 0);
    }

    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("为了您的账户安全，\n请先进行实名认证！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去实名认证");

        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(FixedPriceDetailActivity.this).toRealNameActivity().start();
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
                Router.with(FixedPriceDetailActivity.this).toSetPayPassActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Opens no progress dialog of its own but dismisses one on both paths, so it also closes any
     * progress dialog left open by a caller. On success mDetail is replaced and redrawn. On
     * failure the previous detail stays and the server message is shown.
     */
    private void getSaleDetail() {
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
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, saleId);
    }

    /**
     * Records a view of the sale. The result and any error are ignored.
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

    private void refreshData() {
        //设置显示
        if (isLogined() && getUid() == mDetail.owenerUid || mDetail.agree == 1) {
            cb_xieyi.setChecked(true);
        }

        tv_price.setText(Utils.decimalFormat(mDetail.price, ",##0.00"));
        // endTime is in seconds and becomes milliseconds here. For example, an end 90 seconds away
        // gives 90,000 ms. For statuses other than 1, the switch below overwrites this text.
        tv_time.setText(Utils.getAuctionCoundDownString(mDetail.endTime * 1000L - System.currentTimeMillis()));
        tv_nickname.setText(Utils.secretName(mDetail.owenerNickname));
        tv_desc.setText(mDetail.desc);
        tv_domain.setText(mDetail.domain);
        tv_end_time.setText(Utils.timeFormat(mDetail.endTime));
        // The seller row is hidden from the owner. For status 4 the block below shows it again
        // with the buyer.
        ll_nickname.setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
        findViewById(R.id.v_nickname).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
        ll_desc.setVisibility(TextUtils.isEmpty(mDetail.desc) ? View.GONE : View.VISIBLE);
        // These labels are reset on every redraw because status 4 changes both of them.
        tv_seller.setText("卖家昵称");
        tv_price_name.setText("链点");

        if (mDetail.site == 1) {
            findViewById(R.id.tr_circle).setVisibility(View.VISIBLE);
            findViewById(R.id.v_circle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_circle).setVisibility(View.GONE);
            findViewById(R.id.v_circle).setVisibility(View.GONE);
        }

        // Completed sale: the end-time row shows the completion time from payTime, and the
        // nickname row shows the masked buyer name.
        if (mDetail.status == 4) {
            tv_end_time_text.setText("完成时间");
            tv_end_time.setText(Utils.timeFormat(mDetail.payTime));
            tv_seller.setText("买家昵称");
            tv_nickname.setText(Utils.secretName(mDetail.buyerName));
            ll_nickname.setVisibility(View.VISIBLE);
            findViewById(R.id.v_nickname).setVisibility(View.VISIBLE);
        }

        // The old timer is stopped before the redraw, and only case 1 starts a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // The default filled style is restored, because the owner's on-sale case switches the
        // button to the outlined style.
        tv_buy.setBackgroundResource(R.drawable.selector_btn_round_blue);
        tv_buy.setTextColor(getResources().getColor(R.color.color_text_white));
        switch (mDetail.status) {
            // Status 0, pending sale: the button is enabled with the list-for-sale label for every
            // viewer. The click handler acts on it only for the owner.
            case 0:
                ll_xieyi.setVisibility(View.GONE);
                tv_buy.setEnabled(true);
                tv_buy.setText("上架");
                tv_time.setText("待售");
                tv_status_text.setText("状态");
                break;
            // Status 1, on sale: the agreement row is shown and the button's enabled state is left
            // to the checkbox listener.
            case 1:
                ll_xieyi.setVisibility(View.VISIBLE);
                tv_status_text.setText("剩余时间");

                if (getUid() == mDetail.owenerUid) {//自己的拍卖
                    tv_buy.setText("提前下架");
                    tv_buy.setBackgroundResource(R.drawable.selector_btn_round_stoke_blue);
                    tv_buy.setTextColor(getResources().getColorStateList(R.color.color_selector_text_market));
                } else {
                    tv_buy.setText("购买");
                }


                startCountDown();
                break;
            // Status 2, trade closed: only the owner's branch enables the button, labelled relist.
            case 2:
                ll_xieyi.setVisibility(View.GONE);
                tv_time.setText("交易关闭");
                tv_status_text.setText("状态");
                if (getUid() == mDetail.owenerUid) {//自己的拍卖
                    tv_buy.setEnabled(true);
                    tv_buy.setText("重新上架");
                } else {
                    tv_buy.setText("交易关闭");

                }

                break;
            // Status 3, time expired: the button is disabled, then enabled again as relist only
            // for the owner.
            case 3:
                ll_xieyi.setVisibility(View.GONE);
                tv_time.setText("时间到期");
                tv_status_text.setText("剩余时间");
                tv_buy.setText("时间到期");
                tv_buy.setEnabled(false);
                if (getUid() == mDetail.owenerUid) {
                    tv_buy.setEnabled(true);
                    tv_buy.setText("重新上架");
                } else {
                    tv_buy.setText("交易关闭");
                }

                break;
            // Status 4, trade completed: the button is disabled and the labels switch to buyer and
            // final price.
            case 4:
                ll_xieyi.setVisibility(View.GONE);
                tv_time.setText("交易完成");
                tv_status_text.setText("状态");
                tv_buy.setText("交易完成");
                tv_buy.setEnabled(false);
                tv_seller.setText("买家昵称");
                tv_price_name.setText("成交链点");
                break;
        }
    }

    /**
     * 购买一口价
     */
    private void buy(String payPass, Coupon coupon) {
        // Sends the sale id, the password and the coupon id, or -1 when there is no coupon. On
        // success the pay-success screen opens with the sale price. On failure, messages that
        // mention the password appear as a toast and others in a dialog. A wrong-password reply
        // for a non-null password opens the password dialog again with the same coupon.
        showProgressDialog("正在购买...");

        Api.buyFixedDomain(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    //购买成功进入购买成功界面
                    Router.with(FixedPriceDetailActivity.this).toDomainPaySuccessActivity(saleId, 0L, mDetail.price).start();
                    getSaleDetail();
                } else {
                    if (response.getErrmsg().contains("密码")) {
                        toast(response.getErrmsg());
                    } else {
                        showErrorMessage(response.getErrmsg());
                    }
                    if (response.getErrmsg().contains("密码错误") && payPass != null) {
                        showPayPassDialog(coupon);
                    }
                }

                // Runs after every server reply, success or not, so the shown status follows the
                // server.
                getSaleDetail();
            }
        }, saleId, payPass, (coupon == null ? -1L : coupon.id));
    }

    /**
     * Error dialog whose confirm button closes this screen when the message is exactly the
     * "already taken down" text or contains "抢先". Any other message reloads the sale instead.
     */
    private void showErrorMessage(String msg) {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定");

        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                //状态更新
                if (msg.equals("该域名已下架") || msg.contains("抢先")) {
                    finish();
                } else {
                    getSaleDetail();
                }
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * 下架
     */
    private void showOffDialog() {
        // Confirmation only: the take-down request is sent when the positive button is pressed.
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否下架该域名?");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                offSale();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * On success the status is set to 2 locally without a reload, so the redraw shows the owner's
     * relist button. The "already bought by someone else" message neither equals the taken-down
     * text nor contains "抢先", so its dialog reloads the sale.
     */
    private void offSale() {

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
                    if (response.getErrmsg().equals("域名已被他人抢购啦！")) {
                        showErrorMessage("域名已被他人抢购啦！");
                    } else {
                        toast(response.getErrmsg());
                    }
                }
            }
        }, saleId, null);
    }

    private void showCouponDialog(List<Coupon> list) {
        // The list and price are used only when the dialog is first built. Later calls show the
        // same instance. Choosing a coupon moves on to the password step.
        if (mChoiceCouponDialog == null) {
            mChoiceCouponDialog = new ChoiceCouponDialog(this, list, mDetail.price);
            mChoiceCouponDialog.setOnChoiceListener(new ChoiceCouponDialog.OnChoiceListener() {
                @Override
                public void onChoice(Coupon coupon) {
                    showPayPassDialog(coupon);
                }
            });
        }
        mChoiceCouponDialog.show();
    }

    private void showPayPassDialog(final Coupon coupon) {
        // Compares the user's points with the full sale price, before any coupon. For example, 80
        // points against a price of 100 opens the recharge prompt and no password dialog.
        if (getLogindUser().points < mDetail.price) {
            showRechargeDialog();
            return;
        }
        // Set before the dialog is shown, so back presses ask for confirmation while the password
        // is being entered.
        isClickPay = true;
        PayPassDialog dialog = new PayPassDialog(this);
        dialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String inputText) {
                //提交购买
                buy(inputText, coupon);
            }
        });
        dialog.show();
    }

    private void showMenuDialog() {
        // The menu reads ownership and follow state, so it cannot open before the first detail
        // loads.
        if (mDetail == null) {
            return;
        }

        if (mPopupMenu == null) {
            View parent = getLayoutInflater().inflate(R.layout.menu_fixed_price_detail, null);
            tv_msg_count = (TextView) parent.findViewById(R.id.tv_msg_count);
            mPopupMenu = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mPopupMenu.setOutsideTouchable(true);
            mPopupMenu.setFocusable(true);
            // An empty background drawable with outside touch turned on lets a tap outside the
            // popup dismiss it.
            mPopupMenu.setBackgroundDrawable(new BitmapDrawable());

            parent.findViewById(R.id.ll_follow).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
            parent.findViewById(R.id.v_follow_line).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
            tv_follow = (TextView) parent.findViewById(R.id.tv_follow);
            iv_follow = (ImageView) parent.findViewById(R.id.iv_follow);
            parent.findViewById(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    if (!isLogined()) {
                        Router.with(FixedPriceDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }

                    Router.with(FixedPriceDetailActivity.this).toMessageCenterActivity().start();
                }
            });

            parent.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    if (!isLogined()) {
                        Router.with(FixedPriceDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }
                    // Toggles the follow state: 0 sends 1 and any other value sends 0.
                    follow(mDetail.follow == 0 ? 1 : 0);
                }
            });

            parent.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.dismiss();
                    showShare();
                }
            });
        }

        // The unread count, follow label and icon are set again on each show, because follow() and
        // new notices change them.
        long count = NoticeImpl.getUnReadCount(getUid());
        tv_msg_count.setText(String.valueOf(count));
        tv_msg_count.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        tv_follow.setText(mDetail.follow == 0 ? "关注" : "取消关注");
        iv_follow.setImageResource(mDetail.follow == 0 ? R.drawable.iv_menu_follow : R.drawable.iv_menu_follow_red);

        // Anchored at the top right, 10 dp from the right edge and 10 dp below the height of the
        // title bar icon.
        mPopupMenu.showAtLocation(iv_right, Gravity.TOP | Gravity.RIGHT, Utils.dp2px(getApplicationContext(), 10), iv_right.getHeight() + Utils.dp2px(getApplicationContext(), 10));
    }

    private void showShare() {
        // Share text comes from the locally stored option under this key. If none is stored, the
        // menu item does nothing.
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

        // A new dialog is made on every share and kept for onActivityResult.
        mShareDialog = new ShareDialog(this);
        mShareDialog.setContent(content);
        mShareDialog.show();
    }

    private void showAuditDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("您的实名认证正在审核\n审核通过后才可进行交易");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showRechargeDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("链点不足，支付失败！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去充值");

        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                //去充值
                Router.with(FixedPriceDetailActivity.this).toRechargeActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Only a successful reply updates mDetail.follow, which the next menu show reads for its
     * label. A server refusal shows nothing.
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

    private void startCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // The same milliseconds difference as in refreshData. If the end time has already passed,
        // no timer starts and the time text stays as refreshData set it.
        long time = mDetail.endTime * 1000L - System.currentTimeMillis();

        if (time <= 0) {
            return;
        }

        // The Integer.MAX_VALUE duration, about 24.8 days of one-second ticks, keeps the timer
        // running. Stopping is left to the end-time check in onTick, so onFinish does nothing.
        mTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_time.setText(Utils.getAuctionCoundDownString(mDetail.endTime * 1000L - System.currentTimeMillis()));

                        // When the end time passes, the timer stops itself and reloads the sale,
                        // so the new server status replaces the countdown.
                        if (mDetail.endTime * 1000L - System.currentTimeMillis() <= 0) {
                            mTimer.cancel();
                            mTimer = null;
                            getSaleDetail();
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
    protected void onDestroy() {
        // Stops ticks that would otherwise keep updating views and sending requests after the
        // screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onBack() {
        // isClickPay is set only after mDetail exists, and && short-circuits when it is false, so
        // mDetail is never read while null. The title bar back button and the system back key
        // share this rule.
        if (isClickPay && mDetail.status == 1) {
            showGiveupDialog();
        } else {
            super.onBack();
        }
    }

    @Override
    public void onBackPressed() {
        if (isClickPay && mDetail.status == 1) {
            showGiveupDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming closes the screen without sending a purchase; cancelling keeps the user on it.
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

    @Override
    protected int getContentView() {
        return R.layout.activity_fixed_price_detail;
    }
}
