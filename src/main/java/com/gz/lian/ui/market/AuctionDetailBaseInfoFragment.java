/*
 * Renders the base-info tab of an auction detail from a DomainSaleDetail that
 * AuctionDetailActivity hands in through refreshData. The rows shown depend on the sale status and
 * on whether the viewer is the owner or the highest bidder. bindData runs from the BaseFragment
 * hooks and again from refreshData, and it returns early while no detail is present. The agreement
 * checkbox pushes every change to the activity's setAgree. When the tab becomes visible,
 * setUserVisibleHint reads getAgree back, so the activity holds one agreement flag shared with the
 * sibling bid tab.
 */
package com.gz.lian.ui.market;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gz.lian.BaseFragment;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.mode.DomainSaleDetail;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;

/**
 * 竞价详情
 */

public class AuctionDetailBaseInfoFragment extends BaseFragment {

    private TextView tv_nickname;
    private TextView tv_pay_amount;
    private TextView tv_end_time;
    private TextView tv_desc;
    private CheckBox cb_xieyi;
    private TextView tv_pay_time;
    private TextView tv_paied;
    private TextView tv_range;
    private TextView block_addr;
    private View ll_xieyi;
    private View ll_nickname;
    private View ll_desc;
    /**
     * Null until refreshData supplies a detail; the click handlers that read it check for null
     * first.
     */
    private DomainSaleDetail mDetail;
    private TextView tv_buyer_name;
    private TextView tv_buyer_paied;

    @Override
    protected int getContentView() {
        return R.layout.fragment_bid_detail_baseinfo;
    }

    @Override
    protected void findViews() {
        tv_nickname = getViewById(R.id.tv_nickname);
        tv_end_time = getViewById(R.id.tv_end_time);
        tv_desc = getViewById(R.id.tv_desc);
        cb_xieyi = getViewById(R.id.cb_xieyi);
        block_addr = getViewById(R.id.block_addr);
        tv_pay_time = getViewById(R.id.tv_pay_time);
        tv_pay_amount = getViewById(R.id.tv_pay_amount);
        tv_paied = getViewById(R.id.tv_paied);
        tv_range = getViewById(R.id.tv_range);
        ll_xieyi = getViewById(R.id.ll_xieyi);
        ll_nickname = getViewById(R.id.ll_nickname);
        ll_desc = getViewById(R.id.ll_desc);
        tv_buyer_name = getViewById(R.id.tv_buyer_name);
        tv_buyer_paied = getViewById(R.id.tv_buyer_paied);
    }

    @Override
    protected void bindData() {
        // If bindData runs before refreshData has supplied a detail, nothing is drawn; refreshData
        // calls it again once data arrives.
        if (mDetail == null){
            return;
        }
        tv_nickname.setText(Utils.secretName(mDetail.owenerNickname));
        tv_end_time.setText(Utils.timeFormat(mDetail.endTime));
        tv_pay_time.setText(Utils.timeFormat(mDetail.expireTime));
        tv_desc.setText(mDetail.desc);
        tv_buyer_name.setText(Utils.secretName(mDetail.buyerName));
        tv_range.setText(Utils.decimalFormat(mDetail.priceRange,",##0.00"));
        // The owner does not see the masked owner-nickname row or its divider.
        ll_nickname.setVisibility(mDetail.owenerUid == getUid()?View.GONE:View.VISIBLE);
        getViewById(R.id.v_nickname).setVisibility(mDetail.owenerUid == getUid()?View.GONE:View.VISIBLE);
        // The box is prechecked for a logged-in owner or when agree is 1. Otherwise it is checked
        // only if the viewer's own bid myActual is above zero, and a null actualLog leaves it
        // unchecked. Because the checkbox listener forwards to setAgree, any of these calls that
        // changes the state also updates the activity.
        if ((isLogined() && getUid() == mDetail.owenerUid) || mDetail.agree == 1){
            cb_xieyi.setChecked(true);
        } else {
            cb_xieyi.setChecked(mDetail.actualLog != null?(mDetail.actualLog.myActual>0.0f?true:false):false);
        }
        // The circle row can only be tapped, opening circleId, when site is 1.
        if (mDetail.site == 1){
            getViewById(R.id.tr_circle).setVisibility(View.VISIBLE);
            getViewById(R.id.v_circle).setVisibility(View.VISIBLE);
        } else {
            getViewById(R.id.tr_circle).setVisibility(View.GONE);
            getViewById(R.id.v_circle).setVisibility(View.GONE);
        }
        ll_desc.setVisibility(TextUtils.isEmpty(mDetail.desc)?View.GONE:View.VISIBLE);
        // Status 5 applies when the viewer is the highest bidder per actualLog.highestUid, or is
        // the logged-in owner. For that viewer the amount due is price minus deposit: a price of
        // 1000 and a deposit of 100 display "900.00".
        if (mDetail.status == 5 && ((mDetail.actualLog != null && mDetail.actualLog.highestUid == getUid()) || (isLogined() && mDetail.owenerUid == getLogindUser().id ))){
            if (mDetail.actualLog != null){
                tv_pay_amount.setText(Utils.decimalFormat(mDetail.price - mDetail.actualLog.deposit,"0.00"));
                tv_paied.setText(Utils.decimalFormat(mDetail.actualLog.deposit,"0.00"));
            }
            getViewById(R.id.tr_1).setVisibility(View.VISIBLE);
            getViewById(R.id.v_line1).setVisibility(View.VISIBLE);
            getViewById(R.id.tr_fixed_rule).setVisibility(View.VISIBLE);
            // Rows tr_2 and tr_3 are shown to the winning bidder and hidden from the logged-in
            // owner.
            if (!(isLogined() && mDetail.owenerUid == getLogindUser().id)){
                getViewById(R.id.tr_2).setVisibility(View.VISIBLE);
                getViewById(R.id.tr_3).setVisibility(View.VISIBLE);
                getViewById(R.id.v_line2).setVisibility(View.VISIBLE);
                getViewById(R.id.v_line3).setVisibility(View.VISIBLE);
            } else {
                getViewById(R.id.tr_2).setVisibility(View.GONE);
                getViewById(R.id.tr_3).setVisibility(View.GONE);
                getViewById(R.id.v_line2).setVisibility(View.GONE);
                getViewById(R.id.v_line3).setVisibility(View.GONE);
            }
            // Once the auction has a winner, the price-step row and the agreement block give way
            // to payment rows.
            getViewById(R.id.tr_range).setVisibility(View.GONE);
            getViewById(R.id.v_range).setVisibility(View.GONE);
            ll_xieyi.setVisibility(View.GONE);

        } else {
            // Every other status or viewer keeps the agreement block and the price-step row
            // visible. The status checks below can still override them.
            ll_xieyi.setVisibility(View.VISIBLE);
            getViewById(R.id.tr_range).setVisibility(View.VISIBLE);
            getViewById(R.id.v_range).setVisibility(View.VISIBLE);
        }

        // This runs after the status-5 branch and overrides its agreement visibility for statuses
        // 2 and 3. It compares getUid directly, without checking isLogined.
        if (mDetail.status == 2 || mDetail.status == 3){
            ll_xieyi.setVisibility(View.GONE);
            if (getUid() == mDetail.owenerUid){
                cb_xieyi.setChecked(true);
            }
        }

        // Status 6 hides agreement and range and shows rows 1, 3 and 4. For the logged-in owner it
        // also shows the buyer-name row and relabels the paid line as the buyer's deposit.
        if (mDetail.status == 6){
            ll_xieyi.setVisibility(View.GONE);
            getViewById(R.id.tr_range).setVisibility(View.GONE);
            getViewById(R.id.v_range).setVisibility(View.GONE);
            getViewById(R.id.tr_3).setVisibility(View.VISIBLE);
            getViewById(R.id.v_line3).setVisibility(View.VISIBLE);
            getViewById(R.id.tr_4).setVisibility(View.VISIBLE);
            getViewById(R.id.v_line4).setVisibility(View.VISIBLE);
            getViewById(R.id.tr_1).setVisibility(View.VISIBLE);
            getViewById(R.id.v_line1).setVisibility(View.VISIBLE);
            if (isLogined() && mDetail.owenerUid == getLogindUser().id){
                getViewById(R.id.tr_buyer_name).setVisibility(View.VISIBLE);
                getViewById(R.id.v_buyer_name).setVisibility(View.VISIBLE);
                getViewById(R.id.tr_fixed_rule).setVisibility(View.VISIBLE);
                tv_buyer_paied.setText("买家保证金");
            }
            if (mDetail.actualLog != null){
                tv_paied.setText(Utils.decimalFormat(mDetail.actualLog.deposit,"0.00"));
            }
        }

        // In status 5 the logged-in owner additionally gets the buyer-name and rule rows. The
        // branch above only covered the payment rows.
        if (mDetail.status == 5){
            if (isLogined() && mDetail.owenerUid == getLogindUser().id){
                getViewById(R.id.tr_buyer_name).setVisibility(View.VISIBLE);
                getViewById(R.id.v_buyer_name).setVisibility(View.VISIBLE);
                getViewById(R.id.tr_fixed_rule).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void bindListener() {
        // The cast requires the host to be an AuctionDetailActivity. Both user taps and
        // programmatic setChecked calls reach setAgree.
        cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((AuctionDetailActivity)getActivity()).setAgree(b);
            }
        });
        block_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetail == null){
                    return;
                }
                // Opens the detail's blockUrl in the block-chain web screen; it does nothing
                // before a detail is loaded.
                Router.with(getActivity()).toBlockChainWebActivity(mDetail.blockUrl).start();
            }
        });
        getViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the fixed trade-agreement page from Config.
                Router.with(getActivity()).toWebActivity(Config.TRADE_URL).start();
            }
        });

        getViewById(R.id.tr_fixed_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the fixed bidding-rules page from Config.
                Router.with(getActivity()).toWebActivity(Config.BID_URL).start();
            }
        });

        getViewById(R.id.tr_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetail == null){
                    return;
                }
                Router.with(getActivity()).toCircleDetailActivity(mDetail.circleId).start();
            }
        });
    }

    /**
     * Stores the new detail and redraws at once. It depends on findViews having already run, since
     * bindData writes straight into the views.
     */
    public void refreshData(DomainSaleDetail data){
        mDetail = data;
        bindData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity is null before attach and cb_xieyi is null before findViews, so the checkbox
        // is only synced with the activity's shared flag once both exist.
        if (isVisibleToUser && getActivity() != null && cb_xieyi != null){
            AuctionDetailActivity activity = (AuctionDetailActivity)getActivity();
            cb_xieyi.setChecked(activity.getAgree());
        }
    }
}
