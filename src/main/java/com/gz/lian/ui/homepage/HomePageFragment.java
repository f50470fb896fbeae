/*
 * Builds an Android home screen: one ListView with a header view and a multi-type body. The header
 * holds a banner pager with dot indicators, a carousel of market quotes, and shortcut entries. The
 * body shows recommended circles, one "today" block with a nested list, and the newest circles.
 * Startup reads cached banners and asks the server for quotes, circles and, when logged in, gifts.
 * Pull-to-refresh and login changes fetch circles, banners and gifts again; each circle response
 * replaces the shared list fields, which the adapters read when notified. bindData and
 * bindListener use the views that findViews stores, so findViews must run before them.
 */
package com.gz.lian.ui.homepage;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.ActualMarketManager;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.BannerViewPagerAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.adapter.GiftsAdapter;
import com.gz.lian.db.impl.BannerImpl;
import com.gz.lian.mode.Banner;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.mode.Gift;
import com.gz.lian.mode.GiftPrize;
import com.gz.lian.mode.MarketItem;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.HomePageCircleResp;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.CarouselView;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.GiftsDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;

/**
 * The fragment owns every list field below. Server callbacks replace those fields, and the
 * adapters read them back when the list is notified.
 */
public class HomePageFragment extends BaseFragment {

    private ListView listView;
    private RefreshLayout refreshLayout;
    private View v_status_bar;
    private ViewPager bannerViewPager;
    private BannerViewPagerAdapter mBannerViewPagerAdapter;
    private RadioGroup rg_dot;
    /**
     * Main body adapter. It takes its row count and row types from recommendList and newestList,
     * plus one fixed row for the today block.
     */
    private Adapter mAdapter;
    /**
     * The whole list is replaced on each successful quote response. The carousel click handler
     * indexes into it with the carousel's current item.
     */
    private List<MarketItem> actualList = new ArrayList<>(); //实时行情列表
    /**
     * listCircles swaps out this list and the two below it together, then notifies mAdapter, so
     * row positions always match the newest response.
     */
    private List<BaseCircle> recommendList = new ArrayList<>(); //推荐专区
    private List<BaseCircle> toDayList = new ArrayList<>(); //今日精选
    private List<BaseCircle> newestList = new ArrayList<>(); //最新开放站
    private CarouselView carouselView;
    /**
     * Stays null until the first successful circle response. Until then the today title shows no
     * text, because TextView treats null as empty.
     */
    private String todayTopic = null;
    private ListView lv_gift;
    private GiftsAdapter mGiftsAdapter;
    /**
     * This view lives in the header layout, so it is found through headerView and not through the
     * fragment's own layout.
     */
    private View ll_domain_register;

    @Override
    protected void findViews() {
        // getViewById only searches the fragment layout. The header views are inflated separately
        // and looked up on headerView further down.
        listView = getViewById(R.id.listView);
        refreshLayout = getViewById(R.id.refreshLayout);
        v_status_bar = getViewById(R.id.v_status_bar);
        lv_gift = getViewById(R.id.lv_gift);

        // The header is added here, before bindData calls setAdapter. On older Android versions,
        // adding a header after the adapter is set throws.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_homepage, null);
        bannerViewPager = (ViewPager) headerView.findViewById(R.id.bannerViewPager);
        rg_dot = (RadioGroup) headerView.findViewById(R.id.rg_dot);
        listView.addHeaderView(headerView);

        carouselView = (CarouselView) headerView.findViewById(R.id.carouselView);
        ll_domain_register = headerView.findViewById(R.id.ll_domain_register);

        // The listener stays registered, so on every layout pass it resets the placeholder to the
        // status bar height.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This cast needs the placeholder's parent to be a LinearLayout. Any other parent
                // type throws ClassCastException here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });

        // "More" in the header opens the circle list screen.
        headerView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toCircleActivity().start();
            }
        });

        // The adapter starts empty; listGifts fills it once the gift request succeeds.
        mGiftsAdapter = new GiftsAdapter(getActivity());
        lv_gift.setAdapter(mGiftsAdapter);
    }

    @Override
    protected void bindData() {
        // Before any circles arrive, the row count is 0 + 0 + 1 = 1: just the today block, which
        // bindTodayData hides while toDayList is empty.
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Shows banners from the local store right away. Fresh banners arrive only through
        // listBanners during a refresh.
        initBanner();

        // Quotes are requested only here, so a refresh does not reload the carousel.
        listActualMarket();
        listCircles();
        // Gifts load only when logged in. A later login goes through onLoginChange, which starts a
        // refresh, and that refresh calls listGifts when logged in.
        if (isLogined()) {
            listGifts();
        }
    }

    private void initBanner() {
        // The pager is rebuilt from the local store on every call. listBanners relies on this to
        // show the set it has just saved.
        List<Banner> bannerList = BannerImpl.queryBanners(0);
        // The previous adapter is destroyed before it is replaced. On the first call the field is
        // still null, so that step is skipped.
        if (mBannerViewPagerAdapter != null) {
            mBannerViewPagerAdapter.destory();
        }
        mBannerViewPagerAdapter = new BannerViewPagerAdapter(getActivity(), bannerViewPager, bannerList);
        bannerViewPager.setAdapter(mBannerViewPagerAdapter);
        // Turning off child clipping lets neighbouring pages draw outside the pager bounds, as the
        // cover-flow layout needs.
        bannerViewPager.setClipChildren(false);

        // With three or more banners, side pages are scaled by 0.2 and kept one margin apart, and
        // the pager opens on item 2. With fewer banners there is no scaling and the page margin
        // becomes minus twice the dimension; for example, a 10px dimension gives -20px.
        if (bannerList.size() >= 3) {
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

        // One dot is made per banner, and each dot's id equals its index. That is why
        // rg_dot.check(position) selects the dot for the matching page.
        initDot(bannerList.size());
        mBannerViewPagerAdapter.setOnPageSelectListener(new BannerViewPagerAdapter.OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                // A position past the last dot leaves the selection as it is. For example, with 4
                // dots, position 5 is ignored.
                if (position < rg_dot.getChildCount()) {
                    rg_dot.check(position);
                }
            }
        });
    }

    @Override
    protected void onLoginChange(boolean login) {
        super.onLoginChange(login);
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toMarketSearchActivity().start();
            }
        });
        ll_domain_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toDomainRegisterActivity().start();
            }
        });

        // Every callback here is empty. Dot selection is driven by the adapter's own page-select
        // listener, not by this one.
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A refresh reloads circles, banners and, when logged in, gifts. Load-more reloads only
        // the same circle request, because the list has no paging. Both paths rely on listCircles
        // callbacks to stop their spinners.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                listCircles();
                listBanners();
                if (isLogined()) {
                    listGifts();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listCircles();
            }
        });

        getViewById(R.id.ll_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toMarketPriceActivity().start();
            }
        });
        getViewById(R.id.ll_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store needs a login. A guest is sent to login with the home tab marker and
                // does not reach the store.
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_HOME).start();
                    return;
                }
                Router.with(getActivity()).toDiamondStoreActivity().start();
            }
        });


        //实时行情滑动广告栏
        carouselView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check stops an index lookup on the list before any quotes have loaded.
                if (actualList.size() > 0) {
                    Router.with(getActivity()).toMarketDetailActivity(actualList.get(carouselView.getCutItem()).type).start();
                }
            }
        });

        lv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lv_gift has no header, so the click position indexes straight into the adapter's
                // gift list.
                showOpenGiftDialog(mGiftsAdapter.getGifts().get(position)); //点击礼包开礼包
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only the close button or the open button dismisses it.
     * The open button dismisses it first and then asks the server to open the gift. It is used
     * both for tapped gifts and for the first popup-channel gift.
     */
    private void showOpenGiftDialog(final Gift gift) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_open_libao, null);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.imageView);
        Glide.with(getActivity()).load(gift.big_logo).dontAnimate().into(imageView);
        dialog.setContentView(dialogView);
        // The layout is set after the content view is in place, so the dialog spans the full width
        // and sits at the top.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.setCancelable(false);
        dialog.show();

        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGift(gift);
            }
        });
    }

    /**
     * Shows the prizes returned by a successful openGift.
     */
    private void showGiftsDialog(List<GiftPrize> list) {
        new GiftsDialog(getActivity(), list).show();
    }

    /**
     * Carousel adapter over the list it was built with. getView inflates one view and fills it
     * with item 0, and the carousel calls setData to refill a view for index i.
     */
    private class ActualAdapter implements CarouselView.SwitchAdapter {

        private List<MarketItem> listActual;

        public ActualAdapter(List<MarketItem> list) {
            this.listActual = list;
        }

        @Override
        public int getCount() {
            return listActual.size();
        }

        @Override
        public View getView() {
            // Each call inflates a fresh quote view, which the carousel then refills through
            // setData.
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_actual_type, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(params);
            setData(view, 0);
            return view;
        }

        @Override
        public void setData(View v, int i) {
            // Returns early once the fragment is detached, since getResources below would throw on
            // a detached fragment.
            if (getActivity() == null) {
                return;
            }
            // An empty list leaves the view unfilled rather than reading index i.
            if (listActual.size() == 0) {
                return;
            }
            TextView tv_actual_type = (TextView) v.findViewById(R.id.tv_actual_type);
            TextView tv_actual_price = (TextView) v.findViewById(R.id.tv_actual_price);
            TextView tv_actual_range = (TextView) v.findViewById(R.id.tv_actual_range);
            ImageView iv_arrow = (ImageView) v.findViewById(R.id.iv_arrow);
            tv_actual_type.setText(listActual.get(i).title);
            tv_actual_price.setText(listActual.get(i).latest_avg_price);
            // The range is formatted with the pattern 0.00 and a percent sign is added.
            tv_actual_range.setText(Utils.decimalFormat(listActual.get(i).range, "0.00") + "%");
            // Only a positive range gets the up colour and arrow; zero or a negative range gets
            // the down colour. For example, a range of 0 gets the down colour, and the arrow is
            // then hidden.
            if (listActual.get(i).range > 0) {
                tv_actual_price.setTextColor(getResources().getColor(R.color.color_market_up));
                iv_arrow.setImageResource(R.drawable.ic_market_up);
            } else {
                tv_actual_price.setTextColor(getResources().getColor(R.color.color_market_down));
                iv_arrow.setImageResource(R.drawable.ic_market_down);
            }
            iv_arrow.setVisibility(listActual.get(i).range == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebuilds the dots from scratch, so calling it again after new banners arrive does not pile
     * up old dots.
     */
    private void initDot(int count) {
        rg_dot.removeAllViews();
        for (int i = 0; i < count; i++) {
            // The button is inflated with no parent. addView then gives it the RadioGroup's
            // default params, which are RadioGroup.LayoutParams, so the cast below holds.
            RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.item_banner_dot, null);
            rb.setId(i);
            rg_dot.addView(rb);
            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) rb.getLayoutParams();
            layoutParams.leftMargin = Utils.dp2px(getActivity(), 5);
            rb.setLayoutParams(layoutParams);
        }
        rg_dot.check(0);
    }

    private void listActualMarket() {
        // On success the list goes three ways: into the field used for clicks, into the shared
        // ActualMarketManager, and into a new carousel adapter. Errors are ignored, so the
        // carousel keeps what it had.
        Api.listActualMarket(new ResponListener<ListResponse<MarketItem>>() {
            @Override
            public void onResponse(ListResponse<MarketItem> response) {
                if (response.isResult()) {
                    actualList = response.getData().getList();
                    ActualMarketManager.getInstance().setList(response.getData().getList());
                    carouselView.setAdapter(new ActualAdapter(response.getData().getList()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, 0);
    }

    /**
     * Reads the toDayList field directly, not a copy. After listCircles reassigns the field, a
     * notify is enough for this adapter to show the new items.
     */
    private class TodayAdapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_circle_today, null);
        }

        @Override
        public int getDataCount() {
            return toDayList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView iv_logo = getViewById(view, R.id.iv_logo);
            TextView tv_domian = getViewById(view, R.id.tv_domian);
            TextView tv_desc = getViewById(view, R.id.tv_desc);
            TextView tv_sale = getViewById(view, R.id.tv_sale);

            Glide.with(getActivity()).load(toDayList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
            tv_domian.setText(toDayList.get(position).domain);
            tv_desc.setText(toDayList.get(position).desc);
            // An is_sale of 1 shows the sale tag. Any other value hides it.
            tv_sale.setVisibility(toDayList.get(position).is_sale == 1 ? View.VISIBLE : View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(getActivity()).toCircleDetailActivity(toDayList.get(position).id).start();
                }
            });
            tv_sale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sale_type of 0 opens the fixed-price screen and 1 opens the auction
                    // screen. Any other value leaves the tap with no effect.
                    if (toDayList.get(position).sale_type == 0) {
                        Router.with(getActivity()).toFixedPriceDetailActivity(toDayList.get(position).sale_id).start();
                    }
                    if (toDayList.get(position).sale_type == 1) {
                        Router.with(getActivity()).toAuctionDetailActivity(toDayList.get(position).sale_id).start();
                    }
                }
            });
        }
    }

    /**
     * Both callbacks stop the refresh and load-more spinners, so whichever gesture started the
     * request stops spinning. On failure the old lists are kept.
     */
    private void listCircles() {
        Api.listHomePageCircles(new ResponListener<Response<HomePageCircleResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onResponse(Response<HomePageCircleResp> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()) {
                    // All four fields are replaced before the single notify, so row counts and row
                    // contents come from the same response.
                    recommendList = response.getData().recom_zone;
                    toDayList = response.getData().recom_topic;
                    newestList = response.getData().newest_zone;
                    todayTopic = response.getData().recom_topic_title;
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.setLoadAll(true);
                } else {
                    // A failed result only shows the server message; the previous lists stay on
                    // screen.
                    toast(response.getErrmsg());
                }
            }
        });
    }

    private void listBanners() {
        // A failed request leaves the cached banners and the current pager as they are.
        Api.listBanners(new ResponListener<ListResponse<Banner>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ListResponse<Banner> response) {
                if (response.isResult()) {
                    // Clears the store before saving the new banners. initBanner then re-reads the
                    // store, so the pager shows exactly this response.
                    BannerImpl.deletaAll();
                    for (Banner banner : response.getData().getList()) {
                        banner.save();
                    }
                    initBanner();
                }
            }
        }, -1);
    }

    private void listGifts() {
        // Gifts with channel 0 fill the side list, and all other channels count as popups. Only
        // the first popup is shown per response. For example, channels [0, 2, 0] give two listed
        // gifts and one dialog for the channel-2 gift.
        Api.listGifts(new ResponListener<ListResponse<Gift>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ListResponse<Gift> response) {
                if (response.isResult()) {
                    List<Gift> listMain = new ArrayList<Gift>();
                    List<Gift> listPupop = new ArrayList<Gift>();
                    for (Gift gift : response.getData().getList()) {
                        if (gift.channel == 0) {  //主渠道
                            listMain.add(gift);
                        } else { //弹出渠道
                            listPupop.add(gift);
                        }
                    }
                    // The main list is replaced, not merged, so gifts the server no longer returns
                    // drop off the list.
                    mGiftsAdapter.setGifts(listMain);
                    if (listPupop.size() > 0) {
                        showOpenGiftDialog(listPupop.get(0));
                    }
                }
            }
        });
    }

    private void openGift(final Gift gift) {
        // The progress dialog is dismissed on both the error path and the response path.
        showProgressDialog("正在打开礼包...");
        Api.openGift(new ResponListener<ListResponse<GiftPrize>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<GiftPrize> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    showGiftsDialog(response.getData().getList());
                    // A tapped gift is the same object held in the adapter's list, so remove drops
                    // it. A popup-channel gift was never added to that list.
                    mGiftsAdapter.getGifts().remove(gift);
                    mGiftsAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, gift.id);

    }

    /**
     * Body rows are laid out by position. With R recommended and N newest circles, rows 0 to R-1
     * are recommended, row R is the today block, and rows R+1 to R+N are newest. For example, R=3
     * and N=2 gives 6 rows: row 3 is today and row 4 is newest index 0.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public int getViewTypeCount() {
            // Three view types match the three values that getItemViewType can return.
            return 3;
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (getItemViewType(position) == 0) {  //推荐
                view = getActivity().getLayoutInflater().inflate(R.layout.item_home_circle, null);
            }
            if (getItemViewType(position) == 1) { //今日精选
                view = getActivity().getLayoutInflater().inflate(R.layout.layout_home_circle_today, null);
            }
            if (getItemViewType(position) == 2) {//最新开放站
                view = getActivity().getLayoutInflater().inflate(R.layout.layout_home_circle_newest, null);
            }
            return view;
        }

        @Override
        public int getDataCount() {
            // The +1 keeps the today row even when toDayList is empty; bindTodayData hides it in
            // that case.
            return recommendList.size() + newestList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < recommendList.size()) {
                return 0;
            }
            // Exactly one position, the one equal to the recommended count, maps to the today
            // block.
            if (position == recommendList.size()) {
                return 1;
            }
            return 2;
        }

        @Override
        public void bindData(int i, View v) {
            if (getItemViewType(i) == 0) {
                bindRecommondData(i, v);
            }
            if (getItemViewType(i) == 1) {
                bindTodayData(i, v);
            }
            if (getItemViewType(i) == 2) {
                bindNewestData(i, v);
            }
        }

        /**
         * 绑定新开放数据
         *
         * @param i
         * @param v
         */
        protected void bindNewestData(int i, View v) {
            // Moves past the recommended rows and the today row. For example, with R=3, row 5
            // binds newest index 1.
            bindNewsData(i - recommendList.size() - 1, v);
        }

        /**
         * 绑定今日精选数据
         **/
        TodayAdapter mTodayAdapter;

        protected void bindTodayData(int i, View v) {
            TextView tv_today_topic = getViewById(v, R.id.tv_today_topic);
            ListView listView = getViewById(v, R.id.listView);
            // The today adapter is created once and attached to the ListView of each bound today
            // view. Binds to a view that already has it only notify it.
            if (mTodayAdapter == null) {
                mTodayAdapter = new TodayAdapter();
            }
            if (listView.getAdapter() != mTodayAdapter) {
                listView.setAdapter(mTodayAdapter);
            } else {
                mTodayAdapter.notifyDataSetChanged();
            }
            tv_today_topic.setText(todayTopic);
            // The whole block is hidden when there is nothing for today, though its row still
            // takes a list position.
            v.findViewById(R.id.ll_root).setVisibility(toDayList.size() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * 绑定推荐数据
         *
         * @param i
         * @param v
         */
        protected void bindRecommondData(final int i, View v) {
            ImageView iv_bg = (ImageView) v.findViewById(R.id.iv_bg);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_domain = (TextView) v.findViewById(R.id.tv_domain);
            ImageView iv_fufei = (ImageView) v.findViewById(R.id.iv_fufei);
            TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
            TextView tv_sale = (TextView) v.findViewById(R.id.tv_sale);

            // The sale tag and its click both depend on the server fields is_sale and sale_type,
            // as in the today list.
            tv_sale.setVisibility(recommendList.get(i).is_sale == 1 ? View.VISIBLE : View.GONE);

            // An empty or null background URL falls back to a bundled drawable, with no network
            // load.
            if (TextUtils.isEmpty(recommendList.get(i).bgimg)) {
                iv_bg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
            } else {
                Glide.with(getActivity()).load(recommendList.get(i).bgimg).placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
            }
            tv_name.setText(recommendList.get(i).name);
            tv_domain.setText(recommendList.get(i).domain);
            tv_desc.setText(recommendList.get(i).desc);
            // A charge_type of 0 hides the paid icon; any other value shows it.
            iv_fufei.setVisibility(recommendList.get(i).charge_type == 0 ? View.GONE : View.VISIBLE);

            // The listeners keep the index and read the list only when clicked. A click after a
            // refresh therefore opens whatever sits at that index in the current list.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(getActivity()).toCircleDetailActivity(recommendList.get(i).id).start();
                }
            });
            tv_sale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sale types 0 and 1 go to fixed-price and auction details; any other value
                    // does nothing.
                    if (recommendList.get(i).sale_type == 0) {
                        Router.with(getActivity()).toFixedPriceDetailActivity(recommendList.get(i).sale_id).start();
                    }
                    if (recommendList.get(i).sale_type == 1) {
                        Router.with(getActivity()).toAuctionDetailActivity(recommendList.get(i).sale_id).start();
                    }
                }
            });
        }

        /**
         * 绑定最新站点数据
         *
         * @param i
         * @param v
         */
        public void bindNewsData(final int i, View v) {
            View ll_root = v.findViewById(R.id.ll_root);
            // Visibility is set before the bounds check, so the root is hidden whenever newestList
            // is empty.
            ll_root.setVisibility(newestList.size() > 0 ? View.VISIBLE : View.GONE);
            // An index past the end of the list leaves the view unfilled rather than throwing.
            if (i >= newestList.size()) {
                return;
            }
            ImageView iv_bg = (ImageView) v.findViewById(R.id.iv_bg);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_domain = (TextView) v.findViewById(R.id.tv_domain);
            ImageView iv_fufei = (ImageView) v.findViewById(R.id.iv_fufei);
            TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
            TextView tv_sale = (TextView) v.findViewById(R.id.tv_sale);
            // The "newest" heading shows only on the first newest row, so the section gets one
            // title.
            v.findViewById(R.id.tv_newest).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            tv_sale.setVisibility(newestList.get(i).is_sale == 1 ? View.VISIBLE : View.GONE);

            if (TextUtils.isEmpty(newestList.get(i).bgimg)) {
                iv_bg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
            } else {
                Glide.with(getActivity()).load(newestList.get(i).bgimg).placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
            }
            tv_name.setText(newestList.get(i).name);
            tv_domain.setText(newestList.get(i).domain);
            tv_desc.setText(newestList.get(i).desc);
            iv_fufei.setVisibility(newestList.get(i).charge_type == 0 ? View.GONE : View.VISIBLE);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the recommended rows, this reads newestList at click time, so a refresh
                    // between bind and click changes the target.
                    Router.with(getActivity()).toCircleDetailActivity(newestList.get(i).id).start();
                }
            });
            tv_sale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newestList.get(i).sale_type == 0) {
                        Router.with(getActivity()).toFixedPriceDetailActivity(newestList.get(i).sale_id).start();
                    }
                    if (newestList.get(i).sale_type == 1) {
                        Router.with(getActivity()).toAuctionDetailActivity(newestList.get(i).sale_id).start();
                    }
                }
            });
        }
    }

    @Override
    protected int getContentView() {
        // Layout that holds the list, the refresh container, the gift list and the shortcut
        // entries used above.
        return R.layout.fragment_homepage;
    }
}
