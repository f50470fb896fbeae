/*
 * Shows the bid history and current state of one domain auction, identified by the routed id, and
 * lets the user bid, delist, relist, pay the balance, follow or share it. bindData loads the sale
 * detail and the bid log in parallel. Each detail response replaces mDetail, and refreshData
 * redraws the header and the action button from its status. While status is 1, a one-second
 * countdown keeps the remaining time current, re-fetches the detail at most once a minute, and
 * fetches again when the end time passes. Bidding and paid delisting both go through the
 * pay-password dialog, and each success triggers a fresh fetch or a local status change.
 */
package com.gz.lian.ui.market;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.AuctionLog;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.DomainSaleDetail;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.AuctionResp;
import com.gz.lian.ui.user.login.LoginActivity;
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
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class AuctionLogActivity extends BaseActivity {

    /**
     * Sale id injected by the router; it is sent with every detail, log, bid and delist request.
     */
    @RouterValue(key = "id")
    private String id;

    private ListView listView;

    private TextView tv_domain;
    private ImageView iv_site;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_status_text;
    private TextView tv_buy;

    private ImageView iv_right;
    private PopupWindow mPopupMenu;
    private TextView tv_msg_count;
    private ImageView iv_follow;
    private TextView tv_follow;

    /**
     * Backing data for Adapter. listLogs replaces the reference, so the adapter must read this
     * field on every call rather than keep its own copy.
     */
    private List<AuctionLog> mList = new ArrayList<>();

    private Adapter mAdapter;

    private CountDownTimer mTimer;

    /**
     * Last sale detail from the server; it stays null until the first successful response, which
     * is why click handlers check it first.
     */
    private DomainSaleDetail mDetail;

    /**
     * Time the latest detail request was started, in milliseconds. The countdown compares it with
     * now to throttle polling, and with the end time to decide whether a post-deadline fetch is
     * still needed.
     */
    private long refreshTime;

    /**
     * Bid dialog, built once on first use and reused on later opens.
     */
    private Dialog mActualDialog;

    private PayPassDialog mPayPassDialog;

    private EditText et_amount;
    private TextView tv_available_point;
    private TextView tv_auction;
    private TextView tv_pay_price;


    @Override
    protected int getContentView() {
        return R.layout.activity_auction_log;
    }

    @Override
    protected void findViews() {
        initTitleBar("出价记录",true);

        // The header and footer are added here, before bindData sets the adapter. The header rows
        // sit above the bid list and scroll with it.
        listView = getViewById(R.id.listView);
        View header = getLayoutInflater().inflate(R.layout.header_auction_log,null);
        listView.addHeaderView(header);

        View footer = getLayoutInflater().inflate(R.layout.footer_auction_log,null);
        listView.addFooterView(footer);


        tv_domain = getViewById(R.id.tv_domain);
        iv_site = getViewById(R.id.iv_site);
        tv_price = getViewById(R.id.tv_price);
        tv_time = getViewById(R.id.tv_time);
        tv_status_text = getViewById(R.id.tv_status_text);
        tv_buy = getViewById(R.id.tv_buy);


        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_menu_black);
        iv_right.setVisibility(View.VISIBLE);


        // Underlines the domain text to mark it as tappable; a tap opens mDetail.blockUrl.
        tv_domain.getPaint().setUnderlineText(true);

    }

    @Override
    protected void bindListener() {
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDetail == null){
                    return;
                }

                // Action depends on status and on who is looking. Status 1 gives the owner
                // delisting and others bidding. Status 2 lets only the owner relist. Status 5
                // opens final payment only for the highest bidder who has not paid yet. Other
                // statuses do nothing, matching the labels and enabled states set in refreshData.
                switch (mDetail.status){
                    case 1://竞拍中
                        if(getUid() == mDetail.owenerUid){//自己的域名，可下架
                            showOffDialog();
                        }else{
                            showActualDialog();
                        }
                        break;
                    case 2://重新上架价格设置

                        if(getUid() == mDetail.owenerUid){
                            // Builds a one-item list holding the current detail, the form the
                            // price setup screen takes.
                            ArrayList<DomainBase> list = new ArrayList<DomainBase>(){
                                {
                                    add(mDetail);
                                }
                            };
                            // Request code 101 brings the result back to onActivityResult, which
                            // reloads the detail so the new status shows.
                            Router.with(AuctionLogActivity.this)
                                    .toActualPriceSetupActivity(list)
                                    .requestCode(101)
                                    .start();
                        }

                        break;
                    case 5://尾款支付

                        if(mDetail.actualLog != null && mDetail.actualLog.highestUid == getUid() && mDetail.hasPaied == 0){
                            Router.with(AuctionLogActivity.this)
                                    .toFinalPaymentActivity(id,mDetail.expireTime,mDetail.price)
                            .start();
                        }

                        break;
                }

            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            }
        });

        tv_domain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDetail == null){
                    return;
                }
                Router.with(AuctionLogActivity.this)
                    .toBlockChainWebActivity(mDetail.blockUrl)
                    .start();
            }
        });

    }

    /**
     * Reloads the detail silently for any returning request, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //刷新详情
        getSaleDetail(false);
    }

    @Override
    protected void bindData() {
        // The adapter is attached before listLogs runs, so its notifyDataSetChanged has a list to
        // redraw.
        mAdapter = new Adapter();

        listView.setAdapter(mAdapter);

        // Only this first load shows a blocking progress dialog; timer and result refreshes pass
        // false.
        getSaleDetail(true);

        listLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the unread-message marker when this user has at least one unread notice;
        // onReciveNewMessage repeats the check when a message arrives.
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void onReciveNewMessage() {
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    private void getSaleDetail(boolean isShowDialog){
        // Stamped before the request is sent, so a slow or failed response still counts as a
        // refresh. The countdown therefore polls at most once a minute even while requests keep
        // failing.
        refreshTime = System.currentTimeMillis();
        if(isShowDialog){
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
                // A failed result keeps the old mDetail and only toasts the server message.
                if(response.isResult()){
                    mDetail = response.getData();
                    refreshData();
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id);
    }

    /**
     * Redraws the header and action button from mDetail. Any running countdown is cancelled first,
     * and only status 1 starts a new one, so other states leave no timer running. The button's
     * enabled flag is set only in some branches. Non-owners in status 1, and statuses 3 and 4,
     * keep whatever state the button already had.
     */
    private void refreshData(){

        tv_domain.setText(mDetail.domain);
        tv_price.setText(Utils.decimalFormat(mDetail.price,",##0.00"));
        // endTime is in seconds. Multiplying by the long 1000L gives milliseconds in long
        // arithmetic before subtracting the current time.
        tv_time.setText(Utils.getAuctionCoundDownString(mDetail.endTime * 1000L - System.currentTimeMillis()));

        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        switch (mDetail.status){
            case 1:
                tv_status_text.setText("剩余时间");
                if(getUid() == mDetail.owenerUid){
                    tv_buy.setText("等待交易");
                    tv_buy.setEnabled(false);
                }else{
                    tv_buy.setText("出价");
                }
                startCountDown();
                break;
            case 2:
                tv_time.setText("交易关闭");
                tv_status_text.setText("状态");

                if(getUid() == mDetail.owenerUid){
                    tv_buy.setEnabled(true);
                    tv_buy.setText("重新上架");
                }else{
                    tv_buy.setText("交易关闭");
                    tv_buy.setEnabled(false);
                }
                break;
            case 3:
                tv_time.setText("时间到期");
                tv_status_text.setText("剩余时间");

                tv_buy.setText("时间到期");
                break;
            case 4:
                tv_time.setText("交易完成");
                tv_status_text.setText("状态");

                tv_buy.setText("交易完成");
                break;
            case 5:
                tv_time.setText("竞拍完成");
                tv_status_text.setText("状态");

                tv_buy.setText("竞拍完成");
                // Enabled only for the highest bidder with hasPaied 0, the same test the click
                // handler uses to open final payment.
                tv_buy.setEnabled(mDetail.actualLog != null && mDetail.actualLog.highestUid == getUid() && mDetail.hasPaied == 0);
                break;
            case 6:
                tv_time.setText("已过期");
                tv_status_text.setText("状态");

                tv_buy.setText("已过期");
                tv_buy.setEnabled(false);
                break;
        }

    }


    /**
     * The popup menu is inflated once and reused. The follow row's visibility is set only when the
     * menu is built, but the unread count and follow label are refreshed every time it opens.
     */
    private void showMenuDialog(){
        if(mDetail == null){
            return;
        }

        if(mPopupMenu == null){

            View view = getLayoutInflater().inflate(R.layout.menu_fixed_price_detail,null);

            tv_msg_count = view.findViewById(R.id.tv_msg_count);

            mPopupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setOutsideTouchable(true);
            mPopupMenu.setFocusable(true);
            // A background drawable lets the outside-touch setting dismiss the popup.
            mPopupMenu.setBackgroundDrawable(new BitmapDrawable());


            // Owners get no follow row or its divider; anyone else sees both.
            view.findViewById(R.id.ll_follow).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.v_follow_line).setVisibility(mDetail.owenerUid == getUid() ? View.GONE : View.VISIBLE);
            tv_follow = view.findViewById(R.id.tv_follow);
            iv_follow = view.findViewById(R.id.iv_follow);


            view.findViewById(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupMenu.dismiss();
                    if(!isLogined()){
                        Router.with(AuctionLogActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }
                    Router.with(AuctionLogActivity.this).toMessageCenterActivity().start();
                }
            });

            view.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupMenu.dismiss();

                    if(!isLogined()){
                        Router.with(AuctionLogActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                        return;
                    }

                    // Toggles the follow flag: 0 becomes 1 (follow), anything else becomes 0
                    // (unfollow).
                    follow(mDetail.follow == 0 ? 1 : 0);
                }
            });

            view.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupMenu.dismiss();


                    // Sharing needs the stored option under this key; without it the tap does
                    // nothing after closing the menu.
                    ShareOption shareOption = ShareOptionImpl.getOption("lian_app_domain");
                    if(shareOption == null){
                        return;
                    }


                    ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                    content.title = shareOption.title;
                    content.url = mDetail.url;
                    content.description = shareOption.content;
                    content.transaction = "share_app";
                    content.thumbImage = BitmapUtil.decodeResource(getResources(),R.mipmap.logo);

                    ShareDialog dialog = new ShareDialog(AuctionLogActivity.this);
                    dialog.setContent(content);
                    dialog.show();



                }
            });

        }


        long msCount = NoticeImpl.getUnReadCount(getUid());
        tv_msg_count.setText(String.valueOf(msCount));
        tv_msg_count.setVisibility(msCount > 0 ? View.VISIBLE : View.GONE);

        tv_follow.setText(mDetail.follow == 0 ? "关注" :"取消关注");
        iv_follow.setImageResource(mDetail.follow == 0 ? R.drawable.iv_menu_follow : R.drawable.iv_menu_follow_red);

        // Anchored to the top right of the window, 10dp from the right edge and 10dp below the
        // menu icon's height.
        mPopupMenu.showAtLocation(iv_right, Gravity.TOP | Gravity.RIGHT, Utils.dp2px(getApplicationContext(),10),iv_right.getHeight() + Utils.dp2px(getApplicationContext(),10));
    }

    //1关注，0取消关注
    private void follow(final int type){
        // mDetail.follow changes only on a successful result, so the next menu opening shows the
        // new label. A failed result is silently ignored.
        Api.followDomain(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if(response.isResult()){
                    mDetail.follow = type;
                    if(type == 0){
                        toast("取消关注成功");
                    }else{
                        toast("关注成功");
                    }
                }
            }
        },mDetail.domainId,type);
    }


    /**
     * Runs for Integer.MAX_VALUE milliseconds, about 24.8 days, ticking every second. In practice
     * it runs until refreshData, the end-time check or onDestroy cancels it, and onFinish has
     * nothing to do.
     */
    private void startCountDown(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new CountDownTimer(Integer.MAX_VALUE,1000) {
            @Override
            public void onTick(long l) {
                // Refreshes the detail once at least 60 000 ms have passed since refreshTime. The
                // new response restarts this timer through refreshData.
                if(System.currentTimeMillis() - refreshTime >= 1 * 60 * 1000){
                    getSaleDetail(false);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_time.setText(Utils.getAuctionCoundDownString(mDetail.endTime * 1000L - System.currentTimeMillis()));
                        // Once the end time passes, and the last request started before it, the
                        // countdown is cancelled and a fresh detail is fetched. That fetch lets
                        // refreshData switch to the server's new status instead of showing a zero
                        // countdown; otherwise the periodic refresh above keeps polling.
                        if(mDetail.endTime * 1000L - System.currentTimeMillis() <= 0 && refreshTime < mDetail.endTime * 1000L){
                            mTimer.cancel();
                            mTimer = null;
                            getSaleDetail(false);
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

    //加价竞价dialog
    private void showActualDialog(){
        if(mActualDialog == null){
            mActualDialog = new Dialog(this,R.style.Dialog);

            View view = getLayoutInflater().inflate(R.layout.dialog_actual,null);

            et_amount = view.findViewById(R.id.et_amount);
            tv_available_point = view.findViewById(R.id.tv_available_point);
            tv_auction = view.findViewById(R.id.tv_auction);
            tv_pay_price = view.findViewById(R.id.tv_pay_price);

            mActualDialog.setContentView(view);

            // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the dialog spans the
            // screen bottom as a sheet.
            mActualDialog.getWindow().setLayout(-1,-2);
            mActualDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            et_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Fee shown for a bid: 0 up to 100, 5% above that, capped at 5000. For
                    // example, 2000 gives 100.00, and 200000 gives 10000, which the cap cuts to
                    // 5000.00; the cap is reached at 100000. The bid button is enabled only for
                    // non-empty text that parses.
                    try {
                        if(editable.toString().trim().length() > 0){
                            float amount = Float.valueOf(editable.toString().trim());

                            float pay = 0;

                            if(amount <= 100){
                                pay = 0;
                            }else{
                                pay = amount * 0.05f;
                            }

                            if(pay > 5000){
                                pay = 5000;
                            }

                            tv_pay_price.setText(Utils.decimalFormat(pay,"0.00"));

                            tv_auction.setEnabled(true);
                        }else{
                            tv_pay_price.setText("0.00");
                            tv_auction.setEnabled(false);
                        }
                    }catch (Exception e){
                        // Clearing unparseable text runs this watcher again with empty text, which
                        // shows 0.00 and disables the bid button.
                        et_amount.setText("");
                    }

                }
            });

            tv_auction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the password is asked for. auction reads et_amount
                    // only once the password is entered, so the amount still comes from this
                    // field.
                    mActualDialog.dismiss();
                    showPayPassDialog(0);
                }
            });

            view.findViewById(R.id.iv_miuns).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps down by priceRange but never below price plus priceRange. With price
                    // 1000 and range 50, 1200 becomes 1150. 1020 is not above 1050, so it is not
                    // reduced, and it is then raised to the floor of 1050. Parse errors are
                    // swallowed and leave the text as it was.
                    try {
                        if(et_amount.getText().toString().trim().length() > 0){
                            float oldAmount = Float.valueOf(et_amount.getText().toString().trim());

                            //只有当前价格大于原价加起拍价的时候，才进行倍数减法计算
                            if(oldAmount > (mDetail.price + mDetail.priceRange)){
                                oldAmount = oldAmount - mDetail.priceRange;
                            }

                            if(oldAmount < (mDetail.price + mDetail.priceRange)){
                                oldAmount = mDetail.price + mDetail.priceRange;
                            }

                            et_amount.setText(String.valueOf(oldAmount));
                            et_amount.setSelection(et_amount.getText().toString().length());
                        }
                    }catch (Exception e){

                    }
                }
            });

            view.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps up by priceRange from the typed amount, or starts at price plus
                    // priceRange when the field is empty. With price 1000 and range 50, 1050
                    // becomes 1100.
                    try {
                        if(et_amount.getText().toString().trim().length() > 0){
                            float oldAmount = Float.valueOf(et_amount.getText().toString().trim());
                            et_amount.setText(String.valueOf(oldAmount + mDetail.priceRange));
                        }else{
                            et_amount.setText(String.valueOf(mDetail.price + mDetail.priceRange));
                        }
                        et_amount.setSelection(et_amount.getText().toString().length());
                    }catch (Exception e){

                    }
                }
            });

        }

        et_amount.setText(String.valueOf(mDetail.price + mDetail.priceRange));
        et_amount.setSelection(et_amount.getText().toString().length());
        tv_available_point.setText(Utils.decimalFormat(getLogindUser().points,"0.00"));

        mActualDialog.show();
        // The keyboard is requested 200 ms later rather than at once, after the dialog is shown
        // and the field has focus.
        et_amount.requestFocus();

        /**
         * 展示软键盘
         */
        et_amount.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(et_amount);
            }
        },200);

    }

    /**
     * Kept in a field so the confirm listener can read the deposit computed when the dialog was
     * built.
     */
    private float deposit;
    /**
     * Delisting with no deposit from a highest bid just asks to confirm and calls offSale with no
     * password. With a positive deposit, the message highlights the amount owed to the buyer, and
     * confirming goes through the pay-password dialog first.
     */
    private void showOffDialog(){
        deposit = 0;
        if(mDetail.actualLog != null){
            deposit = mDetail.actualLog.deposit;
        }

        CommonMessageDialog dialog = new CommonMessageDialog(this);
        if(deposit <= 0){
            dialog.setMessage("是否下架该域名?");
        }else{
            // The same formatted amount is used as the highlight keyword, so it matches the text
            // inside the message.
            String value = String.format("强行下架需要支付 %s 链点给买家，是否确定？",Utils.decimalFormat(deposit,"0.00"));
            String keyword = Utils.decimalFormat(deposit,"0.00");

            SpannableString ss = Utils.highLightText(value,keyword,getResources().getColor(R.color.color_text_red));
            dialog.setMessage(ss);
        }
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                if(deposit > 0){
                    showPayPassDialog(1);
                }else{
                    offSale(null);
                }


            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });

        dialog.show();
    }

    /**
     * payPass is null for free delisting and the entered password for paid delisting. On success
     * the status is set to 2 locally and redrawn without a server round trip, which turns the
     * button into relisting for the owner.
     */
    private void offSale(String payPass){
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
                if(response.isResult()){
                    toast("下架成功");
                    mDetail.status = 2;
                    refreshData();
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id,payPass);
    }

    /**
     * step 0 sends a bid and any other value delists. A new dialog is created on each call,
     * replacing the stored reference.
     */
    private void showPayPassDialog(final int step){
        mPayPassDialog = new PayPassDialog(this);
        mPayPassDialog.show();
        mPayPassDialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String payPassword) {
                if(step == 0){
                    auction(payPassword);
                }else{
                    offSale(payPassword);
                }
            }
        });
    }

    /**
     * The password goes through Utils.MD5 before sending. On success the detail, the user's assets
     * and the bid log all reload. Error code 101 in the response data opens a prompt to bid again,
     * whose confirmation re-fetches the detail with a progress dialog.
     */
    private void auction(String payPass){
        // Parses the field as it is now. The bid button was enabled only when this text parsed in
        // the watcher.
        float price = Float.valueOf(et_amount.getText().toString().trim());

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
                if(response.isResult()){
                    toast("出价成功");

                    //更新详情数据
                    getSaleDetail(false);
                    ((LApplication)getApplication()).refreshUserAsset();
                    listLogs();
                }else{
                    toast(response.getErrmsg());
                    if(response.getData() != null && response.getData().error_code == 101){
                        showReAuctionDialog();
                    }
                }
            }
        },id,price,Utils.MD5(payPass));
    }

    private void showReAuctionDialog(){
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
     * Replaces the whole log list on each success. It is called once on load and again after every
     * successful bid.
     */
    private void listLogs(){
        Api.listAuctionLogs(new ResponListener<ListResponse<AuctionLog>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(ListResponse<AuctionLog> response) {
                if(response.isResult()){
                    mList = response.getData().getList();
                    mAdapter.notifyDataSetChanged();
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id);
    }



    /**
     * Draws the bid log as a vertical timeline. Each row gets fresh inflation and full binding, so
     * no state carries over between recycled views.
     */
    private class Adapter extends CommonAdapter{

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public View getContentView(int position, View view, ViewGroup viewGroup) {
            return getLayoutInflater().inflate(R.layout.item_auction_log,null);
        }

        @Override
        public void bindData(int position, View view) {
            View v_up = getViewById(view,R.id.v_up);
            View v_down = getViewById(view,R.id.v_down);

            ImageView iv_point = getViewById(view,R.id.iv_point);
            TextView tv_date = getViewById(view,R.id.tv_date);
            TextView tv_time = getViewById(view,R.id.tv_time);
            ImageView iv_avatar = getViewById(view,R.id.iv_avatar);
            TextView tv_price = getViewById(view,R.id.tv_price);
            TextView tv_nickname = getViewById(view,R.id.tv_nickname);

            tv_date.setText(Utils.timeFormat(mList.get(position).createTime, "MM-dd"));
            tv_time.setText(Utils.timeFormat(mList.get(position).createTime, "HH:mm"));
            tv_price.setText(Utils.decimalFormat(mList.get(position).price,",##0.00"));
            // The nickname is passed through Utils.secretName before display.
            tv_nickname.setText(Utils.secretName(mList.get(position).nickname));

            Glide.with(AuctionLogActivity.this).load(mList.get(position).avatar)
                    .placeholder(R.drawable.default_avatar)
                    .dontAnimate()
                    .into(iv_avatar);


            // The first row uses the highlighted dot and hides the line above it, and the last row
            // hides the line below it. A one-item list hides both, leaving a single dot.
            if(position == 0){
                v_up.setVisibility(View.INVISIBLE);
                iv_point.setImageResource(R.drawable.jingjia_chujiajilu_new);
            }else{
                v_up.setVisibility(View.VISIBLE);
                iv_point.setImageResource(R.drawable.jingjia_chujiajilu_point);
            }

            if(position == mList.size() - 1){
                v_down.setVisibility(View.INVISIBLE);
            }else{
                v_down.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before the activity goes away, so its ticks no longer start
        // requests or set text on released views.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();

    }
}
