/*
 * Shows one circle's home page: a header with the circle's images and name, a paged topic list
 * that can be filtered, and per-topic actions such as like, collect, share and a role-dependent
 * menu. The circle detail arrives through the fragment arguments, is drawn in bindData, and is
 * replaced by the server copy each time getCircleDetail succeeds. listTopics is the only topic
 * loader and reads the shared page and type fields. Every filter switch, pull-to-refresh, publish
 * result and successful pin or feature change resets page to 1 before calling it, while load-more
 * keeps the page the previous success already advanced. A broadcast receiver is registered in
 * bindListener and unregistered in onDestroy; it reacts to the user being kicked from or leaving
 * the circle.
 */
package com.gz.lian.ui.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CircleImageAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.mode.TopicItem;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.MaxHeightGridView;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.MenuDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for a single circle. It relies on the base class lifecycle hooks: findViews must have
 * filled the view fields before bindData and bindListener use them.
 */
public class CircleHomePageFragment extends BaseFragment {

    private ImageView iv_back, iv_search, iv_info;
    /**
     * Floating copy of the filter menu, shown only while the header's own menu has scrolled up
     * under the title bar.
     */
    private View ll_menu_float;
    private RefreshLayout refreshLayout;
    private View ll_title_bar;
    private TextView tv_title;
    private ListView listView;
    /**
     * ll_menu belongs to the list header and scrolls with the list; its screen position drives the
     * title bar styling in onScroll.
     */
    private View ll_menu, v_status_bar;
    /**
     * Each filter label has two copies, a plain one and an _1 one. The plain copies forward their
     * clicks to the _1 copies, which hold the logic and keep both copies' text and colour in step.
     */
    private TextView tv_owner_only;
    private TextView tv_jinghua;
    private TextView tv_owner_only_1;
    private TextView tv_jinghua_1;
    private TextView tv_tips;
    private View ll_none;

    /**
     * Set from the arguments in onCreate, then replaced whenever getCircleDetail succeeds;
     * enlighted_num is also adjusted locally after feature changes.
     */
    private CircleDetail mDetail ;
    private ImageView iv_bg;
    private ImageView iv_logo;
    private ImageView iv_avatar;
    private TextView tv_circle_name;
    private TextView tv_domain;
    /**
     * Topics in the order received; page 1 replaces the contents and later pages are appended.
     * Adapter positions index directly into this list.
     */
    private List<TopicItem> mList = new ArrayList<>() ;
    private Adapter mAdapter ;
    /**
     * Ids of topics whose full text the user has expanded, so a later rebind of the same topic
     * skips the five-line cut.
     */
    private List<String> mShowAll = new ArrayList<>() ;
    /**
     * The 1-based page that the next listTopics call will request. It only advances after a
     * successful, still-current response.
     */
    private int page = 1 ;
    private BroadcastReceiver mReceiver ;
    private int type = 0; //0 - 全部(默认)，1 - 仅看圈主, 2 - 精华
    /**
     * Stores the detail as a Serializable under "detail", which onCreate reads back; a fragment
     * built any other way has no arguments for onCreate to read.
     */
    public static CircleHomePageFragment newInstance(CircleDetail circleDetail){
        CircleHomePageFragment fragment = new CircleHomePageFragment() ;
        Bundle bundle = new Bundle() ;
        bundle.putSerializable("detail", circleDetail);
        fragment.setArguments(bundle);
        return fragment ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetail = (CircleDetail) getArguments().getSerializable("detail");
    }

    @Override
    protected void findViews() {
        initTitleBar("", true);
        iv_back = getViewById(R.id.iv_back);
        iv_search = getViewById(R.id.iv_search);
        iv_info = getViewById(R.id.iv_info);
        ll_menu_float = getViewById(R.id.ll_menu_float);
        refreshLayout = getViewById(R.id.refreshLayout);
        ll_title_bar = getViewById(R.id.ll_title_bar);
        tv_title = getViewById(R.id.tv_title);
        listView = getViewById(R.id.listView);
        v_status_bar = getViewById(R.id.v_status_bar);
        // The header is inflated with no parent, so it only gets its layout params once the
        // ListView takes it as a header.
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_circle_homepage, null);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_circle_name = (TextView) view.findViewById(R.id.tv_circle_name);
        tv_domain = (TextView) view.findViewById(R.id.tv_domain);
        // The header is added here, before bindData sets the adapter, and it occupies the first
        // list row ahead of the topic rows.
        listView.addHeaderView(view);
        ll_menu = view.findViewById(R.id.ll_menu);
        tv_jinghua = getViewById(R.id.tv_jinghua);
        tv_jinghua_1 = getViewById(R.id.tv_jinghua_1);
        tv_owner_only_1 = getViewById(R.id.tv_owner_only_1);
        tv_owner_only = getViewById(R.id.tv_owner_only);
        tv_tips = getViewById(R.id.tv_tips);
        ll_none = getViewById(R.id.ll_none);
        // Sizes the status-bar spacer to the real status bar height. The listener is never
        // removed, so it runs on every layout pass; the isAdded guard stops getStatusBarHeight
        // from running once the fragment is detached.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isAdded()){
                    return ;
                }
                // The cast requires the spacer's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                layoutParams.height = getStatusBarHeight() ;
                v_status_bar.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter() ;
        listView.setAdapter(mAdapter);
        // Loads a reduced background image by appending an image-processing query to the URL that
        // asks for width 300. getCircleDetail later loads the full-size URL into the same view.
        if(mDetail.bgimg != null){
            Glide.with(getActivity()).load(mDetail.bgimg + "?x-oss-process=image/resize,w_300").placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
        }
        Glide.with(getActivity()).load(mDetail.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        Glide.with(getActivity()).load(getLogindUser().avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
        tv_circle_name.setText(mDetail.name);
        tv_domain.setText(mDetail.domain);
        // The featured labels show the count only when it is positive. For example, 3 gives "精华
        // 3", and 0 gives the bare label.
        if(mDetail.enlighted_num > 0){
            tv_jinghua.setText("精华 " + mDetail.enlighted_num);
            tv_jinghua_1.setText("精华 " + mDetail.enlighted_num);
        }else{
            tv_jinghua.setText("精华");
            tv_jinghua_1.setText("精华");
        }
        // Any non-zero charge status asks for the renew dialog, and showRenewDialog itself limits
        // that dialog to once per day per domain.
        if(mDetail.charge_status != 0){
            showRenewDialog();
        }
        // Status 1 and 2 choose between the two messages inside showDomainRenewDialog. Unlike the
        // other renew dialog, this one is shown on every bind.
        if(mDetail.domain_charge_status == 1 || mDetail.domain_charge_status == 2){
            showDomainRenewDialog() ;
        }
        // The first load uses page 1 and type 0. The detail fetch then refreshes the header from
        // the server.
        listTopics();
        getCircleDetail();
    }

    @Override
    protected void bindListener() {
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 102 gets no special handling in onActivityResult, but returning
                // from this screen still triggers the detail refresh there.
                Router.with(getActivity()).toCircleSetupActivity(mDetail.id).requestCode(102).start();
            }
        });

        // 发布主题
        getViewById(R.id.tv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 makes onActivityResult reload the first page when the result is
                // RESULT_OK, so a new topic appears at once.
                Router.with(getActivity()).toPublishTopicActivity(mDetail.id, mDetail.name).requestCode(101).start();
            }
        });

        getViewById(R.id.tv_publish_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(getActivity()).toPublishTopicActivity(mDetail.id, mDetail.name).requestCode(101).start();
            }
        });

        // 仅看圈主
        tv_owner_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding keeps a single handler for both copies of the label.
                tv_owner_only_1.performClick();
            }
        });
        // 精华
        tv_jinghua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_jinghua_1.performClick();
            }
        });

        tv_owner_only_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner-only and featured filters exclude each other, so featured is always
                // un-highlighted here, even when this tap turns owner-only off.
                tv_jinghua_1.setTextColor(getResources().getColor(R.color.color_text_normal));
                tv_jinghua.setTextColor(getResources().getColor(R.color.color_text_normal));
                // Toggles between type 1 and type 0. Coming from 0 or 2, the tap selects
                // owner-only; coming from 1, it returns to all topics. The labels show the mode
                // the next tap will switch to, and tv_tips shows the current mode. Example: type
                // 2, tap, type 1, labels "全部主题", tips "仅看圈主".
                if(type != 1) {
                    type = 1 ;
                    tv_owner_only_1.setText("全部主题");
                    tv_owner_only.setText("全部主题");
                    tv_tips.setText("仅看圈主");
                    tv_owner_only_1.setTextColor(getResources().getColor(R.color.color_text_blue));
                    tv_owner_only.setTextColor(getResources().getColor(R.color.color_text_blue));
                }else{
                    type = 0 ;
                    tv_owner_only_1.setText("仅看圈主");
                    tv_owner_only.setText("仅看圈主");
                    tv_tips.setText("全部主题");
                    tv_owner_only_1.setTextColor(getResources().getColor(R.color.color_text_normal));
                    tv_owner_only.setTextColor(getResources().getColor(R.color.color_text_normal));
                }
                // Resetting to page 1 makes the response clear and replace the list instead of
                // appending to it.
                page = 1 ;
                listTopics();
            }
        });

        tv_jinghua_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Featured is not a toggle. Tapping it again while type is 2 just reloads the
                // first page.
                tv_jinghua_1.setTextColor(getResources().getColor(R.color.color_text_blue));
                tv_jinghua.setTextColor(getResources().getColor(R.color.color_text_blue));
                tv_owner_only_1.setTextColor(getResources().getColor(R.color.color_text_normal));
                tv_owner_only.setTextColor(getResources().getColor(R.color.color_text_normal));
                tv_tips.setText("精华");
                type = 2 ;
                page = 1 ;
                listTopics();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares the header menu's on-screen y with the title bar height. Example: a bar
                // 120 px tall with the menu at y 100 gives the white bar with dark icons and shows
                // the floating menu; at y 300 the bar stays transparent with white icons.
                int[] location = new int[2];
                ll_menu.getLocationOnScreen(location);
                if (location[1] <= ll_title_bar.getHeight()) {
                    ll_title_bar.setBackgroundColor(Color.WHITE);
                    tv_title.setTextColor(getResources().getColor(R.color.color_text_normal));
                    tv_title.setText(mDetail.name);
                    iv_back.setImageResource(R.drawable.ic_back);
                    iv_search.setImageResource(R.drawable.yijiaruquanzi_search_black);
                    iv_info.setImageResource(R.drawable.yijiaruquanzi_list_black);
                    ll_menu_float.setVisibility(View.VISIBLE);
                } else {
                    ll_title_bar.setBackgroundColor(Color.TRANSPARENT);
                    tv_title.setTextColor(Color.TRANSPARENT);
                    tv_title.setText("");
                    iv_back.setImageResource(R.drawable.ic_back_white);
                    iv_search.setImageResource(R.drawable.yijiaruquanzi_search);
                    iv_info.setImageResource(R.drawable.yijiaruquanzi_list);
                    ll_menu_float.setVisibility(View.GONE);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh starts over at page 1. Load-more keeps the current page, which
                // already points past the last page loaded.
                page = 1 ;
                listTopics();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listTopics();
            }
        });
        // 搜索主题
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toSearchTopicActivity(mDetail.id).start();
            }
        });

        // Two actions are handled. kicked_circle opens the kicked screen only when its id extra
        // matches this circle. exit_circle finishes the host activity whatever circle it names.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("kicked_circle")){
                    String id = intent.getStringExtra("id") ;
                    String circle_name = intent.getStringExtra("circle_name") ;
                    if(mDetail.id.equals(id)){
                        Router.with(getActivity()).toKickedCircleActivity(circle_name).start();
                    }
                }
                if(action.equals("exit_circle")){
                    getActivity().finish() ;
                }
            }
        } ;
        // The filter has to list both actions, or onReceive never sees the missing one.
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("kicked_circle");
        intentFilter.addAction("exit_circle");
        // Registered here and unregistered in onDestroy, so bindListener must run once per
        // instance.
        // Not exported where Android allows it, so only this app's broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful publish reloads the topics. The renew dialogs also use code 101, so a
        // successful renew reloads them too.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            page = 1 ;
            listTopics();
        }
        // Runs for every request code and result, including cancels, so the header and role
        // reflect any change made on the screen that just closed.
        getCircleDetail();
    }

    /**
     * Row adapter over mList. Each row's listeners capture its position, so a click acts on
     * whatever topic is at that index when it happens.
     */
    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row layout with no parent each time the base adapter asks for one.
            return getActivity().getLayoutInflater().inflate(R.layout.item_circle_homepage, null) ;
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            ImageView avatar = getViewById(convertView, R.id.iv_avatar);
            TextView nickname = getViewById(convertView, R.id.tv_nickname) ;
            TextView top = getViewById(convertView, R.id.tv_top) ;
            TextView time = getViewById(convertView, R.id.tv_time) ;
            final TextView tv_showall = getViewById(convertView, R.id.tv_showall) ;
            final TextView tv_content = getViewById(convertView, R.id.tv_content) ;
            TextView tv_like_text = getViewById(convertView, R.id.tv_like_text) ;
            ImageView iv_like = getViewById(convertView, R.id.iv_like) ;
            ImageView iv_collect = getViewById(convertView, R.id.iv_collect) ;
            ImageView iv_share = getViewById(convertView, R.id.iv_share) ;
            MaxHeightGridView gridView = getViewById(convertView, R.id.gv_images) ;
            View ll_zan = getViewById(convertView, R.id.ll_zan) ;
            View iv_blockchain = getViewById(convertView,R.id.iv_blockchain);

            // A flag value of 1 means liked or collected; anything else shows the empty icon.
            iv_like.setImageResource(mList.get(position).is_like == 1 ? R.drawable.yijiaruquanzi_yidianzan : R.drawable.yijiaruquanzi_weidianzan);
            iv_collect.setImageResource(mList.get(position).is_collect == 1 ? R.drawable.yijiaruquanzi_yishoucang : R.drawable.yijiaruquanzi_shoucang);
            // Joins every liker's card name with commas and adds a total when there are more than
            // five. Example: 6 likers give "a,b,c,d,e,f等6人点赞", and 2 give "a,b". With no likers
            // the text is left as is and ll_zan is hidden below.
            if(mList.get(position).like_name_list != null && mList.get(position).like_name_list.size() > 0){
                StringBuilder stringBuilder = new StringBuilder() ;
                for(int i = 0 ; i<mList.get(position).like_name_list.size(); i++){
                    if(i != 0){
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(mList.get(position).like_name_list.get(i).cardname);
                }
                if(mList.get(position).like_name_list.size() > 5){
                    stringBuilder.append(String.format("等%d人点赞", mList.get(position).like_name_list.size())) ;
                }
                tv_like_text.setText(stringBuilder.toString());
            }

            // A new CircleImageAdapter is built on each bind, so the grid always shows the current
            // topic's images.
            if(mList.get(position).images != null && mList.get(position).images.size() > 0) {
                gridView.setAdapter(new CircleImageAdapter(getActivity(), mList.get(position).images));
                gridView.setVisibility(View.VISIBLE);
            }else {
                gridView.setVisibility(View.GONE);
            }
            // Clears any earlier five-line limit so the post below measures the full text of the
            // newly bound topic.
            tv_content.setMaxLines(100);
            Glide.with(getActivity()).load(mList.get(position).avatar).placeholder(R.drawable.default_image).dontAnimate().into(avatar);
            nickname.setText(mList.get(position).cardname);
            tv_content.setText(mList.get(position).content);
            time.setText(Utils.topicTimeFormat(mList.get(position).create_time));
            top.setVisibility(mList.get(position).is_top == 1 ? View.VISIBLE : View.GONE);
            ll_zan.setVisibility(mList.get(position).like_name_list != null && mList.get(position).like_name_list.size() > 0 ? View.VISIBLE : View.GONE);
            final String topicId = mList.get(position).id ;
            // Posting defers the check until after layout, when getLineCount reflects the new
            // text. Example: content of 8 lines is cut to 5 and shows the expand button, while 4
            // lines hides it. Topics already expanded keep the 100-line limit set above.
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    if(mShowAll.contains(topicId)){
                        return ;
                    }
                    if(tv_content.getLineCount() > 5){
                        tv_content.setMaxLines(5);
                        tv_showall.setVisibility(View.VISIBLE);
                    }else{
                        tv_showall.setVisibility(View.GONE);
                    }
                }
            });
            tv_showall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the id keeps this topic expanded when its row is bound again.
                    mShowAll.add(mList.get(position).id) ;
                    tv_content.setMaxLines(100);
                    tv_showall.setVisibility(View.GONE);
                }
            });
            convertView.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuDialog(mList.get(position), position);
                }
            });

            iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_like of 0 means this tap sends a like; otherwise it sends an unlike.
                    likeTopic(position, mList.get(position).is_like == 0);
                }
            });

            iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_collect of 0 means this tap collects the topic; otherwise it un-collects
                    // it.
                    collectTopic(position, mList.get(position).is_collect == 0);
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's footprint inside this circle, keyed by circle id and the
                    // author's cuid.
                    Router.with(getActivity()).toFootprintActivity(mDetail.id, mList.get(position).cuid).start();
                }
            });

            iv_blockchain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.with(getActivity()).toBlockChainWebActivity(mList.get(position).block_url).start();

                }
            });

            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTopic(mList.get(position));
                }
            });

        }
    }

    private void showRenewDialog() {
        // Keyed by the circle's domain, the stored value is the last date this dialog appeared. A
        // match with today's formatted date skips the dialog, limiting it to once per calendar day
        // per domain.
        String data = LocalDataUtil.getData(getActivity().getApplicationContext(), mDetail.domain, String.class);
        if (data != null && data.equals(Utils.dateFormat(System.currentTimeMillis() / 1000))) {
            return;
        }
        // The date is saved before the dialog is shown, so dismissing it with "知道了" still counts
        // as today's showing.
        LocalDataUtil.saveData(getActivity().getApplicationContext(), mDetail.domain, Utils.dateFormat(System.currentTimeMillis() / 1000));
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setMessage("续费后才可参与圈内互动");
        dialog.setNegativeButton("知道了");
        dialog.setPositiveButton("立即续费");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                // Request code 101 means a successful renewal reloads the topic list, and any
                // return refreshes the detail.
                Router.with(getActivity()).toCircleRenewActivity(mDetail).requestCode(101).start();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    private void showDomainRenewDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setTitle("续费通知") ;
        // Status 1 gets the about-to-expire text; any other status, which from bindData can only
        // be 2, gets the expired text.
        dialog.setMessage(mDetail.domain_charge_status == 1 ? "当前圈子域名即将到期，请提前续费。\n到期后圈主功能也将停用。" : "当前圈子域名已到期，请立即续费。\n赎回期内未赎回将失去圈子！");
        dialog.setNegativeButton("我知道了");
        dialog.setPositiveButton("立即续费");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                Router.with(getActivity()).toDomainRenewActivity(mDetail.domain, false).requestCode(101).start();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    /**
     * 获取圈子详情
     */
    private void getCircleDetail(){
        // On success the whole mDetail is replaced. That replaces the locally adjusted featured
        // count and role as well, although only the header images and name are redrawn; the domain
        // and featured labels keep their earlier text.
        Api.getCircleDetail(new ResponListener<Response<CircleDetail>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError() ;
            }

            @Override
            public void onResponse(Response<CircleDetail> circleDetailResponse) {
                dimissProgressDialog();
                // The response can arrive after the user has left. Without this guard the Glide
                // calls and getLogindUser would run against a null or finishing activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if(circleDetailResponse.isResult()){
                    mDetail = circleDetailResponse.getData() ;
                    if(mDetail.bgimg != null){
                        Glide.with(getActivity()).load(mDetail.bgimg).placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
                    }
                    Glide.with(getActivity()).load(mDetail.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
                    Glide.with(getActivity()).load(getLogindUser().avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
                    tv_circle_name.setText(mDetail.name);
                }else {
                    toast(circleDetailResponse.getErrmsg());
                }
            }
        }, mDetail.id);
    }

    /**
     * 主题列表
     */
    private void listTopics(){
        // Snapshots of the request's page and type, so the response can tell whether the user has
        // since refreshed, paged or switched filters.
        final int reqPage = page ;
        final int reqType = type ;
        Api.listCircleTopics(new ResponListener<ListResponse<TopicItem>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure both indicators are stopped and the list is kept. page does not
                // advance, so the next load-more asks for the same page again.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError() ;
            }

            @Override
            public void onResponse(ListResponse<TopicItem> topicItemListResponse) {
                // A response for a page or type that is no longer current is dropped.
                if(reqPage != page || reqType != type){
                    return ;
                }
                // Indicators are stopped only for current responses; a stale response leaves them
                // to the newer request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if(topicItemListResponse.isResult()){
                    // Only a first-page response replaces the list and turns load-more back on. Any
                    // other page is appended.
                    if(page == 1){
                        mList.clear();
                        refreshLayout.setLoadAll(false);
                    }
                    // The received page is appended, and after a page-1 clear it becomes the whole
                    // list.
                    mList.addAll(topicItemListResponse.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // page advances only after a success. Example: from page 1, a success moves it
                    // to 2, and load-more then asks for page 2.
                    page++;
                    // A page shorter than the size of 20 means there is nothing more to load.
                    // Example: 45 topics arrive as 20, 20 and 5, and the third page sets load-all,
                    // leaving page at 4. A final page of exactly 20 leaves load-more on until an
                    // empty page arrives.
                    if(topicItemListResponse.getData().getList().size() < 20){
                        refreshLayout.setLoadAll(true);
                    }
                    // The empty view appears only when the filtered list has no topics at all.
                    ll_none.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                }else{
                    toast(topicItemListResponse.getErrmsg());
                }
            }
        }, mDetail.id, type, page, 20);
    }

    /**
     * Builds the menu entries from the viewer's role in mDetail (2, 1 or 0), whether the viewer
     * wrote the topic, and the author's role. Example: a role-1 viewer on a role-0 member's topic
     * gets five entries, namely pin, feature, blacklist, report and delete.
     */
    private void showMenuDialog(final TopicItem item, final int position){
        MenuDialog menuDialog = null ;
        String[] data = null ;
        // The role checks are separate ifs rather than an else chain. Because one role value can
        // match only one of them, at most one array is chosen.
        if(mDetail.role == 2) {
            if(item.cuid == getLogindUser().id){
                data = new String[]{item.is_top == 1 ? "取消置顶主题" : "置顶当前主题", item.is_enlighted == 1 ? "取消设为精华主题" : "设为精华主题", "删除当前主题"};
            }else {
                data = new String[]{item.is_top == 1 ? "取消置顶主题" : "置顶当前主题", item.is_enlighted == 1 ? "取消设为精华主题" : "设为精华主题", item.role == 1 ? "取消管理员" : "拉黑该成员", "举报当前主题", "删除当前主题"};
            }
        } if(mDetail.role == 1) {
            if(item.cuid == getLogindUser().id){
                data = new String[]{item.is_top == 1 ? "取消置顶主题" : "置顶当前主题", item.is_enlighted == 1 ? "取消设为精华主题" : "设为精华主题", "删除当前主题"};
            } else if (item.role == 0) {
                data = new String[]{item.is_top == 1 ? "取消置顶主题" : "置顶当前主题", item.is_enlighted == 1 ? "取消设为精华主题" : "设为精华主题", "拉黑该成员", "举报当前主题", "删除当前主题"};
            } else {
                data = new String[]{item.is_top == 1 ? "取消置顶主题" : "置顶当前主题", item.is_enlighted == 1 ? "取消设为精华主题" : "设为精华主题", "举报当前主题"};
            }
        }
        if(mDetail.role == 0){
            if(item.cuid == getLogindUser().id){
                data = new String[]{"删除当前主题"};
            }else {
                data = new String[]{"举报当前主题"};
            }
        }
        // The entry text doubles as the action key in onItemClick, so any label change must also
        // change the matching equals check.
        menuDialog = new MenuDialog(getActivity(), data);
        menuDialog.show();
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String data) {
                // Dispatches on the entry text rather than its index, because the arrays differ in
                // length and order between roles.
                if(data.equals("置顶当前主题")){
                    setTopTopic(item.id, true);
                }
                if(data.equals("取消置顶主题")){
                    setTopTopic(item.id, false);
                }
                if(data.equals("设为精华主题")){
                    setEnlightedTopic(item.id, true);
                }
                if(data.equals("取消设为精华主题")){
                    setEnlightedTopic(item.id, false);
                }
                if(data.equals("删除当前主题")){
                    deleteTopic(item);
                }
                if(data.equals("举报当前主题")){
                    Router.with(getActivity()).toReportTopicActivity(item.id).start();
                }
                if(data.equals("拉黑该成员")){
                    showBlackListDialog(position);
                }
                if(data.equals("取消管理员")){
                    setAdmin(position, false) ;
                }
            }
        });
    }
    /**
     * 置顶主题
     * @param topicId
     * @param isTop
     */
    private void setTopTopic(final String topicId, final boolean isTop){
        // A successful pin or unpin reloads the first page, so the order comes from the server
        // rather than being rearranged locally.
        Api.setTopTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                 connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    toast(isTop ? "置顶成功" : "取消置顶成功");
                    page = 1 ;
                    listTopics();
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, topicId, isTop);
    }

    /**
     * 设为精华主题
     * @param topicId
     * @param isEnlighted
     */
    private void setEnlightedTopic(final String topicId, final boolean isEnlighted){
        // On success the local featured count moves by one and both labels are redrawn. Example: a
        // count of 1 that is unset becomes 0 and shows the bare label. The first page is then
        // reloaded, which matters most while the featured filter is active.
        Api.setEnlightedTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    toast(isEnlighted ? "设置精华成功" : "取消精华成功");
                    if(isEnlighted){
                        mDetail.enlighted_num++ ;
                    }else {
                        mDetail.enlighted_num-- ;
                    }
                    if(mDetail.enlighted_num > 0){
                        tv_jinghua.setText("精华 " + mDetail.enlighted_num);
                        tv_jinghua_1.setText("精华 " + mDetail.enlighted_num);
                    }else{
                        tv_jinghua.setText("精华");
                        tv_jinghua_1.setText("精华");
                    }
                    page = 1;
                    listTopics();
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, topicId, isEnlighted);
    }

    /**
     * 点赞取消点赞
     * @param position
     * @param isLike
     */
    private void likeTopic(final int position, final boolean isLike){
        // Updates the row locally instead of reloading. A like appends an entry for the viewer
        // with their card name from mDetail. An unlike removes the first entry whose cuid matches
        // the viewer. Only that one row is redrawn.
        Api.likeTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    // The loop stops right after the remove, so the list is never changed while
                    // the iteration continues.
                    if(!isLike) {
                        // 取消点赞
                        for(TopicItem.Like like : mList.get(position).like_name_list){
                            if(like.cuid == getUid()){
                                mList.get(position).like_name_list.remove(like) ;
                                break;
                            }
                        }
                    }else{
                        // 点赞成功
                        if(mList.get(position).like_name_list == null){
                            // Topics with no likes may arrive with a null list, so one is created
                            // before the viewer's entry is added.
                            mList.get(position).like_name_list = new ArrayList<>() ;
                        }
                        TopicItem.Like like = new TopicItem.Like();
                        like.cuid = getUid();
                        like.cardname = mDetail.my_cardname ;
                        mList.get(position).like_name_list.add(like) ;
                    }
                    // The flag is set from the request that was sent, not by flipping the old
                    // value, so two fast taps both end in the state the server confirmed last.
                    mList.get(position).is_like = isLike ? 1 : 0 ;
                    mAdapter.updateItem(position, listView);
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, mList.get(position).id, isLike);
    }

    /**
     * 删除主题
     */
    private void deleteTopic(final TopicItem item){
        // A successful delete removes the topic from the local list only; page is left as it is
        // and nothing is reloaded.
        Api.deleteTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    toast("删除成功");
                    mList.remove(item) ;
                    mAdapter.notifyDataSetChanged();
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, item.id);
    }

    /**
     * 收藏主题
     * @param position
     */
    private void collectTopic(final int position, final boolean isCollect){
        // Besides the row flag, this keeps a locally stored collect_total in step, moving it by
        // one on each success.
        Api.collectTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    toast(isCollect ? "收藏成功" : "取消收藏成功");
                    mList.get(position).is_collect = isCollect ? 1 : 0 ;
                    mAdapter.updateItem(position, listView);
                    // The stored total is read, adjusted and written back each time. Example: a
                    // stored 4 plus a collect saves 5.
                    int total = (int) LocalDataUtil.getData(getActivity(), "collect_total", int.class);
                    if(isCollect){
                        total++ ;
                    }else {
                        total-- ;
                    }
                    LocalDataUtil.saveData(getActivity(), "collect_total", total);
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, mList.get(position).id, isCollect);
    }

    /**
     * 设置或取消管理员
     * @param position
     */
    private void setAdmin(final int position, final boolean isAdmin){
        // Only the author's role on this row's item changes locally. Other rows by the same author
        // keep their old role until the list reloads.
        Api.setCircleAdmin(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    toast(isAdmin ? "设置管理员成功" : "取消管理员成功");
                    mList.get(position).role = isAdmin ? 1 : 0 ;
                    mAdapter.updateItem(position, listView);
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, mDetail.id, mList.get(position).cuid, isAdmin);
    }
    /**
     * 设置拉黑或取消拉黑
     * @param position
     * @param isBlackList
     */
    private void setBlackList(final int position, final boolean isBlackList){
        // A success only shows a toast. The list is not reloaded, so the member's topics stay on
        // screen until the next refresh.
        Api.setBlackList(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError() ;
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse.isResult()){
                    toast(isBlackList ? "拉黑成功" : "取消拉黑成功");
                }else {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, mDetail.id, mList.get(position).cuid, isBlackList);
    }

    /**
     * Asks for confirmation first, because blacklisting hides the member's topics from everyone
     * but that member.
     */
    private void showBlackListDialog(final int position){
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setMessage("拉黑后该用户发表的主题将仅对自己可见，是否确定？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                setBlackList(position,true);
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    /**
     * 分享主题
     */
    private void shareTopic(final TopicItem item){
        // Without a stored share template for this key, nothing happens and no dialog appears.
        final ShareOption shareOption = ShareOptionImpl.getOption("lian_app_topic");
        if(shareOption == null){
            return ;
        }
        // The activity is captured on the main thread so the background thread can post back to it
        // even if the fragment is later detached.
        final Activity activity = getActivity();
        // The share content is built off the main thread because the thumbnail is fetched from the
        // circle logo URL at width 200. The dialog is then shown on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Topics without text get a picture-count title. Example: no content and 3 images
                // give "「图片」3张".
                String title = TextUtils.isEmpty(item.content) ? String.format("「图片」%d张", item.images.size()) : item.content;
                // Fills the template's two placeholders with the circle name and the author's card
                // name.
                String description = shareOption.content.replace("%圈子名称%", mDetail.name).replace("%主题用户名片%", item.cardname);
                final ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                content.title = title;
                content.url = item.url ;
                content.description = description;
                content.transaction = "share_app";
                content.thumbImage = BitmapUtil.bitmapFromURL(mDetail.logo + "?x-oss-process=image/resize,w_200");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch may finish after the fragment has gone, so the dialog is only
                        // shown while the fragment is still added.
                        if(!isAdded()){
                            return ;
                        }
                        ShareDialog dialog = new ShareDialog(getActivity());
                        dialog.setContent(content);
                        dialog.show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_homepage;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in bindListener; the receiver must be unregistered before
        // the activity it was registered on goes away.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
