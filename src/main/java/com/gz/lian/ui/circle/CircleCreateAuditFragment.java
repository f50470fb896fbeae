/*
 * Shows a circle whose creation is still under platform review, with its background, logo, name,
 * domain and, for members, the user's avatar. The circle detail is passed in through the arguments
 * by newInstance and read in onCreate. Unlike the sibling screens it makes no network request and
 * sets no listeners, so it only ever shows the detail it was created with.
 */
package com.gz.lian.ui.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.mode.CircleDetail;
import com.gz.router.annotation.RouterAct;

/**
 * 圈子创建审核中
 */

@RouterAct
public class CircleCreateAuditFragment extends BaseFragment {
    private View v_status_bar;
    private ImageView iv_bg;
    private ImageView iv_logo;
    private TextView tv_circle_name;
    private TextView tv_domain;
    private ImageView iv_avatar;
    private CircleDetail mDetail;


    public static CircleCreateAuditFragment newInstance(CircleDetail detail) {
        CircleCreateAuditFragment fragment = new CircleCreateAuditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance writes. bindData dereferences mDetail without a
        // null check.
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
        // Sets the spacer to the status bar height after each layout so the header clears the
        // system bar. The listener stays attached.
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
     * Nothing is refreshed on resume, so this screen does not notice when the review finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindData() {
        if (mDetail.bgimg != null) {
            // The query suffix asks the image host for a copy resized to width 300. When bgimg is
            // null the view keeps its layout default.
            Glide.with(getActivity()).load(mDetail.bgimg + "?x-oss-process=image/resize,w_300").placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
        }
        Glide.with(getActivity()).load(mDetail.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        // Only is_joined 1 counts as a member. Any other value hides the avatar and the stroke
        // frame drawn around it.
        if (mDetail.is_joined == 1) {
            Glide.with(getActivity()).load(getLogindUser().avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
        } else {
            getViewById(R.id.iv_avatar_stoke).setVisibility(View.GONE);
            iv_avatar.setVisibility(View.GONE);
        }
        tv_circle_name.setText(mDetail.name);
        tv_domain.setText(mDetail.domain);
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_circle_create_audit;
    }


}
