/*
 * Shows a circle's members as a paged, searchable list, with a header of count entries and a
 * per-row action menu whose options depend on the viewer's role. The router-filled fields (circle
 * id, viewer role, charge type and apply permission) decide which header parts and row menus
 * appear. findViews builds the header, bindData attaches the adapter and starts the first loads,
 * and bindListener wires refresh, search, navigation and the exit broadcast. listMembers and
 * getMemberTotal are the two network reads, and each member action or return from a child screen
 * ends by calling one or both of them. The page counter and mList are the paging state that
 * listMembers reads and advances.
 */
package com.gz.lian.ui.circle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.CircleMember;
import com.gz.lian.mode.CircleMemberTotal;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class CircleMembersActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Circle id passed to every API call in this screen and to each child screen started from it.
     */
    @RouterValue(key = "circleID")
    private String id;
    /**
     * Viewer's own role in the circle: 0 hides the header, skips the counts request and hides
     * every row menu, while 1 and 2 unlock different row menus (see Adapter.bindData).
     */
    @RouterValue(key = "role")
    private int role;
    /**
     * Only the value 1 keeps the no-renew entry and its divider visible.
     */
    @RouterValue(key = "charge_type")
    private int charge_type;
    /**
     * Read in findViews, so it must already be set when the header is built; only 1 shows the
     * examine entry.
     */
    @RouterValue(key = "apply_permission")
    private int apply_permission;
    private Adapter mAdapter;
    /**
     * Next page to request, starting at 1; it is reset to 1 before any full reload and advanced
     * only after a successful page is added.
     */
    private int page = 1;
    /**
     * Rows behind the adapter; list row position p maps to mList index p - 1 because the header
     * takes position 0.
     */
    private List<CircleMember> mList = new ArrayList<>();
    private TextView tv_examine_count, tv_no_renew_count, tv_blacklist_count;
    private EditText et_search;
    /**
     * Shown only to viewers with a nonzero role while the search box is empty, and checked again
     * after each list load.
     */
    private View ll_header;
    private BroadcastReceiver mReceiver;

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_members;
    }

    @Override
    protected void findViews() {
        initTitleBar("\u5708\u5b50\u6210\u5458", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        // Added below as a ListView header, so it takes list position 0 and scrolls with the rows.
        View view = getLayoutInflater().inflate(R.layout.header_circle_member, null);
        ll_header = view.findViewById(R.id.ll_header);
        view.findViewById(R.id.ll_examine).setVisibility(apply_permission == 1 ? View.VISIBLE : View.GONE);
        tv_examine_count = (TextView) view.findViewById(R.id.tv_examine_count);
        tv_no_renew_count = (TextView) view.findViewById(R.id.tv_no_renew_count);
        tv_blacklist_count = (TextView) view.findViewById(R.id.tv_blacklist_count);
        et_search = getViewById(R.id.et_search);
        listView.addHeaderView(view);
    }

    @Override
    protected void bindData() {
        // Same rule that listMembers applies after each load, so the header is correct before the
        // first response arrives.
        ll_header.setVisibility(role != 0 && et_search.getText().toString().trim().length() == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.v_title_line).setVisibility(View.GONE);
        if (charge_type != 1) {
            findViewById(R.id.ll_no_renew_count).setVisibility(View.GONE);
            findViewById(R.id.v_no_renew_count).setVisibility(View.GONE);
        }

        // The adapter must exist before listMembers runs, because its response calls
        // notifyDataSetChanged on it.
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        listMembers();

        if (role != 0) {
            getMemberTotal();
        }
    }

    @Override
    protected void bindListener() {
        et_search.addTextChangedListener(new LimitTextChangeListener(et_search, 20));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts at page 1 so the response replaces mList; load-more
                // keeps the current page and appends to it.
                page = 1;
                listMembers();
                if (role != 0) {
                    getMemberTotal();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listMembers();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only search, go and done run a keyword query from page 1; the keyboard is hidden
                // for any action, and returning false lets default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    page = 1;
                    listMembers();
                }
                hideSoftInput(et_search);
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box reloads the unfiltered list from page 1; non-empty edits wait
                // for an editor action.
                if (et_search.getText().toString().length() == 0) {
                    page = 1;
                    listMembers();
                }
            }
        });

        findViewById(R.id.ll_blacklist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 makes onActivityResult reload the list from page 1 when this
                // screen comes back.
                Router.with(CircleMembersActivity.this).toBlackListActivity(id).requestCode(101).start();
            }
        });

        findViewById(R.id.ll_no_renew_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(CircleMembersActivity.this).toNoRenewActivity(id, role).start();
            }
        });

        ll_header.findViewById(R.id.ll_examine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(CircleMembersActivity.this).toAuditingActivity(id, role).requestCode(101).start();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view; every other position is shifted by one into
                // mList.
                if (position == 0)
                    return;
                Router.with(CircleMembersActivity.this).toFootprintActivity(CircleMembersActivity.this.id, mList.get(position - 1).uid).start();
            }
        });

        // Any exit_circle broadcast closes this screen.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit_circle");
        // Not exported where Android allows it, so only this app's broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindListener.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Counts refresh after any returning child screen, but the list reloads only for request
        // code 101, the code used by the blacklist and examine entries.
        if (role != 0) {
            getMemberTotal();
        }
        if (requestCode == 101) {
            page = 1;
            listMembers();
        }
    }

    /**
     * Requests the current page of members filtered by the trimmed search text, and always stops
     * both refresh indicators, whether the call succeeds or fails.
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
                if (response.isResult()) {
                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1)
                        mList.clear();
                    mList.addAll(response.getData().getList());
                    page++;
                    mAdapter.notifyDataSetChanged();
                    // A page shorter than 20 rows is taken as the last one: 20 rows leaves
                    // load-more on, while 13 rows turns it off.
                    refreshLayout.setLoadAll(response.getData().getList().size() < 20);

                    // The empty view follows the whole accumulated list, not just the latest page.
                    findViewById(R.id.ll_none).setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                    ll_header.setVisibility(role != 0 && et_search.getText().toString().trim().length() == 0 ? View.VISIBLE : View.GONE);
                } else
                    toast(response.getErrmsg());
            }
        }, id, 0, page, et_search.getText().toString().trim());
    }

    //成员统计
    private void getMemberTotal() {
        Api.getCircleMemberTotal(new ResponListener<Response<CircleMemberTotal>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<CircleMemberTotal> response) {
                if (response.isResult()) {
                    // Zero counts show empty text instead of 0: an examine_count of 3 shows 3, and
                    // 0 shows nothing.
                    tv_examine_count.setText(response.getData().examine_count > 0 ? String.valueOf(response.getData().examine_count) : "");
                    tv_no_renew_count.setText(response.getData().no_renew_count > 0 ? String.valueOf(response.getData().no_renew_count) : "");
                    tv_blacklist_count.setText(response.getData().blacklist_count > 0 ? String.valueOf(response.getData().blacklist_count) : "");
                } else
                    toast(response.getErrmsg());
            }
        }, id);
    }

    /**
     * Inflates a new row view in getContentView and fills it in bindData from mList, using the
     * viewer's role to decide whether the row menu shows.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_circle_member_1
                    , null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            TextView tv_quanzhu = getViewById(convertView, R.id.tv_quanzhu);
            TextView tv_guanliyuan = getViewById(convertView, R.id.tv_guanliyuan);
            ImageView iv_avatar = getViewById(convertView, R.id.iv_avatar);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            ImageView iv_menu = getViewById(convertView, R.id.iv_menu);

            // The trimmed search keyword is highlighted inside the card name in red.
            tv_name.setText(Utils.highLightText(mList.get(position).cardname, et_search.getText().toString().trim(), getResources().getColor(R.color.color_text_red)));
            Glide.with(CircleMembersActivity.this).load(mList.get(position).avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);

            // Member role 2 shows one badge and role 1 the other; role 0 shows neither.
            tv_quanzhu.setVisibility(mList.get(position).role == 2 ? View.VISIBLE : View.GONE);
            tv_guanliyuan.setVisibility(mList.get(position).role == 1 ? View.VISIBLE : View.GONE);
            // Viewer role 2 gets a menu on every row except role-2 members, viewer role 1 only on
            // role-0 members, and viewer role 0 on none; INVISIBLE keeps the icon's space in the
            // row.
            if (role == 2) {
                iv_menu.setVisibility(mList.get(position).role == 2 ? View.INVISIBLE : View.VISIBLE);
            }
            if (role == 1) {
                iv_menu.setVisibility(mList.get(position).role == 0 ? View.VISIBLE : View.INVISIBLE);
            }
            if (role == 0) {
                iv_menu.setVisibility(View.INVISIBLE);
            }
            iv_menu.setEnabled(iv_menu.getVisibility() == View.VISIBLE);
            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position here is the mList index, not the ListView row position.
                    showMemberDialog(mList.get(position), position);
                }
            });
        }
    }

    /**
     * Builds a bottom dialog of actions for one member; each action dismisses it first and then
     * calls the matching request or confirmation.
     */
    private void showMemberDialog(final CircleMember member, final int position) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_circle_member, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_join_time = (TextView) view.findViewById(R.id.tv_join_time);
        final TextView tv_admin = (TextView) view.findViewById(R.id.tv_admin);
        final TextView tv_blacklist = (TextView) view.findViewById(R.id.tv_blacklist);
        TextView tv_remove = (TextView) view.findViewById(R.id.tv_remove);
        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        View ll_admin = view.findViewById(R.id.ll_admin);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width and content height, so the dialog spans the bottom edge of the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tv_name.setText(member.cardname);
        tv_join_time.setText(Utils.dateFormat(member.create_time) + " \u52a0\u5165");
        Glide.with(this).load(member.avatar).placeholder(R.drawable.default_image).dontAnimate().into(iv_avatar);
        // The label and the isSet flag sent by setAdmin both come from whether the member's role
        // is 1.
        tv_admin.setText(member.role == 1 ? "\u53d6\u6d88\u7ba1\u7406\u5458" : "\u8bbe\u7f6e\u7ba1\u7406\u5458");
        // Role-1 members get no blacklist action and no divider for it.
        tv_blacklist.setVisibility(member.role == 1 ? View.GONE : View.VISIBLE);
        // State 0 chooses one label and the confirmation path; any other state chooses the direct
        // release path.
        tv_blacklist.setText(mList.get(position).state == 0 ? "\u62c9\u5165\u9ed1\u540d\u5355" : "\u89e3\u9664\u62c9\u9ed1");
        view.findViewById(R.id.v_blacklist).setVisibility(member.role == 1 ? View.GONE : View.VISIBLE);
        // The admin block is offered only while the member's state is 0.
        ll_admin.setVisibility(mList.get(position).state == 0 ? View.VISIBLE : View.GONE);
        if (role == 1) {//管理员不能设置管理员
            tv_admin.setVisibility(View.GONE);
            view.findViewById(R.id.v_admin).setVisibility(View.GONE);
        }
        tv_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A role-0 member sends isSet true and any other role sends false; on success the
                // list reloads from page 1.
                setAdmin(id, member.uid, member.role == 0);
            }
        });
        tv_blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Adding to the blacklist asks for confirmation first, while releasing goes
                // straight to the request.
                if (mList.get(position).state == 0)
                    showBlackListDialog(position);
                else {
                    setBlackList(position, false);
                }
            }
        });
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRemoveDialog(position);
            }
        });
        dialog.show();
    }

    //设置管理员
    private void setAdmin(String id, long uid, boolean isSet) {
        // The id parameter hides the field, but every caller passes the field's value.
        Api.setCircleAdmin(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    page = 1;
                    listMembers();
                } else
                    toast(response.getErrmsg());
            }
        }, id, uid, isSet);
    }

    private void showRemoveDialog(final int position) {
        CommonMessageDialog dialog = new CommonMessageDialog(CircleMembersActivity.this);
        dialog.setMessage("\u662f\u5426\u786e\u5b9a\u79fb\u9664\u8be5\u6210\u5458\uff1f");
        dialog.setNegativeButton("\u53d6\u6d88");
        dialog.setPositiveButton("\u786e\u5b9a");
        // The listener is set after show(); only the positive button does anything.
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                remove(position);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    private void showBlackListDialog(final int position) {
        CommonMessageDialog dialog = new CommonMessageDialog(CircleMembersActivity.this);
        dialog.setMessage("\u62c9\u9ed1\u540e\u8be5\u7528\u6237\u53d1\u8868\u7684\u4e3b\u9898\u5c06\u4ec5\u5bf9\u81ea\u5df1\u53ef\u89c1\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
        dialog.setNegativeButton("\u53d6\u6d88");
        dialog.setPositiveButton("\u786e\u5b9a");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                setBlackList(position, true);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    //拉入或解除黑名单
    private void setBlackList(final int position, final boolean isSet) {
        // The member is captured when the call starts, so the response updates that same object
        // even if mList changes in the meantime.
        final CircleMember member = mList.get(position);
        Api.setBlackList(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    // State is set locally to 1 when isSet and 0 otherwise, matching the check in
                    // showMemberDialog; counts are requested again because the blacklist total
                    // changes.
                    member.state = (isSet ? 1 : 0);
                    mAdapter.notifyDataSetChanged();
                    getMemberTotal();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, member.uid, isSet);
    }

    private void remove(final int position) {
        // Captured before the request so the right object is removed even if positions shift
        // before the response arrives.
        final CircleMember member = mList.get(position);
        Api.removeMember(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    toast("\u79fb\u9664\u6210\u529f");
                    // The row is removed locally by its captured member, then the list reloads
                    // from page 1 because the server's pages have shifted by one.
                    mList.remove(member);
                    mAdapter.notifyDataSetChanged();
                    page = 1;
                    listMembers();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, member.uid);
    }

}
