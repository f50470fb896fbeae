/*
 * Shows the user's paged domain registration history in a pull-to-refresh list and lets the user
 * clear all of it. listLogs fills mList page by page, and the inner Adapter renders mList. The
 * title bar's right icon opens a confirm dialog whose positive button calls deleteLogs. A
 * successful delete empties mList locally rather than reloading it from the server.
 */
package com.gz.lian.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.RegisterLog;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class DomainRegisterLogActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * Delete icon in the title bar. It is shown only while mList has rows, so clearing is offered
     * only when there is something to clear.
     */
    private ImageView iv_right;

    private List<RegisterLog> mList=new ArrayList<>();

    /**
     * Next page to request, counted from 1. Refresh resets it, and it only moves forward after a
     * successful response.
     */
    private int page=1;

    @Override
    protected void findViews() {
        initTitleBar("已注册记录",true);
        refreshLayout= getViewById(R.id.refreshLayout);
        listView= getViewById(R.id.listView);
        iv_right= getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.lishijilu_delete);
    }

    @Override
    protected void bindData() {
        mAdapter=new Adapter();
        listView.setAdapter(mAdapter);

        // Called once the adapter is set, so responses have an adapter to notify.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page=1;
                listLogs();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listLogs();
            }
        });
    }

    /**
     * Only the positive button starts a deletion; the negative handler is empty.
     */
    private void showDeleteDialog(){
        CommonMessageDialog dialog=new CommonMessageDialog(this);
        dialog.setMessage("是否清空所有注册记录？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                deleteLogs();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
        dialog.show();
    }

    private void deleteLogs(){
        // The progress dialog is dismissed in both the error and the response callback.
        showProgressDialog("正在删除...");
        Api.deleteRegisterLogs(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("删除成功");
                    // On success the list is cleared locally instead of fetched again. Showing the
                    // empty view and hiding the delete icon gives the same screen that listLogs
                    // produces for an empty result.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    findViewById(R.id.ll_none).setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.GONE);
                }else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * Requests only the current page, with no type filter. A network error here also calls
     * connectError after ending both indicators.
     */
    private void listLogs(){
        Api.listRegisterLogs(new ResponListener<ListResponse<RegisterLog>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<RegisterLog> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    if (page==1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // For example, after page 1 succeeds, page becomes 2 for the next load-more.
                    page++;
                    mAdapter.notifyDataSetChanged();
                    findViewById(R.id.ll_none).setVisibility(mList.size()==0?View.VISIBLE:View.GONE);
                    // Keeps the delete icon in step with the data: hidden for an empty result,
                    // shown as soon as any row exists.
                    iv_right.setVisibility(mList.size()>0?View.VISIBLE:View.GONE);
                    // Fewer than 20 rows marks the last page and stops further load-more, for
                    // example when a page returns 7 rows.
                    if (response.getData().getList().size()<20){
                        refreshLayout.setLoadAll(true);
                    }
                }else {
                    toast(response.getErrmsg());
                }
            }
        },page);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_domain_register_log;
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_register_log,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView ivLogo= getViewById(view,R.id.iv_logo);
            TextView tvDomain= getViewById(view,R.id.tv_domain);
            TextView tvCategory= getViewById(view,R.id.tv_category);
            TextView tvTime= getViewById(view,R.id.tv_time);

            Glide.with(DomainRegisterLogActivity.this).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);
            tvDomain.setText(mList.get(position).domain);
            // Here type is the record's own category field and has nothing to do with this
            // screen's paging.
            tvCategory.setText("分类："+ Utils.domainTypeToStr(mList.get(position).type));
            // The registration time uses an explicit date-and-seconds pattern, unlike the sale
            // list, which calls the one-argument Utils.timeFormat.
            tvTime.setText("注册时间："+Utils.timeFormat(mList.get(position).createTime,"yyyy-MM-dd HH:mm:ss"));
        }
    }
}
