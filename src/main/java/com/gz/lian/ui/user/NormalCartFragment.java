/*
 * Lists regular domains in the shopping cart with a checkbox per item, a select-all box, a checked
 * count, and actions to register the checked domains or remove one. All state lives in mList: row
 * clicks and the select-all listener toggle each CartItem.isChecked, and refreshCheckedNums and
 * the register button read those flags back. Registering first checks the logged-in user's
 * real-name status. When the user is verified, it asks the server for pre-registration data and
 * opens the payment screen with the result. Removing calls the server and drops the item locally
 * only on success.
 */
package com.gz.lian.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.CartItem;
import com.gz.lian.mode.PreDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 常规域名购物车
 */
public class NormalCartFragment extends BaseFragment {

    private ListView listView;
    private Adapter mAdapter;
    private ArrayList<CartItem> mList = new ArrayList<>();
    private CheckBox cb_all;
    private TextView tv_checked_nums;
    /**
     * Set by a row click that unchecks one item while select-all is checked. The next select-all
     * change is then skipped once, so only that item is cleared.
     */
    private boolean flag = false;


    public static NormalCartFragment newInstance() {
        NormalCartFragment fragment = new NormalCartFragment();
        return fragment;
    }

    /**
     * Replaces the list but carries checked state over by domain name. With old [a checked, b] and
     * new [a, c], a stays checked and c does not. Items already marked checked in the new list
     * stay checked. The adapter is refreshed only if bindData has already created it.
     */
    public void setData(ArrayList<CartItem> mList) {
        List<String> chooseDomain = new ArrayList<>();
        if (this.mList != null && this.mList.size() > 0) {
            for (CartItem item : this.mList) {
                if (item.isChecked) {
                    chooseDomain.add(item.domain);
                }
            }
        }
        this.mList = mList;
        for (CartItem item : this.mList) {
            if (chooseDomain.contains(item.domain)) {
                item.isChecked = true;
            }
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void findViews() {
        listView = getViewById(R.id.listView);
        cb_all = getViewById(R.id.cb_all);
        tv_checked_nums = getViewById(R.id.tv_checked_nums);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> domains = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isChecked) {
                        domains.add(mList.get(i).domain);
                    }
                }
                if(domains.size() == 0){
                    toast("请先选择一个域名");
                    return;
                }
                // 0: real-name audit pending, 1: real-name verified
                if (getLogindUser().realNameStatus == 0) {
                    showAuditDialog();
                } else if (getLogindUser().realNameStatus == 1) {
                    predictRegisterDomain(domains);
                } else {
                    showRealNameDialog();
                }
            }
        });
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Consumes the one-time skip. The box was unchecked by refreshCheckedNums after a
                // single row was unchecked, so the other items keep their checks.
                if (flag) {
                    flag = false;
                    return;
                }
                // Otherwise the box was toggled directly, so every item follows it.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).isChecked = isChecked;
                }
                mAdapter.notifyDataSetChanged();
                refreshCheckedNums();
            }
        });
    }

    private void showAuditDialog() {
        CommonMessageDialog mMessageDialog = new CommonMessageDialog(getActivity());
        mMessageDialog.setMessage("您的实名认证正在审核\n审核通过后才可进行注册");
        mMessageDialog.setPositiveButton("确定");
        mMessageDialog.show();
    }

    private void showRealNameDialog() {
        CommonMessageDialog mMessageDialog = new CommonMessageDialog(getActivity());
        mMessageDialog.setMessage("为了您的账户安全,\n请先进行实名认证！");
        mMessageDialog.setNegativeButton("取消");
        mMessageDialog.setPositiveButton("去实名认证");
        mMessageDialog.show();
        mMessageDialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                // Only the positive button navigates; the negative handler is empty.
                Router.with(getActivity()).toRealNameActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View view) {
            }
        });
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_cart, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            CheckBox checkbox = getViewById(view, R.id.checkbox);
            TextView tv_qiangzhu = getViewById(view, R.id.tv_qiangzhu);
            tv_qiangzhu.setText("移除");
            checkbox.setText(mList.get(position).domain);
            checkbox.setChecked(mList.get(position).isChecked);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking anywhere on the row flips its check, and notifyDataSetChanged
                    // rebinds the rows so the checkbox shows the new state.
                    mList.get(position).isChecked = !mList.get(position).isChecked;
                    // Unchecking an item while "all" is checked: skip the select-all listener once
                    if (mList.get(position).isChecked) {
                        flag = false;
                    } else if (!mList.get(position).isChecked && cb_all.isChecked()) {
                        // Example: three items are all checked and this row is unchecked.
                        // refreshCheckedNums counts 2 of 3 and unchecks select-all, whose listener
                        // sees flag and returns instead of clearing the other two.
                        flag = true;
                    } else {
                        flag = false;
                    }
                    mAdapter.notifyDataSetChanged();
                    refreshCheckedNums();
                }
            });
            view.findViewById(R.id.tv_qiangzhu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    predictRegisterDomain(new ArrayList<String>() {{
                        add(mList.get(position).domain);
                    }});
                }
            });
            tv_qiangzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDomain(position);
                }
            });
        }
    }

    /**
     * Recounts the checked items and shows the count. Select-all is checked only when every item
     * is checked, and register is enabled only when at least one is. With an empty list the count
     * is 0, which equals the size, so select-all is set checked and register is disabled.
     */
    private void refreshCheckedNums() {
        int checkNums = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked) {
                checkNums++;
            }
        }
        tv_checked_nums.setText(String.valueOf(checkNums));
        // setChecked fires the select-all listener only when the box's state actually changes.
        cb_all.setChecked(checkNums == mList.size() ? true : false);
        getViewById(R.id.tv_register).setEnabled(checkNums > 0 ? true : false);
    }


    /**
     * Asks the server for pre-registration data for the given domains. On success it opens the
     * payment screen with the returned list under request code 101; otherwise it shows the
     * server's message.
     */
    private void predictRegisterDomain(ArrayList<String> domains) {
        Api.predictRegisterDomain(new ResponListener<ListResponse<PreDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<PreDomain> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    ArrayList<PreDomain> domainPreList = response.getData().getList();
                    Router.with(getActivity()).toPrePayForDomainActivity(domainPreList).requestCode(101).start();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, domains);
    }

    private void deleteDomain(final int position) {
        // The item is captured before the request and removed by reference, so the right entry
        // goes even if positions shift while the call is pending.
        final CartItem item = mList.get(position);
        Api.deleteCart(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("删除成功");
                    mList.remove(item);
                    mAdapter.notifyDataSetChanged();
                    refreshCheckedNums();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, new ArrayList<String>() {{
            add(item.domain);
        }});
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cart_normal;
    }
}
