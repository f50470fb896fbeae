/*
 * Shows a paged list of one circle's members, fetched with the circle id received through the
 * router, and lets the user act on a row through a bottom sheet. One action in the sheet calls
 * setBlackList with false; the other asks for confirmation and then calls remove. page and mList
 * are shared by listMembers, the refresh listener and both action callbacks, and any caller that
 * wants a fresh list sets page to 1 before calling listMembers. Each network callback ends the
 * refresh and load-more animations before it touches the data.
 */
package com.gz.lian.ui.circle;

import android.app.Dialog;
import android.view.Gravity;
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
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class BlackListActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;

    private Adapter mAdapter;
    /**
     * Next page to request, counted from 1. It advances only after a successful response, so after
     * a failed request the next load-more asks for the same page again.
     */
    private int page = 1;
    private List<CircleMember> mList = new ArrayList<>();
    private View ll_none;

    /**
     * Circle id injected by the router under the key circleID and passed to every Api call in this
     * class.
     */
    @RouterValue(key = "circleID")
    private String id;

    @Override
    protected void findViews() {
        initTitleBar("黑名单", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        ll_none = getViewById(R.id.ll_none);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Loads the first page directly, without the pull-to-refresh animation; page is still 1 at
        // this point.
        listMembers();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts from page 1 so the response handler clears mList before
                // appending; load-more keeps page where the last success left it.
                page = 1;
                listMembers();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listMembers();
            }
        });

    }

    /**
     * Requests the current page with the fixed arguments 3 and null. On success, page 1 replaces
     * mList and later pages append to it.
     */
    private void listMembers(){
        Api.listCircleMembers(new ResponListener<ListResponse<CircleMember>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<CircleMember> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()){
                    if (page == 1){
                        mList.clear();
                    }

                    mList.addAll(response.getData().getList());
                    page ++;
                    mAdapter.notifyDataSetChanged();

                    // A page shorter than 20 rows is treated as the last one and turns load-more
                    // off. For example, 20 rows and then 7 rows give 27 entries, leave page at 3
                    // and stop further loads. A page of exactly 20 rows leaves load-more on.
                    if (response.getData().getList().size() < 20){
                        refreshLayout.setLoadAll(true);
                    }
                    // The empty view follows the whole accumulated list, not the last page, so an
                    // empty later page still leaves earlier rows visible.
                    ll_none.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                }else {
                    toast(response.getErrmsg());
                }
            }
        }, id, 3, page, null);
    }

    /**
     * Builds a new bottom-anchored dialog on every call. pos is kept only to pass on to the chosen
     * action, which reads the row from mList again.
     */
    private void showMemberDialog(CircleMember member, int pos){
        Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_circle_blacklist, null);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvJoinTime = view.findViewById(R.id.tv_join_time);
        TextView tvBlacklist = view.findViewById(R.id.tv_blacklist);
        TextView tvRemove = view.findViewById(R.id.tv_remove);
        ImageView ivAvatar = view.findViewById(R.id.iv_avatar);

        dialog.setContentView(view);
        // Gravity BOTTOM with a full-width, wrap-height window lays the dialog out as a sheet
        // along the bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvName.setText(member.cardname);
        tvJoinTime.setText(Utils.dateFormat(member.create_time) + " 加入");
        Glide.with(this).load(member.avatar).placeholder(R.drawable.default_image).dontAnimate().into(ivAvatar);

        tvBlacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The sheet is dismissed before the request is sent, so it closes whatever the
                // outcome; errors show only through connectError or a toast.
                setBlackList(pos, false);
            }
        });

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removal goes through a confirmation dialog; only its positive button reaches
                // remove, and cancelling does nothing.
                showRemoveDialog(pos);
            }
        });
        dialog.show();
    }

    private void showRemoveDialog(int pos){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否确定移除该成员？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                remove(pos);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * The uid is read from mList when the request is built. On success, isBlack false removes the
     * row from mList and reloads from page 1, while true only redraws the list.
     */
    private void setBlackList(int pos, boolean isBlack){
        Api.setBlackList(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()){
                    if (!isBlack){
                        mList.remove(pos);
                        page = 1;
                        // A short last page may have turned load-more off, so it is turned back on
                        // before the reload from page 1.
                        refreshLayout.setLoadAll(false);
                        listMembers();
                    }
                    // Redraws at once with the row gone; the page-1 reload replaces mList again
                    // when it returns.
                    mAdapter.notifyDataSetChanged();
                }else {
                    toast(response.getErrmsg());
                }
            }
        }, id, mList.get(pos).uid, isBlack);
    }

    private void remove(int pos){
        Api.removeMember(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()){
                    toast("移除成功");
                    // The removed member is dropped locally, then the list reloads from page 1
                    // because the server's pages have shifted by one.
                    mList.remove(pos);
                    mAdapter.notifyDataSetChanged();
                    page = 1;
                    refreshLayout.setLoadAll(false);
                    listMembers();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id, mList.get(pos).uid);
    }

    /**
     * Row adapter over mList. Each row shows the avatar and card name, and its menu icon opens the
     * member sheet for that position.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_circle_member_1, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int pos, View view) {
            ImageView ivAvatar = getViewById(view, R.id.iv_avatar);
            TextView tvName = getViewById(view, R.id.tv_name);
            ImageView ivMenu = getViewById(view, R.id.iv_menu);

            tvName.setText(mList.get(pos).cardname);
            ivMenu.setVisibility(View.VISIBLE);
            Glide.with(BlackListActivity.this).load(mList.get(pos).avatar)
                    .placeholder(R.drawable.default_image).dontAnimate().into(ivAvatar);
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMemberDialog(mList.get(pos), pos);
                }
            });
        }
    }
}
