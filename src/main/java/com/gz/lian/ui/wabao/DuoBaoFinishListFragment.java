/*
 * Shows a paged list of finished draws loaded from the server, with pull-to-refresh and load-more.
 * bindData attaches the adapter and starts a refresh, and the refresh callback resets page to 1
 * and calls listGoods. listGoods clears or extends mList depending on page and then advances it.
 * The inner Adapter renders each entry of mList with a status label, and rows and labels route to
 * detail or web screens. showPrizeDialog builds a dialog whose text and click behaviour depend on
 * the prize's goods_type.
 */
package com.gz.lian.ui.wabao;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.gz.lian.network.response.OpenBoxResp;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DuoBaoFinishListFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * 1-based number of the page the next request asks for.
     */
    private int page = 1;
    /**
     * Shared by the response handler, the adapter and the click listeners; list positions index
     * straight into it.
     */
    private List<DuoBaoItem> mList = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_market_item;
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
        // Starts the refresh state; the first page is requested from the onRefresh callback set in
        // bindListener.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the response replace mList instead of appending to it.
                page = 1;
                listGoods();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Keeps page as advanced by the last successful response, so the next page is
                // asked for.
                listGoods();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.with(getActivity()).toDuoBaoGoodsDetailActivity(mList.get(position).id)
                        .start();
            }
        });
    }

    private void listGoods() {
        Api.listDuoBao(new ResponListener<ListResponse<DuoBaoItem>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Both are finished because the request may come from either refresh or load-more.
                // page is left unchanged, so a later load-more asks for the same page again.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<DuoBaoItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    // Page 1 comes only from a refresh, so old rows are dropped before the fresh
                    // ones are added.
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // next load-more request fetches the following page
                    page++;
                    // A short page is treated as the last one: 20 items still allow load-more,
                    // while 13 mark the list as fully loaded.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a failed result, the list and page stay as they were and only the server
                    // message is shown.
                    toast(response.getErrmsg());
                }
            }
        }, page, "list_hadrat_goods");
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a new row each time, so bindData must set every
            // field itself.
            return getActivity().getLayoutInflater().inflate(R.layout.item_duobao, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            TextView tvQiangduo = getViewById(view, R.id.tv_qiangduo);
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvGoodsTitle = getViewById(view, R.id.tv_goods_title);
            TextView tvPrice = getViewById(view, R.id.tv_price);
            TextView tvTime = getViewById(view, R.id.tv_time);
            TextView tvNums = getViewById(view, R.id.tv_nums);
            // The underline marks the participant count as tappable; it opens the item's
            // block_url.
            tvNums.getPaint().setUnderlineText(true);
            Glide.with(getActivity()).load(mList.get(position).sample).placeholder(R.drawable
                    .default_image).dontAnimate().into(ivLogo);
            tvGoodsTitle.setText(mList.get(position).title);
            // Always two decimals, e.g. an origin of 12.5 shows as 12.50.
            tvPrice.setText(String.format("价值：%s元", Utils.decimalFormat(mList.get(position)
                    .origin, "0.00")));
            // cost is shown with at most two decimals, so 3.5 shows as 3.5 and 3.0 as 3.
            // %d below needs an integral lottery_count, or String.format throws.
            tvTime.setText(String.format("恭喜%s以%s链钻夺得", mList.get(position).nickname,
                    Utils.decimalFormat(mList.get(position).cost, "0.##")));
            tvNums.setText(String.format("共有%d人参与", mList.get(position).lottery_count));

            // Statuses 0 and 1 keep the label enabled and blue, while 2 to 4 disable it and turn
            // it white. Any other value leaves the label as inflated from the layout.
            switch (mList.get(position).status) {
                case 0:
                    tvQiangduo.setEnabled(true);
                    tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_blue));
                    tvQiangduo.setText("再接再厉");
                    break;
                case 1:
                    tvQiangduo.setEnabled(true);
                    tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_blue));
                    tvQiangduo.setText("抢夺成功");
                    break;
                case 2:
                    tvQiangduo.setEnabled(false);
                    tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_white));
                    tvQiangduo.setText("已领取");
                    break;
                case 3:
                    tvQiangduo.setEnabled(false);
                    tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_white));
                    tvQiangduo.setText("已逾期");
                    break;
                case 4:
                    tvQiangduo.setEnabled(false);
                    tvQiangduo.setTextColor(getResources().getColor(R.color.color_text_white));
                    tvQiangduo.setText("已结束");
                    break;
            }

            tvQiangduo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int status = mList.get(position).status;
                }
            });

            // position is captured as final, so each row opens the block_url of its own entry.
            tvNums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.with(getActivity()).toBlockChainWebActivity(mList.get(position)
                            .block_url).start();
                }
            });
        }
    }

    /**
     * The dialog's text depends on goods_type. goods_type is compared with equals, so a null
     * goods_type throws a NullPointerException.
     */
    private void showPrizeDialog(final OpenBoxResp prize) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout
                .dialog_box_prize, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
        TextView tv_prize_title = (TextView) contentView.findViewById(R.id.tv_prize_title);
        TextView tv_get = (TextView) contentView.findViewById(R.id.tv_get);
        TextView tv_domain = (TextView) contentView.findViewById(R.id.tv_domain);
        dialog.setContentView(contentView);
        Glide.with(getActivity()).load(prize.sample).placeholder(R.drawable.default_image)
                .dontAnimate().into(imageView);
        tv_prize_title.setText(prize.title);

        if (prize.goods_type.equals("01")) {
            tv_get.setBackground(null);
            tv_get.setText("已充值进您的账户");
            tv_get.setTextColor(getResources().getColor(R.color.color_text_blue));
        }
        // Types 05 and 07 derive a digit count from gid: for example, gid "8" gives 13 - 8 = 5
        // digits. A non-numeric gid throws NumberFormatException. The original title moves to
        // tv_domain.
        if (prize.goods_type.equals("05") || prize.goods_type.equals("06") || prize.goods_type
                .equals("07")) {//域名
            tv_prize_title.setText(prize.goods_type.equals("06") ? "域名" : (13 - Integer.valueOf
                    (prize.gid)) + "位数字域名");
            tv_get.setBackground(null);
            tv_get.setText("已自动计入您的账户");
            tv_get.setTextColor(getResources().getColor(R.color.color_text_blue));
            tv_domain.setText(prize.title);
            tv_domain.setVisibility(View.VISIBLE);
        }
        // Only type 04 makes tv_get clickable; it closes the dialog before opening the detail
        // screen with id and gid.
        if (prize.goods_type.equals("04")) {
            tv_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Router.with(getActivity()).toBoxGoodsDetailActivity(prize.id, prize.gid).start();
                }
            });
        }
        // A tap anywhere on the content outside views with their own click handlers closes the
        // dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
