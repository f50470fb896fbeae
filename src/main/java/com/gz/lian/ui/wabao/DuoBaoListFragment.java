/*
 * Shows a paged list of DuoBaoItem entries from Api.listDuoBao, picking one of two list keys from
 * the integer type passed to newInstance. bindData attaches the adapter and starts the refresh
 * layout, whose pull-to-refresh and load-more callbacks both call listDanbao. The shared page
 * counter decides whether a response replaces or extends mList. A row's button opens a dialog
 * where the user picks a count from 1 to 99 at 10 diamonds each, and confirming calls
 * partakeDuoBao, which reloads from page 1. Tapping a row opens the goods detail screen, and
 * tapping the participant count opens the item's block_url.
 */
package com.gz.lian.ui.wabao;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.DuoBaoItem;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DuoBaoListFragment extends BaseFragment{

    private RefreshLayout refreshLayout;
    /**
     * Next page to request, where 1 means the next successful response replaces mList instead of
     * appending. onRefresh resets it, and it only moves forward after a successful response.
     */
    private int page = 1;
    private Adapter mAdapter;
    /**
     * Backing data for the adapter and the item click listener; ListView positions index straight
     * into it.
     */
    private List<DuoBaoItem> mList = new ArrayList<>();
    /**
     * Read from the arguments in onCreate. A value of 0 selects the first list key and absolute
     * draw times in rows; any other value selects the second key and a countdown.
     */
    private int type;
    private ListView listView;

    /**
     * Stores type in the arguments Bundle so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static DuoBaoListFragment newInstance(int type) {
        DuoBaoListFragment fragment = new DuoBaoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_market_item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; with no arguments set, getArguments() returns
        // null and this line throws.
        type = getArguments().getInt("type");
    }

    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // A programmatic refresh; with the listener from bindListener in place, this reaches
        // onRefresh and loads page 1.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reset before the request so the response clears mList instead of appending to
                // it.
                page = 1;
                listDanbao();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Uses the current page, which the previous successful response already moved past
                // the last loaded page.
                listDanbao();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.with(getActivity())
                        .toDuoBaoGoodsDetailActivity(mList.get(position).id)
                        .start();
            }
        });
    }


    /**
     * Requests the current page. Both callbacks stop the refresh and load-more indicators first,
     * so neither stays spinning. On success, page 1 clears old data, the results are appended and
     * page advances; on a failed result the server message is toasted.
     */
    private void listDanbao(){
        // The trailing argument selects the list by type: 0 gives list_ratrace_goods, and any
        // other value gives list_soonrat_goods.
        Api.listDuoBao(new ResponListener<ListResponse<DuoBaoItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<DuoBaoItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    if (page == 1)
                        mList.clear();
                    mList.addAll(response.getData().getList());
                    page++;
                    // A page of fewer than 20 items counts as the last one. For example, 20 items
                    // leave load-more on and 13 turn it off.
                    if (response.getData().getList().size() < 20){
                        refreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },page,type==0?"list_ratrace_goods":"list_soonrat_goods");
    }

    /**
     * Builds and shows the purchase dialog for one item. The quantity field is kept between 1 and
     * 99: minus and plus step within that range, and unparsable text resets it to 1. A text
     * watcher keeps the confirm button's label and enabled state in step with the cost of 10
     * diamonds per unit.
     */
    private void showQiangDuoDialog(final DuoBaoItem item){
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qiangduo, null);
        final EditText et_nums = (EditText) view.findViewById(R.id.et_nums);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        final TextView tv_qiangduo = (TextView) view.findViewById(R.id.tv_qiangduo);
        dialog.setContentView(view);
        dialog.show();
        // Sizes the dialog window to wrap its content.
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        Glide.with(getActivity()).load(item.sample).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int nums = Integer.valueOf(et_nums.getText().toString().trim());
                    nums -= 1;
                    // Clamps at 1, so pressing minus at 1 stays at 1 instead of going to 0.
                    nums = nums <= 0? 1:nums;
                    et_nums.setText(String.valueOf(nums));
                    // Moves the cursor to the end of the new text.
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                }catch (Exception e){
                    et_nums.setText("1");
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                }
            }
        });

        view.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int nums = Integer.valueOf(et_nums.getText().toString().trim());
                    nums += 1;
                    // Caps at 99, so pressing plus at 99 stays at 99.
                    nums = nums > 99? 99:nums;
                    et_nums.setText(String.valueOf(nums));
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                }catch (Exception e){
                    et_nums.setText("1");
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                }
            }
        });

        et_nums.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // When the field is empty, confirm is disabled and the cost shows as zero.
                    if (et_nums.getText().toString().trim().length() == 0){
                        tv_qiangduo.setEnabled(false);
                        tv_qiangduo.setText(String.format("购买需%d链钻",0));
                        return;
                    }
                    int nums = Integer.valueOf(et_nums.getText().toString().trim());
                    // Typed values above 99 are replaced with 99. That setText re-enters this
                    // watcher, which then updates the button for 99.
                    if (nums > 99){
                        et_nums.setText(String.valueOf(99));
                        et_nums.setSelection(et_nums.getText().toString().trim().length());
                        return;
                    }
                    // Confirm is enabled only for a positive count whose cost fits the user's
                    // balance. For example, 5 units cost 50 and need diamonds >= 50.
                    tv_qiangduo.setEnabled(nums > 0 && (nums * 10) <= getLogindUser().diamonds);
                    tv_qiangduo.setText(String.format("抢夺需%d钻",nums * 10));
                }catch (Exception e){
                    // Text that is not empty but fails to parse as an int is cleared, which
                    // re-enters the watcher through the empty branch.
                    et_nums.setText("");
                }
            }
        });

        tv_qiangduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sends the total cost, count × 10. The watcher enables this button only while the
                // field holds a positive count, so the parse sees a number here.
                partakeDuoBao(item,Integer.parseInt(et_nums.getText().toString().trim())*10);
            }
        });

        // Setting the initial value fires the text watcher, which computes the button state for a
        // count of 1.
        et_nums.setText("1");
        et_nums.setSelection(et_nums.getText().toString().trim().length());
    }

    /**
     * Sends the participation request with the total diamond cost as a string and shows a progress
     * dialog until either callback runs. On success it restarts the refresh to refetch the list
     * from page 1.
     */
    private void partakeDuoBao(DuoBaoItem duoBaoItem,int diamonds){
        showProgressDialog("正在参与...");
        Api.partakeDuoBao(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("成功参与抢夺");
                    refreshLayout.startRefresh();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },duoBaoItem.id,String.valueOf(diamonds));
    }

    /**
     * getContentView inflates item_duobao, and bindData fills that view from mList at the given
     * position.
     */
    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(final int position, View rootView, ViewGroup container) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_duobao,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            TextView tvQiangduo = getViewById(convertView,R.id.tv_qiangduo);
            ImageView ivLogo = getViewById(convertView,R.id.iv_logo);
            TextView tvGoodsTitle = getViewById(convertView,R.id.tv_goods_title);
            TextView tvPrice = getViewById(convertView,R.id.tv_price);
            TextView tvTime = getViewById(convertView,R.id.tv_time);
            TextView tvNums = getViewById(convertView,R.id.tv_nums);
            // Underlines the participant count, which opens the item's block_url when tapped.
            tvNums.getPaint().setUnderlineText(true);
            Glide.with(getActivity())
                    .load(mList.get(position).sample)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(ivLogo);
            tvGoodsTitle.setText(mList.get(position).title);
            tvPrice.setText(String.format("价值：%s元",Utils.decimalFormat(mList.get(position).origin,"0.00")));
            // Type 0 shows a formatted draw time; other types show a countdown instead.
            if (type == 0){
                tvTime.setText("开奖时间："+ Utils.timeFormat(mList.get(position).lottery_time,"yyyy-MM-dd HH:mm"));
            }else {
                // lottery_time is in seconds. Multiplying by 1000L keeps the arithmetic in long,
                // avoiding int overflow, and subtracting now gives the remaining milliseconds; a
                // time 90 s ahead yields about 90000.
                tvTime.setText("抢夺时间："+ Utils.getAuctionCoundDownString(mList.get(position).lottery_time * 1000L - System.currentTimeMillis()));
            }
            tvNums.setText(String.format("已有%d人参与",mList.get(position).lottery_count));
            // Status 0 enables the action; any other status disables the button and labels it as
            // already joined.
            if (mList.get(position).status == 0){
                tvQiangduo.setEnabled(true);
                tvQiangduo.setText("参与抢夺");
                tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_blue));
            }else {
                tvQiangduo.setEnabled(false);
                tvQiangduo.setText("已参与");
                tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_white));
            }
            // Opens the purchase dialog for this row's item. A disabled button gets no clicks, so
            // only rows with status 0 reach this.
            tvQiangduo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQiangDuoDialog(mList.get(position));
                }
            });

            tvNums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(getActivity()).toBlockChainWebActivity(mList.get(position).block_url).start();
                }
            });
        }
    }
}
