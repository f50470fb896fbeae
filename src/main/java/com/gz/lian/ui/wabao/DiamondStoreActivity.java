/*
 * Builds a store screen as one vertical grid. Its first two rows are fixed sections, a banner
 * carousel and a horizontal strip of time-limited goods, followed by exchangeable goods two per
 * row. The outer adapter derives its row count and exchange positions from mExchangeGoodsList,
 * offset by 2, while the nested strip adapter reads mTimeGoodsList. Two separate network calls
 * fill those lists, and each one notifies the outer adapter. Banners are read from local storage
 * in bindData, and load-more pages the exchange list through a shared counter that the success
 * callback advances. The unread state for the title-bar message icon is recomputed on resume and
 * on new-message events.
 */
package com.gz.lian.ui.wabao;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.BannerViewPagerAdapter;
import com.gz.lian.db.impl.BannerImpl;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.Banner;
import com.gz.lian.mode.GoodsItem;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;

@RouterAct
public class DiamondStoreActivity extends BaseActivity {

    private ViewPager bannerViewPager;
    /**
     * Both this and bannerViewPager are assigned in BannerHolder.bindData, so they refer to the
     * most recently bound banner row.
     */
    private FrameLayout fl_banner;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Adapter mAdapter;
    private ImageView iv_right;

    /**
     * Read by the nested horizontal adapter at bind time. Each successful listTimeGoods response
     * replaces this reference instead of appending to it.
     */
    private List<GoodsItem> mTimeGoodsList = new ArrayList<>();
    /**
     * Exchange goods, where outer grid position i (for i >= 2) shows element i - 2.
     */
    private List<GoodsItem> mExchangeGoodsList = new ArrayList<>();
    private List<Banner> mBannner = new ArrayList<>();
    /**
     * Page counter for the exchange list only; the time-limited list is requested without one.
     */
    private int page = 1;

    @Override
    protected void findViews() {

        initTitleBar("链钻商城", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        recyclerView = getViewById(R.id.recyclerView);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_personalcenter_message);
        iv_right.setVisibility(View.VISIBLE);

        // Pull-to-refresh is switched off here, so load-more is the gesture that reaches the
        // listener set in bindListener.
        refreshLayout.setEnableRefresh(false);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {

                // Positions 0 and 1 (banner and time-limited strip) span both columns. Every
                // exchange item from position 2 on takes one column, which gives two goods per
                // row.
                if (i < 2) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    protected void bindData() {

        // Banners are read once from local storage; no network call in this screen reloads them.
        mBannner = BannerImpl.queryBanners(1);

        mAdapter = new Adapter();
        recyclerView.setAdapter(mAdapter);

        // The two lists load independently, and each success notifies the whole outer adapter, so
        // the order in which they return does not matter.
        listTimeGoods();
        listExchangeGoods();
    }

    @Override
    protected void bindListener() {

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // The next success then clears the exchange list before adding rows. The
                // time-limited list is not reloaded here.
                page = 1;
                listExchangeGoods();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                listExchangeGoods();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(DiamondStoreActivity.this)
                        .toMessageCenterActivity()
                        .start();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on every resume, so notices read on another screen are reflected when the
        // user returns.
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void onReciveNewMessage() {
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    private class ExchangeHolder extends RecyclerView.ViewHolder {

        public ExchangeHolder(View itemView) {
            super(itemView);
        }

        public void bindData(int position) {

            // the first two positions are the banner and the time-limited section
            final int index = position - 2;

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);


            // Because of the offset, outer position 5 shows mExchangeGoodsList.get(3).
            tvTitle.setText(mExchangeGoodsList.get(index).title);
            tvPrice.setText(Utils.decimalFormat(mExchangeGoodsList.get(index).price, "0.#####"));


            Glide.with(DiamondStoreActivity.this)
                    .load(mExchangeGoodsList.get(index).sample + "?x-oss-process=image/resize,w_200")
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(imageView);

            // A new listener is set on every bind, so a recycled row always opens the item for its
            // current index.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(DiamondStoreActivity.this)
                            .toDiamondGoodsDetailActivity(mExchangeGoodsList.get(index).id, null)
                            .start();
                }
            });

        }
    }

    private class TimeLimitAdapterHolder extends RecyclerView.ViewHolder {

        public TimeLimitAdapterHolder(View itemView) {
            super(itemView);
        }

        public void bindData(int position) {

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            LinearLayout statusLayout = (LinearLayout) itemView.findViewById(R.id.ll_status);
            TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            View vBottom = itemView.findViewById(R.id.v_bottom);
            // Only the last time-limited item shows the bottom view; with 4 items, only position 3
            // does.
            vBottom.setVisibility(position == mTimeGoodsList.size() - 1 ? View.VISIBLE : View.GONE);

            Glide.with(DiamondStoreActivity.this)
                    .load(mTimeGoodsList.get(position).sample)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(imageView);

            tvTitle.setText(mTimeGoodsList.get(position).title);
            tvPrice.setText(Utils.decimalFormat(mTimeGoodsList.get(position).price, "0.#####"));

            // Statuses -1, 0 and 3 show fixed labels on the ended background. Status 1 shows the
            // start time and status 2 the end time, formatted as HH:mm when that time falls today
            // and MM-dd otherwise, on the active background. Any other status sets neither the
            // text nor the background.
            switch (mTimeGoodsList.get(position).status) {
                case -1:
                    tvTime.setText("已删除");
                    statusLayout.setBackgroundResource(R.drawable.shape_diamond_store_item_state_end_bg);
                    break;
                case 0:
                    tvTime.setText("已下架");
                    statusLayout.setBackgroundResource(R.drawable.shape_diamond_store_item_state_end_bg);
                    break;
                case 1:
                    tvTime.setText(Utils.timeFormat(mTimeGoodsList.get(position).start_time, Utils.isToday(mTimeGoodsList.get(position).start_time) ? "HH:mm" : "MM-dd") + "开始");
                    statusLayout.setBackgroundResource(R.drawable.shape_diamond_store_item_state_bg);
                    break;
                case 2:
                    tvTime.setText(Utils.timeFormat(mTimeGoodsList.get(position).end_time, Utils.isToday(mTimeGoodsList.get(position).end_time) ? "HH:mm" : "MM-dd") + "结束");
                    statusLayout.setBackgroundResource(R.drawable.shape_diamond_store_item_state_bg);
                    break;
                case 3:
                    tvTime.setText("已结束");
                    statusLayout.setBackgroundResource(R.drawable.shape_diamond_store_item_state_end_bg);
                    break;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(DiamondStoreActivity.this)
                            .toDiamondGoodsDetailActivity(mTimeGoodsList.get(position).id, null)
                            .start();
                }
            });

        }
    }

    /**
     * Reports mTimeGoodsList.size() and reads the field at bind time, so it sees whatever list the
     * field held when the strip was last bound.
     */
    private class TimeLimitAdapter extends RecyclerView.Adapter<TimeLimitAdapterHolder> {

        @Override
        public TimeLimitAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_diamond_store_timelimit, parent, false);
            return new TimeLimitAdapterHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeLimitAdapterHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return mTimeGoodsList.size();
        }
    }

    private class TimeLimitHolder extends RecyclerView.ViewHolder {

        public TimeLimitHolder(View itemView) {
            super(itemView);
        }

        public void bindData(int position) {

            // Each bind installs a fresh layout manager and a new TimeLimitAdapter. This is how
            // the outer notifyDataSetChanged makes the strip show a reloaded mTimeGoodsList.
            RecyclerView recycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recycler.setLayoutManager(new LinearLayoutManager(DiamondStoreActivity.this, LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(new TimeLimitAdapter());

        }
    }

    private class BannerHolder extends RecyclerView.ViewHolder {

        BannerViewPagerAdapter bannerViewPagerAdapter;
        RadioGroup rg_dot;

        public BannerHolder(View itemView) {
            super(itemView);
        }

        public void bindData(int position) {

            bannerViewPager = (ViewPager) itemView.findViewById(R.id.bannerViewPager);
            fl_banner = (FrameLayout) itemView.findViewById(R.id.fl_banner);
            rg_dot = (RadioGroup) itemView.findViewById(R.id.rg_dot);


            // The whole banner frame is hidden when there are no banners, though the row still
            // occupies position 0.
            fl_banner.setVisibility(mBannner.size() > 0 ? View.VISIBLE : View.GONE);
            // On a rebind, the previous pager adapter is destroyed before a new one replaces it on
            // the same ViewPager.
            if (bannerViewPagerAdapter != null) {
                bannerViewPagerAdapter.destory();
            }
            bannerViewPagerAdapter = new BannerViewPagerAdapter(DiamondStoreActivity.this, bannerViewPager, mBannner);
            bannerViewPager.setAdapter(bannerViewPagerAdapter);
            bannerViewPager.setClipChildren(false);
            // With three or more banners, the cover flow uses a 0.2 scale with a positive margin
            // and starts at item 2. With fewer banners, it uses no scaling and a negative double
            // margin.
            if (mBannner.size() >= 3) {
                new CoverFlow.Builder()
                        .with(bannerViewPager)
                        .scale(0.2f)
                        .pagerMargin(getResources().getDimensionPixelSize(R.dimen.banner_pager_margin))
                        .spaceSize(0f)
                        .build();
                bannerViewPager.setCurrentItem(2);
            } else {
                new CoverFlow.Builder()
                        .with(bannerViewPager)
                        .scale(0f)
                        .pagerMargin(-getResources().getDimensionPixelSize(R.dimen.banner_pager_margin) * 2)
                        .spaceSize(0f)
                        .build();
            }


            // One dot per banner; ids 0..size-1 let the page listener select dots by index.
            initDot(mBannner.size());

            bannerViewPagerAdapter.setOnPageSelectListener(new BannerViewPagerAdapter.OnPageSelectListener() {
                @Override
                public void onPageSelect(int position) {

                    // Only positions that have a matching dot are checked, so a page index at or
                    // beyond the dot count leaves the selection unchanged.
                    if (position < rg_dot.getChildCount()) {
                        rg_dot.check(position);
                    }
                }
            });
        }

        /**
         * Clears and rebuilds the dots on every bind, selects the first one, and hides the group
         * when there is at most one banner.
         */
        private void initDot(int size) {

            rg_dot.removeAllViews();
            for (int i = 0; i < size; i++) {
                RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.item_banner_dot, null);
                radioButton.setId(i);
                rg_dot.addView(radioButton);

                // The params are read after addView because the row is inflated without a parent.
                // RadioGroup assigns its own default LayoutParams when the view is added, which is
                // what makes this cast valid.
                RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                layoutParams.leftMargin = Utils.dp2px(getApplicationContext(), 5);

                radioButton.setLayoutParams(layoutParams);
            }
            rg_dot.check(0);
            rg_dot.setVisibility(mBannner.size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final int VIEW_TYPE_BANNER = 0;
        final int VIEW_TYPE_TIMELIMIT = 1;
        final int VIEW_TYPE_EXCHANGE = 2;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemViewType only produces 0, 1 or 2, so one of the cases below always assigns a
            // holder.
            RecyclerView.ViewHolder holder = null;

            View view = null;
            switch (viewType) {
                case VIEW_TYPE_BANNER:
                    view = getLayoutInflater().inflate(R.layout.layout_diamond_store_banner, parent, false);
                    holder = new BannerHolder(view);
                    break;
                case VIEW_TYPE_TIMELIMIT:
                    view = getLayoutInflater().inflate(R.layout.layout_diamond_store_timelimit, parent, false);
                    holder = new TimeLimitHolder(view);
                    break;
                case VIEW_TYPE_EXCHANGE:
                    view = getLayoutInflater().inflate(R.layout.item_diamond_store_exchange, parent, false);
                    holder = new ExchangeHolder(view);
                    break;

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Dispatches by holder class rather than view type. Each holder binds from the outer
            // position, and the exchange holder subtracts the two fixed rows itself.
            if (holder instanceof BannerHolder) {
                ((BannerHolder) holder).bindData(position);
            }

            if (holder instanceof TimeLimitHolder) {
                ((TimeLimitHolder) holder).bindData(position);
            }

            if (holder instanceof ExchangeHolder) {
                ((ExchangeHolder) holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            // Adds 2 for the banner and strip rows, which exist even when both lists are empty; 10
            // exchange goods give 12 rows.
            return mExchangeGoodsList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Positions 0 and 1 use their own index as the view type, which matches the banner and
            // time-limited constants.
            return position < 2 ? position : VIEW_TYPE_EXCHANGE;
        }
    }


    /**
     * Unlike the exchange call, this one takes no page argument and does not stop the refresh
     * layout's animations.
     */
    private void listTimeGoods() {
        Api.listTimeGoods(new ResponListener<ListResponse<GoodsItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                connectError();
            }

            @Override
            public void onResponse(ListResponse<GoodsItem> response) {

                if (response.isResult()) {
                    // The adapter is notified after the field is reassigned, so the strip row is
                    // rebound and builds a new nested adapter over this list.
                    mTimeGoodsList = response.getData().getList();

                    mAdapter.notifyDataSetChanged();


                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }


    private void listExchangeGoods() {
        Api.listExchangeGoods(new ResponListener<ListResponse<GoodsItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Both animations are stopped on failure too, so a failed load-more does not leave
                // the footer spinning.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<GoodsItem> response) {

                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

                if (response.isResult()) {

                    if (page == 1) {
                        mExchangeGoodsList.clear();
                    }

                    // Appended after earlier pages unless page was 1, in which case the list was
                    // just cleared.
                    mExchangeGoodsList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();

                    // A page shorter than 20 items marks the layout as fully loaded; for example,
                    // a response of 12 items on page 3 ends paging.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }

                    // Advanced only on success, so a failed or rejected request is retried with
                    // the same page on the next load-more.
                    page++;

                } else {
                    toast(response.getErrmsg());
                }

            }
        }, page);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_diamond_store;
    }
}
