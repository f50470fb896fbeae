/*
 * Shows a banned circle, with content that depends on the viewer's role and appeal state.
 * newInstance stores the circle detail in the arguments and onCreate reads it back into mDetail.
 * Each onResume fetches fresh detail from the server, replaces mDetail and re-runs bindData.
 * Administrators get the ban reason and an appeal button that opens the appeal screen. Other
 * members get a fixed notice.
 */
package com.gz.lian.ui.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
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
import com.gz.volley.response.Response;

/**
 * 圈子封禁
 */

@RouterAct
public class CircleClosureFragment extends BaseFragment {
    private View v_status_bar;
    private ImageView iv_bg;
    private ImageView iv_logo;
    private TextView tv_circle_name;
    private TextView tv_domain;
    private TextView tv_reason;
    private ImageView iv_avatar;
    private CircleDetail mDetail;
    private TextView tv_apply;
    private TextView tv_explain;
    private TextView tv_desc;


    /**
     * The "detail" key must match the one read in onCreate. The detail must be Serializable to
     * survive the Bundle.
     */
    public static CircleClosureFragment newInstance(CircleDetail detail) {
        CircleClosureFragment fragment = new CircleClosureFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDetail is assumed non-null from here on, because bindData, the click handler and
        // getCircleDetail all dereference it.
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
        // Resizes the spacer to the status bar height on every layout pass, so the header content
        // starts below the system bar. The listener is never removed.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                layoutParams.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Refetches on every resume, so changes made elsewhere appear when the user comes back, for
     * example after submitting an appeal.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mDetail!=null){
            getCircleDetail();
        }
    }

    @Override
    protected void bindData() {
        if (mDetail.bgimg != null) {
            // The query suffix requests a copy resized to width 300 from the image host. A null
            // bgimg leaves the placeholder-free view untouched.
            Glide.with(getActivity()).load(mDetail.bgimg + "?x-oss-process=image/resize,w_300").placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
        }
        Glide.with(getActivity()).load(mDetail.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        // is_joined 1 shows the logged-in user's avatar. Any other value hides both the avatar and
        // its stroke frame.
        if (mDetail.is_joined == 1) {
            Glide.with(getActivity()).load(getLogindUser().avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
        } else {
            getViewById(R.id.iv_avatar_stoke).setVisibility(View.GONE);
            iv_avatar.setVisibility(View.GONE);
        }
        // The apply button is shown only for role 2. The appeal branch below may hide it again, so
        // this line must come first.
        tv_apply.setVisibility(mDetail.role == 2 ? View.VISIBLE : View.GONE);
        tv_circle_name.setText(mDetail.name);
        tv_domain.setText(mDetail.domain);
        //2管理员
        if(mDetail.role == 2){
            tv_explain.setText("链圈封禁说明");
            // Example: role 2 with had_appeal 1 shows "still banned" and "appeal submitted", and
            // hides both the apply button and the reason. With had_appeal 0 the server's
            // closure_reason is shown instead.
            if(mDetail.had_appeal == 1){
                tv_explain.setText("链圈仍处于封禁状态");
                tv_desc.setText("申诉已提交，请等待平台的审核通知");
                tv_apply.setVisibility(View.GONE);
                tv_reason.setVisibility(View.GONE);
            }else{
                tv_desc.setText(mDetail.closure_reason);
            }
        }else{
            // Any role other than 2 gets a fixed, centred notice telling the user to contact
            // support, and the reason row is hidden.
            tv_explain.setText("当前链圈已被封禁");
            tv_desc.setText("当前链圈内容涉嫌违规，平台已进行封禁操作。\n如有其他问题，请垂询客服");
            tv_desc.setGravity(Gravity.CENTER);
            tv_reason.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListener() {
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toAppealActivity(mDetail.id).start();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_circle_closure;
    }

    /**
     * Results land on the main thread. The callbacks dismiss any progress dialog, and a network
     * error shows the shared connection-error handling.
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
                // If the fragment was detached while the request was in flight, the result is
                // dropped, because bindData needs the activity for Glide and view lookups.
                if (getActivity() == null) {
                    return;
                }
                if (response.isResult()) {
                    // On success the server copy replaces mDetail, so later clicks use the
                    // refreshed id and role.
                    mDetail = response.getData();
                    bindData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id);
    }
}
