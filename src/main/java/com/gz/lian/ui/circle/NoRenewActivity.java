/*
 * Lists the members of the circle given by the routed "circleID", requesting them with
 * Api.listCircleMembers using a fixed type argument of 2, in pages, with an empty-state view when
 * the list is empty. Each row's menu icon opens a bottom dialog with three actions: toggle admin,
 * blacklist, and remove. Blacklist and remove ask for confirmation first. The fields page, mList,
 * id and role are shared between the paging callbacks, the dialogs and the network actions.
 * Toggling admin and removing a member reset paging and reload from page 1 on success. A
 * successful blacklist only redraws the list.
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
public class NoRenewActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    private View ll_none;

    /**
     * Circle id injected by the router. It is passed to every request on this screen.
     */
    @RouterValue(key = "circleID")
    private String id;

    /**
     * Role value injected by the router. When it is 1, the admin toggle and its divider are hidden
     * in the member dialog.
     */
    @RouterValue(key = "role")
    private int role;

    /**
     * Next page to request. It is reset to 1 by refresh and by the reloads after admin changes and
     * removals, and it goes up by one after each successful load.
     */
    private int page = 1;
    private List<CircleMember> mList = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar("未续费名单", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        ll_none = getViewById(R.id.ll_none);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listMembers();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // With page at 1, the response handler clears mList before adding the first page.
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
     * 圈子成员
     */
    private void listMembers() {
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
                // When the request succeeds, a short page (fewer than 20 members) marks the end of
                // the list. For example, a first page of 3 leaves page at 2 and disables
                // load-more.
                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    page++;
                    mAdapter.notifyDataSetChanged();
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    // Evaluated after the merge, so the empty view shows only when no members have
                    // been loaded at all.
                    ll_none.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, 2, page, null);
    }

    /**
     * 显示成员dialog
     */
    private void showMemberDialog(final CircleMember member, final int position) {
        // Built on each menu tap and bound to the given member and position. It is anchored to the
        // bottom of the screen at full width.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_circle_member, null);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvJoinTime = view.findViewById(R.id.tv_join_time);
        TextView tvAdmin = view.findViewById(R.id.tv_admin);
        TextView tvBlackList = view.findViewById(R.id.tv_blacklist);
        TextView tvRemove = view.findViewById(R.id.tv_remove);
        ImageView ivAvatar = view.findViewById(R.id.iv_avatar);

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvName.setText(member.cardname);
        tvJoinTime.setText(Utils.dateFormat(member.create_time) + " 加入");
        Glide.with(this).load(member.avatar).placeholder(R.drawable.default_image).dontAnimate().into(ivAvatar);
        // A member with role 1 gets the cancel label and has the blacklist option and its divider
        // hidden. Any other role gets the set label and keeps blacklisting.
        tvAdmin.setText(member.role == 1 ? "取消管理员" : "设置管理员");
        tvBlackList.setVisibility(member.role == 1 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.v_blacklist).setVisibility(member.role == 1 ? View.GONE : View.VISIBLE);
        if (role == 1) {
            tvAdmin.setVisibility(View.GONE);
            view.findViewById(R.id.v_admin).setVisibility(View.GONE);
        }
        tvAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // member.role == 0 sends true (grant admin). Any other role sends false (revoke),
                // which matches the label chosen above.
                setAdmin(id, member.uid, member.role == 0);
            }
        });
        tvBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each action dismisses this dialog first. Blacklist and remove then open a
                // confirmation dialog.
                showBlackListDialog(position);
            }
        });
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRemoveDialog(position);
            }
        });
        dialog.show();

    }

    /**
     * 显示拉黑提示
     *
     * @param position
     */
    private void showBlackListDialog(final int position) {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("拉黑后该用户发表的主题将仅对自己可见，是否确定？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        // The listener is attached after show(), but it is in place before the user can press a
        // button.
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                // Only the confirm button triggers the request. Cancel just closes the dialog.
                setBlackList(position, true);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * 设置管理员
     *
     * @param circleId
     * @param uid
     * @param isAdmin
     */
    private void setAdmin(String circleId, long uid, final boolean isAdmin) {
        // A failure shows connectError, and the list is left unchanged.
        Api.setCircleAdmin(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast(isAdmin ? "设置管理员成功" : "取消管理员成功");
                    // A role change alters the member data, so paging is reset, load-more is
                    // re-enabled and the list is reloaded from the first page.
                    page = 1;
                    refreshLayout.setLoadAll(false);
                    listMembers();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, circleId, uid, isAdmin);
    }

    /**
     * 显示移除dialog
     *
     * @param position
     */
    private void showRemoveDialog(final int position) {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否确定移除该成员？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                // The removal request is sent only after this confirmation.
                remove(position);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * 拉黑
     *
     * @param position
     */
    private void setBlackList(final int position, final boolean isBlackList) {
        Api.setBlackList(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast(isBlackList ? "拉黑成功" : "取消拉黑成功");
                    // Only the false path drops the row and reloads from page 1, because the
                    // server's pages have shifted by one. After a blacklist the row stays and the
                    // list is just redrawn.
                    if (!isBlackList) {
                        mList.remove(position);
                        page = 1;
                        refreshLayout.setLoadAll(false);
                        listMembers();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, mList.get(position).uid, isBlackList);
    }

    /**
     * 移除
     *
     * @param position
     */
    private void remove(final int position) {
        Api.removeMember(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast("移除成功");
                    // The row is removed locally, then the list reloads from page 1 because the
                    // server's pages have shifted by one.
                    mList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    page = 1;
                    // Re-enabled because a previous short page may have turned load-more off.
                    refreshLayout.setLoadAll(false);
                    listMembers();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, mList.get(position).uid);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without using convertView.
            return getLayoutInflater().inflate(R.layout.item_circle_member_1, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView ivAvatar = getViewById(view, R.id.iv_avatar);
            TextView tvName = getViewById(view, R.id.tv_name);
            ImageView ivMenu = getViewById(view, R.id.iv_menu);
            tvName.setText(mList.get(position).cardname);
            // The menu icon is made visible on every bind. Tapping it opens the member dialog for
            // this row's member and position.
            ivMenu.setVisibility(View.VISIBLE);
            Glide.with(NoRenewActivity.this).load(mList.get(position).avatar).placeholder(R.drawable.default_image).dontAnimate().into(ivAvatar);
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMemberDialog(mList.get(position), position);
                }
            });
        }
    }


}
