/*
 * Shows one delegated purchase order, fetched by the id passed through the router. A header
 * describes the order, and a list shows the domains bought for it. getDetail fills mDelegate and
 * mList from a single response. setDetailData renders the header from mDelegate and runs again
 * after an early-termination request succeeds. The status field decides which of the terminate
 * button, the ended marker and the finished area are visible.
 */
package com.gz.lian.ui.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.mode.Delegate;
import com.gz.lian.mode.DelegateDomain;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.DelegateDetailResp;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class DelegateDetailActivity extends BaseActivity {

    /**
     * Injected by the router from the "id" key and used by both the detail request and the
     * termination request.
     */
    @RouterValue(key = "id")
    private long id;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    private List<DelegateDomain> mList = new ArrayList<>();
    private TextView tv_total, tv_category, tv_time, tv_price, tv_broke, tv_end;
    private ImageView iv_logo;
    private LinearLayout ll_finish;
    /**
     * Null until the detail request succeeds. The header rendering and the termination flow both
     * read it.
     */
    private Delegate mDelegate;

    @Override
    protected void findViews() {
        initTitleBar("委托买入详情", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        // The order summary views live in this header, which scrolls together with the
        // bought-domain rows.
        View header = getLayoutInflater().inflate(R.layout.header_delegate_detail, null);
        listView.addHeaderView(header);
        tv_total = getViewById(R.id.tv_total);
        tv_category = getViewById(R.id.tv_category);
        tv_time = getViewById(R.id.tv_time);
        tv_price = getViewById(R.id.tv_price);
        tv_broke = getViewById(R.id.tv_broke);
        tv_end = getViewById(R.id.tv_end);
        iv_logo = getViewById(R.id.iv_logo);
        ll_finish = getViewById(R.id.ll_finish);

        // Pull-to-refresh is off, so the data is loaded once from bindData.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        getDetail();
    }

    @Override
    protected void bindListener() {

        tv_broke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBrokeDialog();
            }
        });
    }

    private void showBrokeDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否提前结束该委托买入？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                broke();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    private void broke() {
        showProgressDialog("正在终止...");
        Api.brokeDelegate(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // Sets the status to 2 locally instead of reloading, so the header switches to
                    // the ended state without another request.
                    mDelegate.status = 2;
                    setDetailData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    private void getDetail() {
        showProgressDialog("正在获取数据...");
        Api.getDelegateDetail(new ResponListener<Response<DelegateDetailResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<DelegateDetailResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    mDelegate = response.getData().detail;
                    setDetailData();
                    // Replaces the list reference rather than filling the old list. This works
                    // because the adapter reads mList directly on every call.
                    mList = response.getData().list;
                    mAdapter.notifyDataSetChanged();
                    // Marks the list as fully loaded, since one response carries all its rows.
                    refreshLayout.setLoadAll(true);
                    Glide.with(DelegateDetailActivity.this)
                            .load(mDelegate.logo)
                            .placeholder(R.drawable.default_image)
                            .dontAnimate()
                            .into(iv_logo);
                    // The bought-domains section shows only when at least one entry came back.
                    findViewById(R.id.ll_buy).setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    private void setDetailData() {
        tv_time.setText(Utils.timeFormat(mDelegate.create_time));
        tv_price.setText(Utils.decimalFormat(mDelegate.remain_price, "0.00"));
        // A type of -2 means no category restriction. Any other value is looked up as a category
        // id to get its name.
        if (mDelegate.type == -2) {
            tv_category.setText("买入分类：不限");
        } else {
            tv_category.setText("买入分类：" + CategoryImpl.getNameByCid(mDelegate.type));
        }

        int red = getResources().getColor(R.color.color_text_red);
        tv_total.setText("买入数量: " + mDelegate.bought + "/" + mDelegate.volume);
        // Finds where the "bought/volume" part starts. With bought 3 and volume 10 the text "买入数量:
        // 3/10" is 10 characters long, so start is 10 - 2 - 1 - 1 = 6 and the highlight covers
        // "3/10".
        int start = tv_total.getText().toString().length() - String.valueOf(mDelegate.volume).length() - String.valueOf(mDelegate.bought).length() - 1;
        int end = tv_total.getText().toString().length();
        tv_total.setText(Utils.highLightText(tv_total.getText().toString(), start, end, red));

        // Status 0 shows the terminate button, 1 the finished area, and 2 the ended marker. Any
        // other status leaves visibility as it was.
        switch (mDelegate.status) {
            case 0:
                tv_broke.setVisibility(View.VISIBLE);
                tv_end.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                break;
            case 1:
                tv_broke.setVisibility(View.GONE);
                tv_end.setVisibility(View.GONE);
                ll_finish.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_broke.setVisibility(View.GONE);
                tv_end.setVisibility(View.VISIBLE);
                ll_finish.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_delegate_detail;
    }

    /**
     * Rows mirror mList, and each row's fields are bound from the entry at the same position.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call; convertView is not reused.
            return getLayoutInflater().inflate(R.layout.item_delegate_detail, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView iv_logo = getViewById(view, R.id.iv_logo);
            TextView tv_time = getViewById(view, R.id.tv_time);
            TextView tv_category = getViewById(view, R.id.tv_category);
            TextView tv_price = getViewById(view, R.id.tv_price);
            TextView tv_domain = getViewById(view, R.id.tv_domain);
            Glide.with(DelegateDetailActivity.this)
                    .load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_logo);
            tv_time.setText(Utils.timeFormat(mList.get(position).create_time));
            // Unlike the header, rows have no -2 case, so every type is looked up by name.
            tv_category.setText("分类：" + CategoryImpl.getNameByCid(mList.get(position).type));
            tv_price.setText(Utils.decimalFormat(mList.get(position).price, "0.00"));
            tv_domain.setText(mList.get(position).domain);
        }
    }
}
