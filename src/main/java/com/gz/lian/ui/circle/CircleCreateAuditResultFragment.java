/*
 * Shows the outcome of a circle-creation review and moves the user on from it. The fragment is
 * built from a circle detail in its arguments, then refetches that detail on every resume and
 * after returning from the editor. bindData chooses the state from zone_status: 2 means rejected
 * and offers re-editing, 3 means approved and offers opening the circle, and 0 means already open,
 * so it jumps straight to the circle detail. The single action button runs a different operation
 * for each status. A successful open also leads to the detail screen and closes the host activity.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.network.Api;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

/**
 * 圈子创建结果
 */

@RouterAct
public class CircleCreateAuditResultFragment extends BaseFragment {
    private View v_status_bar;
    private ImageView iv_bg;
    private ImageView iv_logo;
    private TextView tv_circle_name;
    private TextView tv_domain;
    private ImageView iv_avatar;
    /**
     * Each successful fetch replaces this field. The button handler reads its zone_status at click
     * time, so the action always follows the latest server state.
     */
    private CircleDetail mDetail;
    private TextView tv_apply;
    private TextView tv_explain;
    private TextView tv_desc;
    private View ll_desc;
    private TextView tv_reason;


    public static CircleCreateAuditResultFragment newInstance(CircleDetail detail) {
        CircleCreateAuditResultFragment fragment = new CircleCreateAuditResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetail = (CircleDetail) getArguments().getSerializable("detail");
    }

    @Override
    protected void findViews() {
        initTitleBar("", true);
        v_status_bar = getViewById(R.id.v_status_bar);
        iv_bg = getViewById(R.id.iv_bg);
        iv_logo = getViewById(R.id.iv_logo);
        tv_circle_name = getViewById(R.id.tv_circle_name);
        tv_domain = getViewById(R.id.tv_domain);
        iv_avatar = getViewById(R.id.iv_avatar);
        tv_apply = getViewById(R.id.tv_apply);
        tv_explain = getViewById(R.id.tv_explain);
        tv_reason = getViewById(R.id.tv_reason);
        tv_desc = getViewById(R.id.tv_desc);
        ll_desc = getViewById(R.id.ll_desc);
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                layoutParams.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume so a review decision made while the user was away is picked up.
        if (mDetail != null) {
            getCircleDetail();
        }
    }

    @Override
    protected void bindData() {
        if (mDetail.bgimg != null) {
            // The query suffix requests a copy resized to width 300. A null bgimg leaves the
            // background unset.
            Glide.with(getActivity()).load(mDetail.bgimg + "?x-oss-process=image/resize,w_300").placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
        }
        Glide.with(getActivity()).load(mDetail.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        if (mDetail.is_joined == 1) {
            Glide.with(getActivity()).load(getLogindUser().avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
        } else {
            getViewById(R.id.iv_avatar_stoke).setVisibility(View.GONE);
            iv_avatar.setVisibility(View.GONE);
        }
        tv_circle_name.setText(mDetail.name);
        tv_domain.setText(mDetail.domain);
        //2 审核失败 3 审核成功
        if(mDetail.zone_status == 2){
            // Rejected: the button turns into a re-edit action and the reviewer's remark is shown
            // in the description block.
            tv_apply.setText("重新编辑创建");
            tv_explain.setText("平台审核失败");
            tv_desc.setText(mDetail.remark);
            ll_desc.setVisibility(View.VISIBLE);
        }
        if(mDetail.zone_status == 3){
            // Approved: the button turns into an open action and the description block is hidden.
            tv_apply.setText("点击开放圈子功能");
            tv_explain.setText("平台审核成功，圈子可正式开放");
            ll_desc.setVisibility(View.GONE);
        }

        //已开放，进入圈子详情
        if (mDetail.zone_status == 0) {
            // Status 0 means the circle is already open. Example: a refetch after a successful
            // edit returns 0, so this opens the detail screen and finishes the host activity. Any
            // status other than 0, 2 or 3 only binds the header.
            Router.with(getActivity()).toCircleDetailActivity(mDetail.id).start();
            getActivity().finish();
        }
    }

    @Override
    protected void bindListener() {
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //失败，重新编辑
                if(mDetail.zone_status == 2){
                    // Request code 201 marks the editor launch. The result handler below does not
                    // check the code.
                    Router.with(getActivity()).toEditCircleActivity(mDetail.id).requestCode(201).start();
                }
                //成功，开放圈子
                if(mDetail.zone_status == 3){
                    // Opening is offered only for status 3. For any other status the click does
                    // nothing.
                    openCircle();
                }
            }
        });
    }

    /**
     * Every result triggers a refetch, whatever its request or result code, so the page shows the
     * post-edit status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从编辑圈子页面返回
        getCircleDetail();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_circle_create_audit_result;
    }

    //开放圈子
    private void openCircle() {
        // The progress dialog shown here is dismissed in both callbacks.
        showProgressDialog("正在开放...");
        Api.openCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                // A successful open leaves this screen for good: the detail screen is started and
                // the host activity is finished. On failure the server's error message is shown
                // and the status stays unchanged.
                if (response.isResult()) {
                    Router.with(getActivity()).toCircleDetailActivity(mDetail.id).start();
                    getActivity().finish();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id);
    }

    /**
     * Uses the current mDetail id. The result either replaces mDetail and rebinds, which may
     * navigate away when the status is 0, or shows the server's error message.
     */
    private void getCircleDetail() {
        Api.getCircleDetail(new ResponListener<Response<CircleDetail>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<CircleDetail> response) {
                dimissProgressDialog();
                // Stops if the fragment is detached, because bindData and navigation both need the
                // activity.
                if (getActivity() == null) {
                    return;
                }
                if (response.isResult()) {
                    mDetail = response.getData();
                    bindData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id);
    }
}
