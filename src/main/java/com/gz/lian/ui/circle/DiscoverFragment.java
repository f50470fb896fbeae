/*
 * Discover tab: a RecyclerView with three fixed rows, a banner header read from the local
 * database, a hot-circle list and a featured-topic list. bindData sets the adapter and then starts
 * two independent requests. Each response replaces its list and total fields and calls
 * notifyDataSetChanged, which rebinds all three rows. The row holders read the fragment's hotList,
 * topicList, circleTotal and topicTotal directly, and their refresh links start the same requests
 * again. The banner pager is built once, guarded by mBannerViewPagerAdapter, and released in
 * onDetach.
 */
package com.gz.lian.ui.circle;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.BannerViewPagerAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.BannerImpl;
import com.gz.lian.mode.Banner;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.mode.Topic;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.HotCircleResp;
import com.gz.lian.network.response.HotTopicResp;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;

public class DiscoverFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private Adapter mAdapter;
    /**
     * Each listHots success replaces this list with the server's list; nothing is appended.
     * RecommondAdapter reads it on every bind.
     */
    private List<BaseCircle> hotList = new ArrayList<>(); // 热门圈子列表
    private List<Topic> topicList = new ArrayList<>(); // 精选话题列表
    /**
     * These are the server's counts, not the list sizes. They decide whether the refresh links
     * show: circleTotal above 3, topicTotal above 5.
     */
    private int topicTotal = 0;
    private int circleTotal = 0;
    // 顶部Banner
    private ViewPager bannerViewPager;
    // Banner适配器
    private BannerViewPagerAdapter mBannerViewPagerAdapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_circle_discover;
    }

    @Override
    protected void findViews() {
        recyclerView = getViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void bindData() {
        // The adapter is set before the requests start, so each callback can call
        // notifyDataSetChanged on it.
        mAdapter = new Adapter();
        recyclerView.setAdapter(mAdapter);

        // The two requests don't depend on each other and can finish in either order. Each reply
        // rebinds every row.
        listHots();
        listTopics();
    }

    /**
     * 列出热门圈子
     */
    private void listHots() {
        Api.listHotCircles(new ResponListener<Response<HotCircleResp>>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                connectError();
            }

            @Override
            public void onResponse(Response<HotCircleResp> response) {
                if (response.isResult()) {
                    // A success with null data keeps the earlier list and count but still rebinds.
                    if (response.getData() != null) {
                        hotList = response.getData().list;
                        circleTotal = response.getData().count;
                    }
                    // This also rebinds the header row, which returns early once the banner
                    // adapter exists.
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * 列出精选话题
     */
    private void listTopics() {
        Api.listChoiceTopics(new ResponListener<Response<HotTopicResp>>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                connectError();
            }

            @Override
            public void onResponse(Response<HotTopicResp> response) {
                if (response.isResult()) {
                    if (response.isResult()) {
                        if (response.getData() != null) {
                            // The list is replaced, so a tap on the refresh link shows whatever
                            // set the server returns next.
                            topicList = response.getData().list;
                            topicTotal = response.getData().count;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * The view type equals the position: 0 is the banner header, 1 the hot circles, 2 the featured
     * topics. getItemCount fixes the count at three, so onCreateViewHolder never gets a type it
     * leaves unhandled.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == 0) {
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_circle_discover, parent, false);
                holder = new HeaderHolder(headerView);
            }
            if (viewType == 1) {
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_circle_discover_recommond, parent, false);
                holder = new RecommondViewHolder(headerView);
            }
            if (viewType == 2) {
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_circle_discover_jx, parent, false);
                holder = new JXViewHolder(headerView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder is matched by its class, and each holder reads the current fragment
            // fields when it binds.
            if (holder instanceof RecommondViewHolder) {
                ((RecommondViewHolder) holder).bindData();
            }
            if (holder instanceof JXViewHolder) {
                ((JXViewHolder) holder).bindData();
            }
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).bindData();
            }
        }

        @Override
        public int getItemCount() {
            // There are always three rows, whatever the list sizes. Empty lists give sections
            // whose ListViews show no items.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Banners are read from the local database once, when the holder is created, with the
         * argument 3. Later rebinds reuse this list.
         */
        List<Banner> banners = BannerImpl.queryBanners(3);
        RadioGroup rg_dot;

        public HeaderHolder(View itemView) {
            super(itemView);
        }

        public void bindData() {
            // 顶部Banner
            if (banners == null || banners.size() == 0) {
                itemView.findViewById(R.id.fl_banner).setVisibility(View.GONE);
                return;
            } else {
                itemView.findViewById(R.id.fl_banner).setVisibility(View.VISIBLE);
            }

            // The guard is on a fragment field, so the pager and dots are set up only once per
            // fragment, even across repeated rebinds.
            if (mBannerViewPagerAdapter != null) {
                return;
            }

            bannerViewPager = (ViewPager) itemView.findViewById(R.id.bannerViewPager);
            rg_dot = itemView.findViewById(R.id.rg_dot);

            mBannerViewPagerAdapter = new BannerViewPagerAdapter(getActivity(), bannerViewPager, banners);
            bannerViewPager.setAdapter(mBannerViewPagerAdapter);
            // Children are not clipped, so neighbouring pages can be drawn in the margins for the
            // cover-flow look.
            bannerViewPager.setClipChildren(false);

            // Three or more banners get a scaled cover flow with a positive page margin, starting
            // on item 2. Fewer banners get no scaling and a negative margin of twice the
            // dimension, which pulls the pages together.
            if (banners.size() >= 3) {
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
                        .scale(0)
                        .pagerMargin(-getResources().getDimensionPixelSize(R.dimen.banner_pager_margin) * 2)
                        .spaceSize(0f)
                        .build();
            }


            initDot(banners.size());

            mBannerViewPagerAdapter.setOnPageSelectListener(new BannerViewPagerAdapter.OnPageSelectListener() {
                @Override
                public void onPageSelect(int position) {
                    // Dot ids run from 0 to count-1, set in initDot. Positions outside that range
                    // are ignored rather than checking an id that doesn't exist.
                    if (position < rg_dot.getChildCount()) {
                        rg_dot.check(position);
                    }
                }
            });
        }

        /**
         * 设置banner指示点
         */
        private void initDot(int count) {
            // 先清除
            rg_dot.removeAllViews();
            // Each RadioButton's id is set to its index, so rg_dot.check(position) selects the dot
            // at the same position.
            for (int i = 0; i < count; i++) {
                // The button is inflated with no parent, so it gets its layout params from
                // addView. That is why getLayoutParams is read only after addView and cast to
                // RadioGroup.LayoutParams.
                RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.item_banner_dot, null);
                rb.setId(i);
                rg_dot.addView(rb);

                RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) rb.getLayoutParams();
                // 设置RadioButton间距
                layoutParams.leftMargin = Utils.dp2px(getActivity().getApplicationContext(), 5);
                rb.setLayoutParams(layoutParams);
            }
            rg_dot.check(0);
            // A single banner hides the dots. The group is still filled and dot 0 is checked.
            rg_dot.setVisibility(banners.size() <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    private class RecommondViewHolder extends RecyclerView.ViewHolder {

        public RecommondViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData() {
            ListView listView = itemView.findViewById(R.id.listView);
            TextView tv_refresh_recommond = itemView.findViewById(R.id.tv_refresh_recommond);
            // A fresh adapter is set on every bind, so it always reads the current hotList.
            listView.setAdapter(new RecommondAdapter());

            // For example, with circleTotal 8 the link shows. A tap calls listHots again, and its
            // reply rebinds this row.
            tv_refresh_recommond.setVisibility(circleTotal > 3 ? View.VISIBLE : View.GONE);
            tv_refresh_recommond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listHots();
                }
            });
        }
    }

    // 热门推荐
    private class RecommondAdapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_circle_discover_recommond, null);
        }

        @Override
        public int getDataCount() {
            // The ListView asks for this count, so a replaced hotList changes the number of rows
            // on the next rebind.
            return hotList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            ImageView iv_logo = getViewById(convertView, R.id.iv_logo);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            TextView tv_members_count = getViewById(convertView, R.id.tv_members_count);
            TextView tv_desc = getViewById(convertView, R.id.tv_desc);

            Glide.with(getActivity()).load(hotList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_logo);

            tv_name.setText(hotList.get(position).name);
            // A null desc shows an empty string. Otherwise the desc is trimmed before it is shown.
            if (hotList.get(position).desc != null) {
                tv_desc.setText(hotList.get(position).desc.trim());
            } else {
                tv_desc.setText("");
            }


            // The label "成员 " is followed by user_count.
            tv_members_count.setText("成员 " + hotList.get(position).user_count);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured as final, so a tap opens the circle at that index in
                    // hotList at the time of the tap.
                    Router.with(getActivity()).toCircleDetailActivity(hotList.get(position).id).start();
                }
            });
        }
    }

    private class JXViewHolder extends RecyclerView.ViewHolder {

        public JXViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData() {
            ListView listView = itemView.findViewById(R.id.listView);
            TextView tv_refresh_topics = itemView.findViewById(R.id.tv_refresh_topics);
            listView.setAdapter(new JXAdapter());

            // The link shows only when topicTotal is above 5. A tap calls listTopics again.
            tv_refresh_topics.setVisibility(topicTotal > 5 ? View.VISIBLE : View.GONE);
            tv_refresh_topics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listTopics();

                }
            });
        }
    }

    // 精选话题
    private class JXAdapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_circle_discover_jx, null);
        }

        @Override
        public int getDataCount() {
            return topicList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            TextView tv_content = getViewById(convertView, R.id.tv_content);
            ImageView iv_image = getViewById(convertView, R.id.iv_image);
            ImageView iv_avatar = getViewById(convertView, R.id.iv_avatar);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            TextView tv_read_count = getViewById(convertView, R.id.tv_read_count);

            // A topic with empty content shows the fixed text "发表图片主题" instead.
            tv_content.setText(TextUtils.isEmpty(topicList.get(position).content) ? "发表图片主题" : topicList.get(position).content);
            tv_name.setText(topicList.get(position).name);
            tv_read_count.setText(topicList.get(position).read_count + "阅读");

            // The topic's logo goes into the small avatar view, not into iv_image.
            Glide.with(getActivity()).load(topicList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_avatar);
            // The large image view is shown only when the topic has an image URL, and hidden
            // otherwise.
            if (!TextUtils.isEmpty(topicList.get(position).image)) {
                iv_image.setVisibility(View.VISIBLE);

                Glide.with(getActivity()).load(topicList.get(position).image)
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(iv_image);
            } else {
                iv_image.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap opens the topic detail for this topic's id, passing true as the
                    // second argument.
                    Router.with(getActivity()).toTopicDetailActivity(topicList.get(position).id, true).start();
                }
            });

        }
    }

    @Override
    public void onDetach() {
        // The banner adapter exists only if banners were shown, so it is released only when it was
        // created. This happens before super.onDetach.
        if (mBannerViewPagerAdapter != null) {
            mBannerViewPagerAdapter.onDestroy();
        }
        super.onDetach();
    }
}
