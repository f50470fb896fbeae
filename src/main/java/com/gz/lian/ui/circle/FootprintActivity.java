/*
 * Shows a paged list of topic posts fetched by Api.listFootprint for the circleID and uid handed
 * in through the router, with a header of avatar, card name, gender icon and circle name taken
 * from the response's info block. Pull-to-refresh resets page to 1 and load-more reuses the
 * current page. Each successful response appends to mList, which the inner Adapter reads by
 * position. Like and collect taps call the server first and only then flip the local TopicItem
 * flags and redraw that row. A receiver for the "exit_circle" broadcast closes the screen, so it
 * is registered in bindListener and must be unregistered in onDestroy.
 */
package com.gz.lian.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CircleImageAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.mode.TopicItem;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.FootprintResp;
import com.gz.lian.ui.widget.MaxHeightGridView;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class FootprintActivity extends BaseActivity {

    @RouterValue(key = "uid")
    private long uid;

    @RouterValue(key = "circleID")
    private String circleID;

    private List<TopicItem> mList = new ArrayList<>();

    /**
     * Ids of topics whose full text the user has opened with the show-all link; bindData checks it
     * so those rows are not collapsed again when they are bound again.
     */
    private List<String> mShowAll = new ArrayList<>();

    private Adapter mAdapter;

    private RefreshLayout refreshLayout;

    private ListView listView;

    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and advances by one only
     * after a successful response, so a failed request is retried with the same page.
     */
    private int page = 1;

    private ImageView iv_avatar;

    private TextView tv_cardname;

    private ImageView iv_gender;

    private TextView tv_circle_name;

    /**
     * Latest successful response, kept so the share handler can read the circle info; it is
     * replaced on every successful page load.
     */
    private FootprintResp mResp;

    private BroadcastReceiver mReceiver;

    @Override
    protected void findViews() {
        initTitleBar("成员足迹", true);
        iv_avatar = getViewById(R.id.iv_avatar);
        tv_cardname = getViewById(R.id.tv_cardname);
        iv_gender = getViewById(R.id.iv_gender);
        tv_circle_name = getViewById(R.id.tv_circle_name);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        // Needs findViews to have run, since listView is set there; the first page is requested
        // right after the adapter is attached.
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listTopics();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts from the first page, so onResponse sees page 1 and clears mList
                // before adding.
                page = 1;
                listTopics();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more keeps page as the last success left it, so the next page is fetched.
                listTopics();
            }
        });
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_circle");
        registerReceiver(mReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void listTopics() {
        Api.listFootprint(new ResponListener<Response<FootprintResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped on every outcome, since either a refresh or a
                // load-more may have started this call.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(final Response<FootprintResp> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    mResp = response.getData();
                    // Clearing only on page 1 keeps earlier pages when loading more and drops old
                    // rows on refresh.
                    if (page == 1) mList.clear();
                    mList.addAll(response.getData().list);
                    page++;
                    mAdapter.notifyDataSetChanged();
                    // A page shorter than 20 ends loading. Example: page 1 returns 20 items, mList
                    // holds 20 and page becomes 2; load-more returns 7, mList holds 27, page
                    // becomes 3, and because 7 is below 20 further loading is turned off.
                    if (response.getData().list.size() < 20)
                        refreshLayout.setLoadAll(true);
                    if (response.getData().info != null) {
                        Glide.with(FootprintActivity.this)
                                .load(response.getData().info.avatar)
                                .placeholder(R.drawable.default_image)
                                .dontAnimate()
                                .into(iv_avatar);
                        tv_cardname.setText(response.getData().info.cardname);
                        tv_circle_name.setText(response.getData().info.name);
                        // Gender 0 selects the male icon; any other value selects the female icon.
                        iv_gender.setImageResource(response.getData().info.gender == 0 ? R.drawable.chengyuanzuji_male : R.drawable.chengyuanzuji_female);
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, circleID, uid, page);
    }

    /**
     * Inflates a fresh item_footprint row for every position instead of reusing convertView, then
     * fills it from mList in bindData, so every row starts from the layout's own state.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(final int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_footprint, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            final ImageView ivAvatar = getViewById(view, R.id.iv_avatar);
            final TextView tvNickname = getViewById(view, R.id.tv_nickname);
            final TextView tvTime = getViewById(view, R.id.tv_time);
            final TextView tv_showall = getViewById(view, R.id.tv_showall);
            final TextView tv_content = getViewById(view, R.id.tv_content);
            final ImageView ivLike = getViewById(view, R.id.iv_like);
            final ImageView ivCollect = getViewById(view, R.id.iv_collect);
            final ImageView ivShare = getViewById(view, R.id.iv_share);
            final TextView tvLikeCount = getViewById(view, R.id.tv_like_count);
            final MaxHeightGridView gvImages = getViewById(view, R.id.gv_images);
            // A flag of 1 picks the liked or collected icon; a like_count of 0 or below shows as
            // empty text.
            ivLike.setImageResource(mList.get(position).is_like == 1 ? R.drawable.yijiaruquanzi_yidianzan : R.drawable.yijiaruquanzi_weidianzan);
            ivCollect.setImageResource(mList.get(position).is_collect == 1 ? R.drawable.yijiaruquanzi_yishoucang : R.drawable.yijiaruquanzi_shoucang);
            tvLikeCount.setText(mList.get(position).like_count > 0 ? String.valueOf(mList.get(position).like_count) : "");
            if (mList.get(position).images != null && mList.get(position).images.size() > 0) {
                gvImages.setAdapter(new CircleImageAdapter(FootprintActivity.this, mList.get(position).images));
                gvImages.setVisibility(View.VISIBLE);
            } else {
                gvImages.setVisibility(View.GONE);
            }
            // The line cap is lifted before the text is set, so the posted check below measures
            // the full line count of this topic.
            tv_content.setMaxLines(100);

            Glide.with(FootprintActivity.this)
                    .load(mList.get(position).avatar)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(ivAvatar);

            tvNickname.setText(mList.get(position).cardname);
            tv_content.setText(mList.get(position).content);
            tvTime.setText(Utils.topicTimeFormat(mList.get(position).create_time));

            // collapse long content to 5 lines unless the user already expanded it
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    // This runs after layout, when getLineCount is valid. Topics already expanded
                    // keep the 100-line cap and the show-all link is left as it is. Example: eight
                    // lines are cut to five with the link shown; three lines hide the link.
                    if (mShowAll.contains(mList.get(position).id)) return;
                    if (tv_content.getLineCount() > 5) {
                        tv_content.setMaxLines(5);
                        tv_showall.setVisibility(View.VISIBLE);
                    } else {
                        tv_showall.setVisibility(View.GONE);
                    }
                }
            });

            tv_showall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Recording the id keeps this topic expanded the next time its row is bound.
                    mShowAll.add(mList.get(position).id);
                    tv_content.setMaxLines(100);
                    tv_showall.setVisibility(View.GONE);
                }
            });

            view.findViewById(R.id.ll_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the opposite of the current state: is_like 0 asks to like and 1 asks
                    // to unlike. The flag itself changes only in likeTopic's success callback.
                    likeTopic(position, mList.get(position).is_like == 0);
                }
            });

            view.findViewById(R.id.ll_collect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectTopic(position, mList.get(position).is_collect == 0);
                }
            });

            view.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no share option stored for "lian_app_topic", or no circle info in the
                    // latest response, the tap does nothing.
                    final ShareOption option = ShareOptionImpl.getOption("lian_app_topic");
                    // Snapshot of mResp, so the worker thread uses the same response that passed
                    // the check even if a later page load replaces the field.
                    final FootprintResp resp = mResp;
                    if (option == null || resp.info == null) return;
                    // The share content is built on a worker thread so the thumbnail load from the
                    // circle logo URL stays off the UI thread. The dialog is then shown through
                    // runOnUiThread because views may only be touched on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Topics without text use an image-count title instead; for example,
                            // three images give 「图片」3张.
                            final String title = TextUtils.isEmpty(mList.get(position).content) ?
                                    String.format("「图片」%d张", mList.get(position).images.size()) :
                                    mList.get(position).content;
                            // The stored share template has its circle-name and card-name
                            // placeholders filled from the response info and from this topic.
                            final String description = option.content
                                    .replace("%圈子名称%", resp.info.name)
                                    .replace("%主题用户名片%", mList.get(position).cardname);
                            final ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                            content.title = title;
                            content.url = mList.get(position).url;
                            content.description = description;
                            content.transaction = "share_app";
                            content.thumbImage = BitmapUtil.bitmapFromURL(resp.info.logo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareDialog dialog = new ShareDialog(FootprintActivity.this);
                                    dialog.setContent(content);
                                    dialog.show();
                                }
                            });
                        }
                    }).start();
                }
            });

            view.findViewById(R.id.ll_blockchain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opens the topic's block_url in the block-chain web screen.
                    Router.with(FootprintActivity.this)
                            .toBlockChainWebActivity(mList.get(position).block_url)
                            .start();
                }
            });

        }
    }

    /**
     * Sends the like or unlike for the topic at position. On success it sets is_like to match and
     * moves like_count by one (liking at 4 gives 5), then redraws only that row through
     * updateItem. Errors leave the item unchanged.
     */
    private void likeTopic(final int position, final boolean isLike) {
        Api.likeTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(final BaseResponse response) {
                if (response.isResult()) {
                    mList.get(position).is_like = isLike ? 1 : 0;
                    mList.get(position).like_count += isLike ? 1 : -1;
                    mAdapter.updateItem(position, listView);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mList.get(position).id, isLike);
    }

    /**
     * Same flow as likeTopic but for the collect flag, with a toast that names which action
     * succeeded; there is no counter to adjust.
     */
    private void collectTopic(final int position, final boolean isCollect) {
        Api.collectTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(final BaseResponse response) {
                if (response.isResult()) {
                    toast(isCollect ? "收藏成功" : "取消收藏成功");
                    mList.get(position).is_collect = isCollect ? 1 : 0;
                    mAdapter.updateItem(position, listView);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mList.get(position).id, isCollect);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_footprint;
    }
}
