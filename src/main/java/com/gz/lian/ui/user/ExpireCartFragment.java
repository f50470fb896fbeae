/*
 * Lists the expired items of the cart with a checkbox per row and a select-all box, and removes
 * domains from the cart. Each item's isChecked flag is the selection; refreshCheckedNums
 * recomputes the checked count and the select-all state from those flags and enables the remove
 * button only when something is checked. The remove button sends all checked domains, and a row's
 * own remove label sends that one. Either way a successful delete reloads the cart through
 * listCart, which takes the expired list from the response.
 */
package com.gz.lian.ui.user;

import android.app.Activity;
import android.content.Intent;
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
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CartResp;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;

public class ExpireCartFragment extends BaseFragment {

    private ListView listView;

    private Adapter mAdapter;

    private ArrayList<CartItem> mList = new ArrayList<>();

    private CheckBox cb_all;

    private TextView tv_checked_nums;

    private TextView tv_register;

    // set when a single item is unchecked, so the next select-all change leaves the items alone
    private boolean flag = false;

    public static ExpireCartFragment newInstance() {
        ExpireCartFragment fragment = new ExpireCartFragment();
        return fragment;
    }

    /**
     * Stores the given list object itself. Before bindData creates the adapter, the list is simply
     * shown once the adapter exists.
     */
    public void setData(ArrayList<CartItem> list) {
        this.mList = list;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cart_normal;
    }

    @Override
    protected void findViews() {
        listView = getViewById(R.id.listView);
        cb_all = getViewById(R.id.cb_all);
        tv_checked_nums = getViewById(R.id.tv_checked_nums);
        tv_register = getViewById(R.id.tv_register);
        // The layout's register button is relabelled and used as the bulk remove button.
        tv_register.setText("移除");
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the domain names of checked items; with none checked it shows a hint and
                // sends no request.
                ArrayList<String> checkList = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isChecked) {
                        checkList.add(mList.get(i).domain);
                    }
                }
                if (checkList.size() == 0) {
                    toast("请先选择一个域名");
                    return;
                }
                deleteDomain(checkList);
            }
        });
        //全选
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A row uncheck while select-all is on makes refreshCheckedNums call
                // setChecked(false), which lands here. The flag swallows that one call, so the
                // other rows keep their checks. Example: all 3 checked, uncheck one, count 2,
                // select-all turns off, and two items stay checked.
                if (flag) {
                    flag = false;
                } else {
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).isChecked = isChecked;
                    }
                    mAdapter.notifyDataSetChanged();
                    // The select-all state set here already matches, so the setChecked call makes
                    // no second callback. All checked gives true, and none checked gives false.
                    refreshCheckedNums();
                }
            }
        });
    }

    private void refreshCheckedNums() {
        int num = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked) {
                num++;
            }
        }
        tv_checked_nums.setText(String.valueOf(num));
        // Checked only when every item is checked and the list is not empty; an empty list leaves
        // it unchecked.
        cb_all.setChecked(num == mList.size() && num > 0);
        tv_register.setEnabled(num > 0);
    }

    private void deleteDomain(ArrayList<String> list) {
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
                    listCart();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the cart when a screen started with request code 101 returns OK.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            listCart();
        }
    }

    private void listCart() {
        showProgressDialog("正在获取数据...");
        Api.listCart(new ResponListener<Response<CartResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<CartResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    mList = response.getData().getExpireList();
                    mAdapter.notifyDataSetChanged();
                    refreshCheckedNums();
                    cb_all.setChecked(false);
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int i, View view, ViewGroup viewGroup) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_cart, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View v) {
            CheckBox cb_name = getViewById(v, R.id.checkbox);
            TextView tv_qiangzhu = getViewById(v, R.id.tv_qiangzhu);
            tv_qiangzhu.setText("移除");
            cb_name.setText(mList.get(position).domain);
            cb_name.setChecked(mList.get(position).isChecked);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the item. The flag is set just when this flip unchecks an item while
                    // select-all is on, so the listener ignores the uncheck that
                    // refreshCheckedNums is about to cause.
                    mList.get(position).isChecked = !mList.get(position).isChecked;
                    if (!mList.get(position).isChecked && cb_all.isChecked()) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    mAdapter.notifyDataSetChanged();
                    refreshCheckedNums();
                }
            });
            tv_qiangzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a one-element list with only this row's domain, whatever the checked
                    // flags are.
                    deleteDomain(new ArrayList<String>() {{
                        add(mList.get(position).domain);
                    }});
                }
            });
        }
    }
}
