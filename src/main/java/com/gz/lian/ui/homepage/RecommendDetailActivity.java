/*
 * Shows one recommended domain, looked up by the routed "id", and lets a logged-in user open its
 * sale page. BaseActivity drives the hooks: findViews binds the widgets, bindData starts the
 * request, and bindListener wires the buy button. The response callback fills the views and stores
 * the result in mDetail. The buy handler later reads mDetail to choose which sale screen to open.
 */
package com.gz.lian.ui.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.RecommondDetail;
import com.gz.lian.network.Api;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class RecommendDetailActivity extends BaseActivity {

    /**
     * Injected by the router under the key "id" and passed to Api.reconmendDetail as the lookup
     * key.
     */
    @RouterValue(key = "id")
    private String id;

    private TextView tv_buy;
    private TextView tv_desc;
    private TextView tv_domain;
    private TextView tv_visits;
    private ImageView iv_logo;
    private ImageView iv_site;

    /**
     * Assigned only in a successful response callback, so it stays null until the server reports
     * success.
     */
    private RecommondDetail mDetail;

    @Override
    protected int getContentView() {
        return R.layout.activity_recommend_detail;
    }

    @Override
    protected void findViews() {
        initTitleBar("域名项目详情", true);
        iv_logo = getViewById(R.id.iv_logo);
        tv_domain = getViewById(R.id.tv_domain);
        iv_site = getViewById(R.id.iv_site);
        tv_desc = getViewById(R.id.tv_desc);
        tv_visits = getViewById(R.id.tv_visits);
        tv_buy = getViewById(R.id.tv_buy);
    }

    @Override
    protected void bindData() {
        getDetail();
    }

    @Override
    protected void bindListener() {
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //0：固定价格 1：竞价
                if (!isLogined()){
                    Router.with(RecommendDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                    return;
                }
                // The two checks are independent, so a saleType other than 0 or 1 opens nothing;
                // both targets receive sale_id.
                if (mDetail.saleType == 0){
                    Router.with(RecommendDetailActivity.this).toFixedPriceDetailActivity(mDetail.sale_id).start();
                }
                if (mDetail.saleType == 1){
                    Router.with(RecommendDetailActivity.this).toAuctionDetailActivity(mDetail.sale_id).start();
                }
            }
        });
    }

    private void getDetail(){
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        showProgressDialog("正在获取数据...");
        Api.reconmendDetail(new ResponListener<Response<RecommondDetail>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<RecommondDetail> detailResponse) {
                dimissProgressDialog();
                // A false isResult means the server answered but reported failure; its errmsg is
                // toasted and the views keep their layout defaults.
                if (detailResponse.isResult()){
                    mDetail = detailResponse.getData();
                    Glide.with(RecommendDetailActivity.this)
                            .load(detailResponse.getData().logo)
                            .placeholder(R.drawable.default_image)
                            .dontAnimate()
                            .into(iv_logo);
                    tv_domain.setText(detailResponse.getData().domain);
                    // Only site == 1 shows the site icon; any other value hides it.
                    iv_site.setVisibility(detailResponse.getData().site == 1?View.VISIBLE:View.GONE);
                    tv_desc.setText("域名简介："+detailResponse.getData().desc);
                    tv_visits.setText("访问量：" + detailResponse.getData().visits);
                    // The buy button appears only when onSale is 1, so the click handler can only
                    // be reached for listed items after a successful load.
                    tv_buy.setVisibility(detailResponse.getData().onSale == 1?View.VISIBLE:View.GONE);
                } else {
                    toast(detailResponse.getErrmsg());
                }
            }
        },id);
    }

}
