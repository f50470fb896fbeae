/*
 * Shows the introduction page of a circle the user has not joined: a header with the circle's
 * images, name, fee, rule link and a small member grid, a preview list of recent topics, and a
 * bottom join button. The button's label, price and enabled state follow the circle's charge type,
 * apply permission and apply status. The circle detail arrives through newInstance arguments, is
 * read in onCreate and is shared by every method through mDetail. bindData fills the page from it,
 * or opens CircleHomePageFragment at once when the user is already a member. Joining goes through
 * the pay screen, whose result returns in onActivityResult, or through join for free circles; both
 * either mark the application as under review or open the home page with an updated detail.
 */
package com.gz.lian.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.Config;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CircleImageAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.mode.TopicItem;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.PayResponse;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the share callback interface so that onComplete and onWeiboException at the end
 * report the outcome of a share.
 */
@RouterAct
public class CircleIntroFragment extends BaseFragment implements RequestListener {

    /**
     * Replaced wholesale when getCircleDetail succeeds and changed in place after a successful
     * join, so the detail handed to CircleHomePageFragment carries the new apply status, member
     * and card name.
     */
    private CircleDetail mDetail; //圈子详细信息
    private RefreshLayout refreshLayout; //刷新控件
    private ListView listView;
    private GridView gv_member;
    private ImageView iv_bg, iv_logo; //背景，logo
    private TextView tv_create_time, tv_desc, tv_circle_name, tv_domain, tv_rule, tv_user_count, tv_join_price, tv_join;
    private TextView  tv_charge_type, tv_preview; //收费类型，动态预览
    private View  ll_fufei, ll_join, v_status_bar; //缴费布局，加入按钮，状态栏占位
    private Adapter mAdapter;
    /**
     * Reassigned to each response list by listTopics rather than filled in place; Adapter reads it
     * through this field, so notifyDataSetChanged sees the new list.
     */
    private List<TopicItem> mList = new ArrayList<>();

    /**
     * The fragment must be built here, because onCreate reads the detail back from these arguments
     * under the same "detail" key.
     */
    public static CircleIntroFragment newInstance(CircleDetail detail) {
        CircleIntroFragment fragment = new CircleIntroFragment();

        Bundle args = new Bundle();
        args.putSerializable("detail" , detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDetail = (CircleDetail) getArguments().getSerializable("detail");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_intro;
    }

    @Override
    protected void findViews() {
        initTitleBar("", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        v_status_bar = getViewById(R.id.v_status_bar);
        tv_join_price = getViewById(R.id.tv_join_price);
        tv_join = getViewById(R.id.tv_join);
        ll_join = getViewById(R.id.ll_join);

        refreshLayout.setLoadAll(true);


        //头部
        View headView = getActivity().getLayoutInflater().inflate(R.layout.header_circle_intro, null);

        iv_bg = (ImageView) headView.findViewById(R.id.iv_bg);
        iv_logo = (ImageView) headView.findViewById(R.id.iv_logo);
        tv_create_time = (TextView) headView.findViewById(R.id.tv_create_time);
        tv_desc = (TextView) headView.findViewById(R.id.tv_desc);
        tv_circle_name = (TextView) headView.findViewById(R.id.tv_circle_name);
        tv_domain = (TextView) headView.findViewById(R.id.tv_domain);
        tv_rule = (TextView) headView.findViewById(R.id.tv_rule);
        gv_member = (GridView) headView.findViewById(R.id.gv_member);
        tv_user_count = (TextView) headView.findViewById(R.id.tv_user_count);
        ll_fufei = headView.findViewById(R.id.ll_fufei);
        tv_charge_type = (TextView) headView.findViewById(R.id.tv_charge_type);
        tv_preview = (TextView) headView.findViewById(R.id.tv_preview);
        // The header holds the circle info, member grid and rule text, so those views scroll
        // together with the topic rows below them.
        listView.addHeaderView(headView);

        //底部
        View footView = getActivity().getLayoutInflater().inflate(R.layout.footer_circle_intro, null);
        listView.addFooterView(footView);


        // Sets the placeholder to the status bar height on every layout pass; the cast requires
        // v_status_bar's parent to be a LinearLayout.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void bindData() {

        // Members skip this page: the home page opens with the same detail and the method returns
        // before any header view is filled, mAdapter is created or topics are requested.
        if (mDetail.is_joined == 1) { //已加入
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail" , mDetail);
            startFragment(CircleHomePageFragment.class, bundle);
            return;
        }

        //背景
        if (mDetail.bgimg != null) {
            // The appended query asks the image host for a copy resized to width 300 instead of
            // the full-size background.
            Glide.with(getActivity()).load(mDetail.bgimg + "?x-oss-process=image/resize,w_300").placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
        }
        //logo
        Glide.with(getActivity()).load(mDetail.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        //圈子名
        tv_circle_name.setText(mDetail.name);
        //域名
        tv_domain.setText(mDetail.domain);
        //圈子描述
        tv_desc.setText(mDetail.desc);
        //加入价格
        tv_join_price.setText("￥"+Utils.decimalFormat(mDetail.charge, ",##0.00"));
        //圈子人数
        tv_user_count.setText("共"+mDetail.user_count+"人");

        //圈主名片与创建时间
        tv_create_time.setText(mDetail.cardname + "  创建于" + Utils.timeFormat(mDetail.create_time, "yyyy/MM/dd HH:mm"));

        //收费类型
        switch (mDetail.charge_type) {
            // Only three charge types are handled; for any other value the join label and price
            // visibility stay as the layout or an earlier bind left them.
            case 0: //免费
                tv_join.setText("免费加入圈子");
                tv_join_price.setVisibility(View.GONE);
                break;
            case 1: //有效期
                tv_charge_type.setText("1年");
                tv_join.setText("加入圈子");
                tv_join_price.setVisibility(View.VISIBLE);
                break;
            case 2: //永久
                tv_charge_type.setText("永久");
                tv_join.setText("加入圈子");
                tv_join_price.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after the switch, so a circle closed to applications overrides the join label and
        // hides the price whatever the charge type.
        if (mDetail.apply_permission == 2) { //不可以申请
            ll_join.setEnabled(false);
            tv_join.setText("当前圈子不可加入");
            tv_join_price.setVisibility(View.GONE);
            ll_join.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
        }

        //正在申请
        if (mDetail.apply_status == 0) {
            // Checked last, so a pending application wins over both earlier texts; for example
            // charge_type 1 with apply_status 0 ends showing the review message with no price.
            ll_join.setEnabled(false);
            tv_join.setText("审核中，请耐心等待");
            tv_join_price.setVisibility(View.GONE);
            ll_join.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
        }

        // The fee row appears for every non-zero charge type, matching the two paid cases above.
        ll_fufei.setVisibility(mDetail.charge_type != 0 ? View.VISIBLE : View.GONE);


        // Must exist before listTopics below, whose response calls notifyDataSetChanged on it.
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        //成员
        gv_member.setAdapter(new MemberAdapter());

        //圈子规则
        ClickableSpan clickableSpan= new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Router.with(getActivity()).toWebActivity(Config.TERMS_URL).start();
            }

            // Draws the link in the blue text colour with no underline or shadow instead of the
            // default link style.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor (getResources().getColor(R.color.color_text_blue));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Links part of the rule text from the layout to the terms page: the span starts nine
        // characters from the end and stops before the last one, so a 20-character text links
        // indices 11 through 18. The rule text must therefore be at least nine characters long.
        String text = tv_rule.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(clickableSpan, text.length()-9, text.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_rule.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tv_rule.setMovementMethod(LinkMovementMethod.getInstance());

        listTopics();
    }

    @Override
    protected void onLoginChange(boolean isLoginSuccess) {
        super.onLoginChange(isLoginSuccess);

        // Joined state and apply status depend on the user, so the detail is fetched again; its
        // success path reruns bindData, which redirects to the home page if the user is already a
        // member.
        if (isLoginSuccess) {
            getCircleDetail();
        }
    }

    @Override
    protected void bindListener() {
        // Pull-to-refresh and load-more both send the same request with the same arguments, and
        // its response replaces the list, so load-more does not add rows.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                listTopics();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listTopics();
            }
        });

        getViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The share button does nothing until a detail is present.
                if (mDetail == null) {
                    return;
                }

                showShareDialog();
            }
        });

        //加入圈子
        ll_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: login, then real-name status, then charge type; only a
                // logged-in user with realNameStatus 1 reaches payment or the free join.
                if (!isLogined()) {
                    Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_HOME).start();
                    return;
                }

                // realNameStatus 0 means verification is pending and gets a notice; every value
                // other than 0 and 1 is treated as unverified.
                if (getLogindUser().realNameStatus == 0) { //认证中
                    showAuditDialog();
                    return;
                } else if (getLogindUser().realNameStatus != 1) { //没有进行实名认证
                    showRealNameDialog();
                    return;
                } else if (mDetail.charge_type != 0) {//付费
                    // Opens payment with the circle's fee and id and a flag telling it whether
                    // admins must approve; request code 111 is what onActivityResult matches on
                    // return.
                    Router.with(getActivity()).toPayForCircleActivity(mDetail.charge, mDetail.id, true, mDetail.apply_permission == 1)
                            .requestCode(111).start();
                    return;
                } else { //免费加入
                    // Free circles join directly with no card name.
                    join(null);
                }
            }
        });

        //举报圈子
        getViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(getActivity()).toReportCircleActivity(mDetail.id).start();
            }
        });
    }

    private void showShareDialog() {
        // Share text comes from a stored option; with no option stored the share button has no
        // effect.
        final ShareOption option = ShareOptionImpl.getOption("lian_app_zone");
        if (option == null) {
            return;
        }

        // The work runs off the main thread because the thumbnail is loaded from a URL; the dialog
        // is then posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = option.title;
                String content = option.content;
                // Fills the two placeholders in both title and body with the circle name and the
                // owner's card name.
                title = title.replace("%圈子名称%", mDetail.name).replace("%圈主名片%", mDetail.cardname);
                content = content.replace("%圈子名称%", mDetail.name).replace("%圈主名片%", mDetail.cardname);

                final ShareDialog.ShareContent sc = new ShareDialog.ShareContent();
                sc.title = title;
                sc.description = content;
                sc.url = mDetail.url;
                sc.transaction = "share_app";
                // The thumbnail is the logo resized to width 200 through the same image query as
                // the background.
                sc.thumbImage = BitmapUtil.bitmapFromURL(mDetail.logo + "?x-oss-process=image/resize,w_200");

                // The activity is looked up only after the download, since the fragment may have
                // been detached meanwhile; a null or finishing activity drops the dialog without
                // notice.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        final ShareDialog dialog = new ShareDialog(activity);
                        dialog.setContent(sc);
                        dialog.show();
                    }
                });
            }
        }).start();
    }

    private void showAuditDialog() {
        // Shown while realNameStatus is 0; it offers only a confirm button and registers no click
        // listener.
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setMessage("您的实名认证正在审核\n审核通过后才可加入圈子");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setMessage("为了您的账户安全,\n请先进行实名认证！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去实名认证");
        dialog.show();
        // The positive button leads to the real-name verification screen; cancel has no action of
        // its own.
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                Router.with(getActivity()).toRealNameActivity()
                        .start();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a successful return from the payment screen opened with request code 111;
        // a cancelled payment leaves the page unchanged.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) { // 支付完成

            // Same outcome as a successful free join in join: either the button is locked in
            // review state, or the user joins the member preview and the home page opens.
            if (mDetail.apply_permission == 1) { //加入需要审核
                mDetail.apply_status = 1;

                ll_join.setEnabled(false);
                toast("申请已发送，等待管理员审核");
                tv_join.setText("审核中，请耐心等待");
                tv_join_price.setVisibility(View.GONE);
                ll_join.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
            } else {
                toast("加入成功");
                // The user is added to the preview only while it holds fewer than four members,
                // the number of avatar cells MemberAdapter fills before its more cell.
                if (mDetail.zone_users.size() < 4) {
                    CircleDetail.ZoneUser user = new CircleDetail.ZoneUser();
                    user.avatar = getLogindUser().avatar;
                    user.role = 0;
                    user.nickname = getLogindUser().nickname;
                    user.zone_id = mDetail.id;
                    mDetail.zone_users.add(user);
                }

                mDetail.my_cardname = getLogindUser().nickname;

                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", mDetail);
                startFragment(CircleHomePageFragment.class, bundle);
            }
        }
    }

    //获取圈子信息
    private void getCircleDetail() {
        // Reloads by the current id; on success mDetail is replaced and bindData reruns,
        // rebuilding the header views, both adapters and the topic list.
        Api.getCircleDetail(new ResponListener<Response<CircleDetail>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<CircleDetail> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    mDetail = response.getData();
                    bindData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id);
    }

    //加入圈子
    private void join(String cardName) {
        showProgressDialog("正在加入...");
        // Sends the join request for this circle with the given card name, which the click handler
        // passes as null, and a final argument fixed at -1.
        Api.joinCircle(new ResponListener<PayResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(PayResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // apply_permission 1 means admins review requests, so the local state switches
                    // to pending (apply_status 1) and the button is locked; otherwise the user
                    // counts as a member at once.
                    if (mDetail.apply_permission == 1) { //加入需要审核
                        mDetail.apply_status = 1;
                        toast("申请已发送，等待管理员审核");
                        ll_join.setEnabled(false);
                        tv_join.setText("审核中，请耐心等待");
                        tv_join_price.setVisibility(View.GONE);
                        ll_join.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
                    } else { //加入不需要审核
                        toast("加入成功");

                        if (mDetail.zone_users.size() < 4) {
                            CircleDetail.ZoneUser user = new CircleDetail.ZoneUser();
                            user.avatar = getLogindUser().avatar;
                            user.role = 0;
                            user.nickname = getLogindUser().nickname;
                            user.zone_id = mDetail.id;
                            mDetail.zone_users.add(user);
                        }
                        // The home page gets the user's nickname as the new member's card name.
                        mDetail.my_cardname = getLogindUser().nickname;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("detail", mDetail);
                        startFragment(CircleHomePageFragment.class, bundle);
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id, cardName, -1);
    }

    /**
     * Builds topic preview rows from mList by index, inflating a new row view on each call.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int index, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_circle_intro, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int index, View view) {
            ImageView iv_avatar = getViewById(view, R.id.iv_avatar);
            TextView tv_nickname = getViewById(view, R.id.tv_nickname);
            TextView tv_time = getViewById(view, R.id.tv_time);
            TextView tv_content = getViewById(view, R.id.tv_content);
            GridView gv_image = getViewById(view, R.id.gv_images);

            // A row's image grid gets an adapter only when its topic has images.
            if (mList.get(index).images != null) {
                gv_image.setAdapter(new CircleImageAdapter(getActivity(), mList.get(index).images));
            }

            Glide.with(getActivity()).load(mList.get(index).avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
            tv_nickname.setText(mList.get(index).cardname);
            tv_content.setText(mList.get(index).content);
            tv_time.setText(Utils.topicTimeFormat(mList.get(index).create_time));
        }
    }

    /**
     * Fills the header's member grid from mDetail, adding a more cell when the circle is larger
     * than the preview.
     */
    private class MemberAdapter extends CommonAdapter {

        @Override
        public View getContentView(int index, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_circle_member, null);
        }

        @Override
        public int getDataCount() {
            // When user_count exceeds four the grid shows five cells, four avatars then the more
            // cell; user_count 12 gives 5 cells, while user_count 3 gives as many cells as
            // zone_users holds. The first case needs zone_users to hold at least four entries.
            return mDetail.user_count > 4 ? 5 : mDetail.zone_users.size();
        }

        @Override
        public void bindData(int index, View view) {
            ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);

            // 成员较多时最后一格显示“更多”
            if (mDetail.user_count > 4 && index == 4) {
                iv_avatar.setImageResource(R.drawable.quanzi_quanneichengyuan_more);
            } else {
                Glide.with(getActivity()).load(mDetail.zone_users.get(index).avatar)
                        .placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
            }

        }
    }

    /**
     * Counts each successful share in the counter kept on LApplication.
     */
    @Override
    public void onComplete(String s) {
        toast("分享成功");
        ((LApplication)getActivity().getApplication()).shareTotal++;
    }

    @Override
    public void onWeiboException(WeiboException e) {
        toast("分享失败");
    }

    //动态列表
    private void listTopics() {
        // Requests topic previews for this circle with fixed paging arguments; both outcomes stop
        // the refresh and load-more indicators first so neither stays visible.
        Api.listCircleTopics(new ResponListener<ListResponse<TopicItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<TopicItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    // Replaces the list rather than appending; an empty result hides the preview
                    // title, divider and footer text.
                    mList = response.getData().getList();
                    mAdapter.notifyDataSetChanged();

                    tv_preview.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                    getViewById(R.id.v_preview).setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                    getViewById(R.id.tv_footer).setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);

                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id, 0, 1, 5);
    }
}
