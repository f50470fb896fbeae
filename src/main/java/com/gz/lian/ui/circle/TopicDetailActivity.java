/*
 * Shows one circle topic, loaded by the routed topic id, and lets the user like, collect and share
 * it, and manage it according to their role. bindData calls getTopic, and so does a successful
 * return from the edit screen. getTopic's success handler stores the reply in mResp, which every
 * click handler and action method reads, so nothing acts until a first load succeeds. The like,
 * collect, top, essence and admin calls change mResp's flags on success, so later toggles and menu
 * labels use the new state without a refetch. The jingxuan flag hides the management menu and
 * forces the circle card to show, and Weibo share results arrive through the RequestListener
 * callbacks.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CircleImageAdapter;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.TopicDetailResp;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.MenuDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Fields marked RouterValue are the values the router passes under the given keys; the
 * RequestListener methods at the end receive share results.
 */
@RouterAct
public class TopicDetailActivity extends BaseActivity implements RequestListener {

    /**
     * id is the topic id sent to the detail, like and collect calls; jingxuan, declared next,
     * hides the menu button and makes getTopic show the circle card whatever the join state.
     */
    @RouterValue(key = "topicID")
    private String id;
    //精选
    @RouterValue(key = "jingxuan")
    private boolean jingxuan;

    /**
     * Author header views, filled by getTopic from mResp.topic.
     */
    private ImageView iv_avatar;
    private TextView tv_nickname;
    private TextView tv_time;
    private TextView tv_content;
    private GridView gv_images;

    /**
     * Circle card views, filled only when the card is shown: the user has not joined the zone or
     * jingxuan is set.
     */
    private View ll_circle;
    private ImageView iv_bg;
    private ImageView iv_fufei;
    private TextView tv_name;
    private TextView tv_domain;
    private TextView tv_desc;

    /**
     * Like and collect icons swap drawables from the is_like / is_collect flags; iv_menu opens the
     * role-dependent management menu.
     */
    private ImageView iv_like;
    private ImageView iv_collect;
    private ImageView iv_menu;

    private TextView tv_like_count;

    /**
     * Null until the first successful getTopic and replaced on each reload; the action callbacks
     * change its topic fields in place so it mirrors server state.
     */
    private TopicDetailResp mResp;

    @Override
    protected int getContentView() {
        return R.layout.activity_topic_detail;
    }

    @Override
    protected void findViews() {

        initTitleBar("详情", true);

        iv_avatar = getViewById(R.id.iv_avatar);
        tv_nickname = getViewById(R.id.tv_nickname);
        tv_time = getViewById(R.id.tv_time);
        tv_content = getViewById(R.id.tv_content);
        gv_images = getViewById(R.id.gv_images);

        ll_circle = getViewById(R.id.ll_circle);
        iv_bg = getViewById(R.id.iv_bg);
        tv_name = getViewById(R.id.tv_name);
        tv_domain = getViewById(R.id.tv_domain);
        iv_fufei = getViewById(R.id.iv_fufei);
        tv_desc = getViewById(R.id.tv_desc);

        iv_like = getViewById(R.id.iv_like);
        iv_collect = getViewById(R.id.iv_collect);
        iv_menu = getViewById(R.id.iv_menu);

        tv_like_count = getViewById(R.id.tv_like_count);

        // Early hide so the menu never flashes in jingxuan mode; getTopic sets the final
        // visibility once my_role is known.
        iv_menu.setVisibility(jingxuan ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void bindData() {
        // The only load at start; views keep their layout defaults until the reply arrives.
        getTopic();
    }

    @Override
    protected void bindListener() {
        //点赞
        findViewById(R.id.ll_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mResp == null)
                    return;
                // Sends the opposite of the current state: is_like 0 sends a like (true), is_like
                // 1 sends an unlike (false).
                likeTopic(mResp.topic.is_like == 0);
            }
        });
        //收藏
        findViewById(R.id.ll_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mResp == null)
                    return;
                // Same toggle rule as like, using is_collect.
                collectTopic(mResp.topic.is_collect == 0);
            }
        });
        //分享
        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mResp == null)
                    return;

                // Share text comes from a locally stored option under this key; with no stored
                // option the tap does nothing.
                final ShareOption option = ShareOptionImpl.getOption("lian_app_topic");

                if (option == null)
                    return;

                // Work runs on a new thread because BitmapUtil.bitmapFromURL builds the thumbnail
                // from the zone logo URL; the dialog is then shown through runOnUiThread, since
                // views must be touched on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // A topic with no text gets an image-count title: with three images the
                        // format gives "「图片」3张".
                        String title = TextUtils.isEmpty(mResp.topic.content) ? String.format("「图片」%d张", mResp.topic.images.size()) : mResp.topic.content;
                        // The option text is a template; its circle-name and card-name
                        // placeholders are replaced with zone.name and topic.cardname.
                        String description = option.content.replace("%圈子名称%", mResp.zone.name).replace("%主题用户名片%", mResp.topic.cardname);

                        final ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                        content.title = title;
                        content.url = mResp.topic.url;
                        content.description = description;
                        content.transaction = "share_app";
                        content.thumbImage = BitmapUtil.bitmapFromURL(mResp.zone.logo);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ShareDialog shareDialog = new ShareDialog(TopicDetailActivity.this);
                                shareDialog.setContent(content);
                                shareDialog.show();

                            }
                        });
                    }
                }).start();
            }
        });
        //区块查证
        findViewById(R.id.ll_blockchain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mResp == null){
                    return;
                }
                // Opens the topic's block_url in the block-chain web screen.
                Router.with(TopicDetailActivity.this).toBlockChainWebActivity(mResp.topic.block_url).start();
            }
        });

        /**
         * 去脚印列表
         */
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mResp == null)
                    return;
                // Opens the footprint list for the topic's author (cuid) within the topic's zone.
                Router.with(TopicDetailActivity.this).toFootprintActivity(mResp.topic.zone_id, mResp.topic.cuid).start();
            }
        });

        /**
         * menu
         */
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mResp == null)
                    return;
                showMenuDialog();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 101 is the request code given when the edit screen is opened from the menu; a successful
        // edit reloads the topic so the new content shows.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            getTopic();

        }

    }

    /**
     * 点赞/取消点赞
     */
    private void likeTopic(final boolean isLike) {

        // On success the local copy is patched rather than refetched: liking at like_count 5 gives
        // 6 and the liked icon; unliking at 1 gives 0 and the count text is cleared.
        Api.likeTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {

                if (response.isResult()) {

                    mResp.topic.is_like = (isLike ? 1 : 0);
                    mResp.topic.like_count += (isLike ? 1 : -1);

                    iv_like.setImageResource((mResp.topic.is_like == 1 ? R.drawable.yijiaruquanzi_yidianzan : R.drawable.yijiaruquanzi_weidianzan));

                    if (mResp.topic.like_count > 0) {
                        tv_like_count.setText(String.valueOf(mResp.topic.like_count));
                    } else {
                        tv_like_count.setText("");
                    }

                } else {
                    toast(response.getErrmsg());
                }

            }
        }, id, isLike);
    }

    /**
     * 收藏/取消收藏
     */
    private void collectTopic(final boolean isCollect) {
        // Besides patching is_collect, success also adjusts a collect_total counter kept in local
        // storage.
        Api.collectTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {

                if (response.isResult()) {

                    toast((isCollect ? "收藏成功" : "取消收藏成功"));

                    mResp.topic.is_collect = (isCollect ? 1 : 0);

                    iv_collect.setImageResource((mResp.topic.is_collect == 1 ? R.drawable.yijiaruquanzi_yishoucang : R.drawable.yijiaruquanzi_shoucang));

                    // Read-modify-write of the stored total: collecting at 4 saves 5, uncollecting
                    // saves 3.
                    int collect_total = LocalDataUtil.getData(getApplicationContext(), "collect_total", int.class);
                    collect_total += (isCollect ? 1 : -1);
                    LocalDataUtil.saveData(getApplicationContext(), "collect_total", collect_total);

                } else {
                    toast(response.getErrmsg());
                }

            }
        }, id, isCollect);
    }

    /**
     * 显示menu
     */
    private void showMenuDialog() {

        String[] array = null;
        //自己是否为圈子创建者
        if (mResp.topic.my_role == 2) {
            //自己是否为主题创建者
            if (mResp.topic.cuid == getLogindUser().id) {
                // Labels for top and essence flip with is_top and is_enlighted, so the chosen item
                // always requests the opposite state.
                array = new String[]{
                        ((mResp.topic.is_top == 1) ? "取消置顶主题" : "置顶当前主题"),
                        (mResp.topic.is_enlighted == 1) ? "取消设为精华主题" : "设为精华主题",
                        "编辑当前主题",
                        "删除当前主题"
                };
            } else {
                // For another author, the third item depends on that author's role: role 1 offers
                // removing admin, any other role offers blacklisting.
                array = new String[]{
                        ((mResp.topic.is_top == 1) ? "取消置顶主题" : "置顶当前主题"),
                        (mResp.topic.is_enlighted == 1) ? "取消设为精华主题" : "设为精华主题",
                        (mResp.topic.role == 1) ? "取消管理员" : "拉黑该成员",
                        "举报当前主题",
                        "删除当前主题"
                };
            }
        }

        //自己是否为管理员
        if (mResp.topic.my_role == 1) {
            //自己是否为主题创建者
            if (mResp.topic.cuid == getLogindUser().id) {
                array = new String[]{
                        ((mResp.topic.is_top == 1) ? "取消置顶主题" : "置顶当前主题"),
                        (mResp.topic.is_enlighted == 1) ? "取消设为精华主题" : "设为精华主题",
                        "编辑当前主题",
                        "删除当前主题"
                };
            } else {
                //主题创建者是否为普通成员
                if (mResp.topic.role == 0) {
                    // An admin facing a plain member (role 0) may blacklist and delete that
                    // member's topic.
                    array = new String[]{
                            ((mResp.topic.is_top == 1) ? "取消置顶主题" : "置顶当前主题"),
                            (mResp.topic.is_enlighted == 1) ? "取消设为精华主题" : "设为精华主题",
                            "拉黑该成员",
                            "举报当前主题",
                            "删除当前主题"
                    };
                } else {
                    // An admin facing a non-member-role author gets only top, essence and report,
                    // with no delete or blacklist.
                    array = new String[]{
                            ((mResp.topic.is_top == 1) ? "取消置顶主题" : "置顶当前主题"),
                            (mResp.topic.is_enlighted == 1) ? "取消设为精华主题" : "设为精华主题",
                            "举报当前主题"
                    };
                }
            }
        }

        //自己是否为普通成员
        if (mResp.topic.my_role == 0) {
            //自己是否为主题创建者
            if (mResp.topic.cuid == getLogindUser().id) {
                // A plain member sees edit and delete only on their own topic, and report
                // otherwise.
                array = new String[]{
                        "编辑当前主题",
                        "删除当前主题"
                };
            } else {
                array = new String[]{
                        "举报当前主题"
                };
            }
        }

        if (array == null) {
            return;
        }

        MenuDialog menuDialog = new MenuDialog(this, array);
        menuDialog.show();
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(final int index, final String text) {

                //置顶
                if (text.equals("置顶当前主题")) {
                    setTopTopic(mResp.topic.id, true);
                }

                //取消置顶
                if (text.equals("取消置顶主题")) {
                    setTopTopic(mResp.topic.id, false);
                }

                //设为精华主题
                if (text.equals("设为精华主题")) {
                    setEnlightedTopic(mResp.topic.id, true);
                }

                //取消设为精华主题
                if (text.equals("取消设为精华主题")) {
                    setEnlightedTopic(mResp.topic.id, false);
                }

                //删除当前主题
                if (text.equals("删除当前主题")) {
                    deleteTopic();
                }

                if (text.equals("编辑当前主题")) {
                    // The topic id is a string and is parsed to long for the edit screen, which
                    // throws if it is not numeric; requestCode 101 is what onActivityResult waits
                    // for.
                    Router.with(TopicDetailActivity.this).toEditTopicActivity(Long.parseLong(mResp.topic.id), mResp.zone.name,
                            mResp.topic.content, mResp.topic.images).requestCode(101).start();
                }

                //举报当前主题
                if (text.equals("举报当前主题")) {
                    Router.with(TopicDetailActivity.this).toReportTopicActivity(mResp.topic.id).start();
                }

                //拉黑该成员
                if (text.equals("拉黑该成员")) {
                    // Blacklisting goes through a confirmation dialog, not straight to the API.
                    showBlackListDialog();
                }

                //取消管理员
                if (text.equals("取消管理员")) {
                    // Only removal of admin is reachable from the menu, so false is passed here.
                    setAdmin(false);
                }


            }
        });

    }

    /**
     * 置顶/取消置顶当前主题
     */
    private void setTopTopic(final String topicId, final boolean isTop) {
        // Success updates only is_top, which flips the label the next time the menu is built.
        Api.setTopTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {

                if (response.isResult()) {

                    toast((isTop ? "置顶成功" : "取消置顶成功"));

                    mResp.topic.is_top = isTop ? 1 : 0;

                } else {
                    toast(response.getErrmsg());
                }

            }
        }, topicId, isTop);
    }

    /**
     * 设为精华/取消精华主题
     */
    private void setEnlightedTopic(final String topicId, final boolean isEnlighted) {
        // Mirrors setTopTopic for the essence flag is_enlighted.
        Api.setEnlightedTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {

                if (response.isResult()) {

                    toast((isEnlighted ? "设置精华成功" : "取消精华成功"));

                    mResp.topic.is_enlighted = isEnlighted ? 1 : 0;

                } else {
                    toast(response.getErrmsg());
                }

            }
        }, topicId, isEnlighted);
    }

    /**
     * 删除当前主题
     */
    private void deleteTopic() {
        // Success sets RESULT_OK before finishing, so a caller that opened this screen for a
        // result can refresh its list.
        Api.deleteTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast("删除成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toast(response.getErrmsg());
                }


            }
        }, mResp.topic.id);
    }

    /**
     * 设置/取消管理员
     */
    private void setAdmin(final boolean isAdmin) {
        // Targets the topic's author (cuid) in the topic's zone; success stores role 1 or 0, so
        // the next menu offers the matching item.
        Api.setCircleAdmin(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast((isAdmin ? "设置管理员成功" : "取消管理员成功"));
                    mResp.topic.role = (isAdmin ? 1 : 0);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mResp.topic.zone_id, mResp.topic.cuid, isAdmin);
    }

    /**
     * 设置/取消拉黑成员
     */
    private void setBlackList(final boolean isBlackList) {
        // Blacklists the topic's author in the zone; no local field changes, so the menu looks the
        // same afterwards.
        Api.setBlackList(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast((isBlackList ? "拉黑成功" : "取消拉黑成功"));
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mResp.topic.zone_id, mResp.topic.cuid, isBlackList);
    }

    /**
     * 拉黑成员
     */
    private void showBlackListDialog() {

        // The dialog is shown before its listener is set; the negative button does nothing but
        // close it.
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);

        commonMessageDialog.setMessage("拉黑后该用户发表的主题将仅对自己可见，是否确定？");
        commonMessageDialog.setNegativeButton("取消");
        commonMessageDialog.setPositiveButton("确定");
        commonMessageDialog.show();
        commonMessageDialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {

                setBlackList(true);

            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });

    }

    /**
     * 获取主题详情
     */
    private void getTopic() {

        // The progress dialog is dismissed in both the error and response callbacks, so it never
        // stays up after a reply.
        showProgressDialog("正在获取数据...");

        Api.getTopicDetail(new ResponListener<Response<TopicDetailResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<TopicDetailResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {

                    // Stored first, before any view binding, because every click handler and menu
                    // action reads mResp.
                    mResp = response.getData();

                    Glide.with(TopicDetailActivity.this)
                            .load(response.getData().topic.avatar)
                            .placeholder(R.drawable.default_image)
                            .dontAnimate()
                            .into(iv_avatar);

                    tv_nickname.setText(response.getData().topic.cardname);
                    tv_content.setText(response.getData().topic.content);
                    tv_time.setText(Utils.topicTimeFormat(response.getData().topic.create_time));

                    // Icons come from the server flags, matching what likeTopic and collectTopic
                    // later set locally.
                    iv_like.setImageResource((response.getData().topic.is_like == 1 ? R.drawable.yijiaruquanzi_yidianzan : R.drawable.yijiaruquanzi_weidianzan));
                    iv_collect.setImageResource((response.getData().topic.is_collect == 1 ? R.drawable.yijiaruquanzi_yishoucang : R.drawable.yijiaruquanzi_shoucang));

                    if (jingxuan) {
                        iv_menu.setVisibility(View.GONE);
                    } else {
                        // Outside jingxuan mode any role of 0 or more shows the menu; a negative
                        // my_role hides it.
                        iv_menu.setVisibility(response.getData().topic.my_role >= 0 ? View.VISIBLE : View.GONE);
                    }

                    // The count is only written when positive, so a zero count keeps whatever text
                    // the view already holds.
                    if (response.getData().topic.like_count > 0) {
                        tv_like_count.setText(String.valueOf(response.getData().topic.like_count));
                    }

                    // With no images list the grid gets no adapter and stays empty.
                    if (response.getData().topic.images != null) {
                        gv_images.setAdapter(new CircleImageAdapter(TopicDetailActivity.this, response.getData().topic.images));
                    }

                    // Either the circle card is shown (not joined, or jingxuan) or ll_menu is
                    // shown, never both from this branch.
                    if (response.getData().zone.is_joined == 0 || jingxuan) {

                        ll_circle.setVisibility(View.VISIBLE);

                        // An empty background URL uses the bundled default image instead of a
                        // Glide load.
                        if (TextUtils.isEmpty(response.getData().zone.bgimg)) {
                            iv_bg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
                        } else {
                            Glide.with(TopicDetailActivity.this).load(response.getData().zone.bgimg)
                                    .placeholder(R.drawable.default_image)
                                    .dontAnimate()
                                    .into(iv_bg);
                        }

                        // The card shows the zone name, domain and description; the paid badge
                        // after it shows for any nonzero charge_type.
                        tv_name.setText(response.getData().zone.name);
                        tv_domain.setText(response.getData().zone.domain);
                        tv_desc.setText(response.getData().zone.desc);
                        //是否付费
                        iv_fufei.setVisibility(response.getData().zone.charge_type == 0 ? View.GONE : View.VISIBLE);

                        /**
                         * 圈子详情
                         */
                        findViewById(R.id.ll_circle_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Both the card and the more link open the same circle detail,
                                // using the zone id from this reply.
                                Router.with(TopicDetailActivity.this).toCircleDetailActivity(response.getData().zone.id).start();
                            }
                        });

                        /**
                         * 更多
                         */
                        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Router.with(TopicDetailActivity.this).toCircleDetailActivity(response.getData().zone.id).start();
                            }
                        });

                    } else {
                        // Joined users outside jingxuan mode get ll_menu instead of the circle
                        // card.
                        findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                    }

                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    @Override
    public void onComplete(String s) {
        // A successful Weibo share raises the app-wide shareTotal counter held on the LApplication
        // instance.
        toast("分享成功");
        ((LApplication) getApplication()).shareTotal++;
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // A Weibo error only shows a toast; no counter changes.
        toast("分享失败");
    }
}
