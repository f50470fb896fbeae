/*
 * Shows the cart as two tabs filled from a single Api.listCart call: getList goes to
 * NormalCartFragment and getExpireList to ExpireCartFragment. The cart loads in bindData and again
 * on each resume once viewPager is set. An empty message appears only when both lists are empty.
 * Activity results are forwarded to the normal-cart fragment.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CartResp;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
@RouterAct
public class CartActivity extends BaseFragmentActivity{

    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager viewPager;
    private NormalCartFragment normalCartFragment;
    private ExpireCartFragment expireCartFragment;
    @RouterValue(key = "source")
    private int source = 0;    //为 0 时点击去注册会打开域名注册页

    @Override
    protected void findViews() {
        initTitleBar("购物车",true);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        viewPager = getViewById(R.id.viewPager);
        normalCartFragment = NormalCartFragment.newInstance();
        expireCartFragment = ExpireCartFragment.newInstance();
        List fragmentList = new ArrayList<>();
        fragmentList.add(normalCartFragment);
        fragmentList.add(expireCartFragment);
        // Tab titles are in the same order as fragmentList, so the first tab holds the normal-cart
        // fragment.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragmentList,new ArrayList<String>(){
            {
                add("可注册");
                add("不可注册");
            }
        }));
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    protected void bindData() {
        listCart(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips loading until findViews has set up the pager, so the fragments
        // exist before setData is called.
        if (viewPager != null){
            listCart(false);
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_go_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other source only closes the cart and returns to the caller.
                if (source == 0){
                    Router.with(CartActivity.this).toDomainRegisterActivity().start();
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the normal-cart fragment, whatever its request code.
        if (normalCartFragment != null){
            normalCartFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 获取购物车列表
     */
    private void listCart(boolean isShowDialog){
        // Both callers shown pass false, so loading runs without a progress dialog, though both
        // callbacks still call the dismiss.
        if (isShowDialog){
            showProgressDialog("正在获取数据...");
        }
        Api.listCart(new ResponListener<Response<CartResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<CartResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    // Shows the empty view only when both the normal and expire lists are empty.
                    findViewById(R.id.ll_none).setVisibility(response.getData().getList().size()==0 && response.getData().getExpireList().size()==0?View.VISIBLE:View.GONE);
                    normalCartFragment.setData(response.getData().getList());
                    expireCartFragment.setData(response.getData().getExpireList());
                }else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_cart;
    }
}
