/*
 * Renders the bid tab of an auction detail from a DomainSaleDetail passed through refreshData. It
 * shows the masked highest bidder, the bidder and bid counts, the viewer's own bid and the price
 * step. Like the base-info tab, its agreement checkbox writes to AuctionDetailActivity.setAgree
 * and reloads getAgree when the tab is shown. Through that shared flag, both tabs' checkboxes end
 * up in the same state.
 */
package com.gz.lian.ui.market;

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
 * 竞价详情 买家
 */

public class AuctionDetailBuyOfferFragment extends BaseFragment {

    private TextView tv_name;
    private TextView tv_range;
    private TextView tv_pepole_nums;
    private TextView tv_my_actual;
    private TextView tv_actual_nums;
    private CheckBox cb_xieyi;
    private View ll_none;
    private View ll_xieyi;

    private TextView tv_none_text;

    /**
     * Null until refreshData supplies a detail; bindData and the bid-log click handler return
     * early while it is null.
     */
    private DomainSaleDetail mDetail;

    @Override
    protected int getContentView() {
        return R.layout.fragment_bid_detail_offer;
    }

    @Override
    protected void findViews() {
        tv_name = getViewById(R.id.tv_name);
        tv_range = getViewById(R.id.tv_range);
        tv_pepole_nums = getViewById(R.id.tv_pepole_nums);
        tv_my_actual = getViewById(R.id.tv_my_actual);
        cb_xieyi = getViewById(R.id.cb_xieyi);
        ll_none = getViewById(R.id.ll_none);
        tv_actual_nums = getViewById(R.id.tv_actual_nums);
        ll_xieyi = getViewById(R.id.ll_xieyi);
        tv_none_text = getViewById(R.id.tv_none_text);
    }

    @Override
    protected void bindData() {
        if (mDetail == null){
            return;
        }
        // The owner sees its own empty-state wording in place of the layout default.
        if (mDetail.owenerUid == getUid()){
            tv_none_text.setText("暂未有人出价，没有相关记录");
        }
        tv_range.setText(Utils.decimalFormat(mDetail.priceRange,",##0.00"));
        if (mDetail.actualLog != null){
            tv_name.setText(Utils.secretName(mDetail.actualLog.highestName));
            tv_pepole_nums.setText(mDetail.actualLog.pepoleNums+"人");
            // The viewer's bid and the price step use grouped two-decimal formatting, so 1234.5
            // shows as "1,234.50".
            tv_my_actual.setText(Utils.decimalFormat(mDetail.actualLog.myActual,",##0.00"));
            tv_actual_nums.setText(mDetail.actualLog.actualNums+"人次");
            // The empty placeholder is hidden once the viewer has bid (myActual > 0) or is the
            // owner. It is always shown when actualLog is null.
            ll_none.setVisibility((mDetail.actualLog.myActual>0.0f||mDetail.owenerUid == getUid())?View.GONE:View.VISIBLE);
            // Same precheck rule as the base-info tab: a logged-in owner or agree == 1, otherwise
            // only a positive own bid.
            if ((isLogined() && getUid() == mDetail.owenerUid) || mDetail.agree == 1){
                cb_xieyi.setChecked(true);
            } else {
                cb_xieyi.setChecked(mDetail.actualLog.myActual>0.0f);
            }
            // The "my bid" row and its divider are hidden from the owner.
            getViewById(R.id.tr_my_auction).setVisibility(mDetail.owenerUid == getUid()?View.GONE:View.VISIBLE);
            getViewById(R.id.v_my_auction).setVisibility(mDetail.owenerUid == getUid()?View.GONE:View.VISIBLE);
        } else {
            ll_none.setVisibility(View.VISIBLE);
        }


        // Only status 2 hides the agreement block on this tab. Here too the owner's box is forced
        // on.
        if (mDetail.status == 2){
            ll_xieyi.setVisibility(View.GONE);
            if (getUid() == mDetail.owenerUid){
                cb_xieyi.setChecked(true);
            }
        }

    }

    @Override
    protected void bindListener() {
        cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((AuctionDetailActivity)getActivity()).setAgree(b);
            }
        });
        getViewById(R.id.ll_pepole_nums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bid log opens only when actualLog exists and the viewer has bid or is the
                // owner.
                if (mDetail == null || mDetail.actualLog == null || (!(mDetail.actualLog.myActual > 0.0f)
                        && mDetail.owenerUid != getUid())){
                    return;
                }
                // Request code 110 lets the host activity match the result when the log screen
                // returns.
                Router.with(getActivity()).toAuctionLogActivity(mDetail.id).requestCode(110).start();
            }
        });
        getViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(getActivity()).toWebActivity(Config.TRADE_URL).start();
            }
        });
        getViewById(R.id.tr_fixed_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(getActivity()).toWebActivity(Config.BID_URL).start();
            }
        });
    }

    /**
     * Stores the new detail and redraws; findViews must have run first because bindData writes
     * into the views.
     */
    public void refreshData(DomainSaleDetail data){
        mDetail = data;
        bindData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Syncs the checkbox with the activity's shared agreement flag whenever this tab becomes
        // visible after its views exist.
        if (isVisibleToUser && getActivity() != null && cb_xieyi != null){
            AuctionDetailActivity activity = (AuctionDetailActivity)getActivity();
            cb_xieyi.setChecked(activity.getAgree());
        }
    }
}
