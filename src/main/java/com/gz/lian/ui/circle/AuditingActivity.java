/*
 * Lists a circle's members awaiting review page by page and lets the user approve or reject each
 * one. listMembers fetches the page held in `page`: page 1 replaces the list and later pages
 * append to it. A page shorter than 20 items stops further loading. Pull-to-refresh resets to page
 * 1, while load-more requests whichever page was advanced to last. Each row's menu opens a
 * pass-or-reject dialog whose result goes to auditing.
 */
package com.gz.lian.ui.circle;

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
import com.gz.lian.mode.CircleMember;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct()
public class AuditingActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View ll_none;

    /**
     * Filled by the router from "circleID" and sent with both the list request and each audit
     * request.
     */
    @RouterValue(key = "circleID")
    private String id;
    @RouterValue(key = "role")
    private int role;

    /**
     * One-based number of the next page to request; it is advanced after each successful load and
     * reset to 1 on refresh or after an audit.
     */
    private int page=1;

    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    @Override
    protected void findViews() {
        initTitleBar("审批请求名单",true);
        refreshLayout=getViewById(R.id.refreshLayout);
        listView=getViewById(R.id.listView);
        ll_none=getViewById(R.id.ll_none);
    }

    private Adapter mAdapter;
    private List<CircleMember> mList=new ArrayList<>();
    @Override
    protected void bindData() {
        mAdapter=new Adapter();
        listView.setAdapter(mAdapter);
        // The first load happens here with page 1, so the screen fills without a refresh gesture.
        listMembers();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the response clear mList instead of appending to it.
                page=1;
                listMembers();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // No increment here: page already points past the last loaded page.
                listMembers();
            }
        });
    }

    private void listMembers(){
        Api.listCircleMembers(new ResponListener<ListResponse<CircleMember>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped because this one method serves both refresh and
                // load-more.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<CircleMember> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()){
                    // Page 1 replaces the list and later pages append; for example, loading 20
                    // items and then 7 leaves 27 rows.
                    if (page==1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // A page with fewer than 20 items is taken as the last one and disables
                    // load-more; in the example above, loading stops after the 7-item page.
                    if (response.getData().getList().size()<20){
                        refreshLayout.setLoadAll(true);
                    }
                    // the next load-more request asks for the following page
                    page++;
                    // The empty view is shown only when a successful load leaves no rows at all.
                    ll_none.setVisibility(mList.size()==0?View.VISIBLE:View.GONE);
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id,1,page,null);
    }

    private class Adapter extends CommonAdapter{
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_circle_member_1,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView iv_avatar=getViewById(view,R.id.iv_avatar);
            TextView tv_name=getViewById(view,R.id.tv_name);
            ImageView iv_menu=getViewById(view,R.id.iv_menu);
            // The row shows the member's cardname field as the name.
            tv_name.setText(mList.get(position).cardname);
            iv_menu.setVisibility(View.VISIBLE);
            Glide.with(AuditingActivity.this).load(mList.get(position).avatar)
                    .placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAuditingDialog(position);
                }
            });
        }
    }

    private void showAuditingDialog(final int position){
        CommonMessageDialog dialog=new CommonMessageDialog(this);
        dialog.setMessage("是否通过该用户的入圈申请？");
        dialog.setNegativeButton("拒绝");
        dialog.setPositiveButton("通过");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                auditing(position,true);
            }

            @Override
            public void onNegativeButtonClick(View view) {
                auditing(position,false);
            }
        });
        dialog.show();
    }

    /**
     * On success the entry is removed locally and the list is reloaded from the first page. The
     * position is the one captured when the dialog opened, and it must still index the same member.
     */
    private void auditing(final int position,boolean pass){
        // The member object is captured before the request, so the response removes that member
        // even if rows have shifted in the meantime.
        final CircleMember member=mList.get(position);
        Api.auditingCircleMember(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()){
                    mList.remove(member);
                    mAdapter.notifyDataSetChanged();
                    page=1;
                    // Load-more is re-enabled because the reload that follows starts again from
                    // page 1.
                    refreshLayout.setLoadAll(false);
                    listMembers();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id,member.uid,pass);
    }
}
