/*
 * Shows a list of viewed domains and lets the user clear it. bindData attaches the adapter and
 * starts a fetch through Api.viewsHistory. On success the field mList is replaced by the returned
 * list. The inner Adapter reads mList on every count and bind, so the rows, the empty placeholder
 * and the delete icon follow whatever mList holds. The top-right icon opens a confirmation dialog
 * whose positive button calls Api.cleanViewsHistory. Both requests show a progress dialog and
 * dismiss it in their success and error callbacks.
 */
package com.gz.lian.ui.user;

import android.text.TextUtils;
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
import com.gz.lian.mode.DomainBase;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class ViewsHistoryActivity extends BaseActivity {

    /**
     * Starts empty, so the adapter reports zero rows before the first response arrives.
     * listHistory swaps this reference rather than filling it, which works because the adapter
     * reads this field each time.
     */
    private List<DomainBase> mList = new ArrayList<>();

    private ListView listView;
    private Adapter mAdapter;
    private View ll_none;
    private ImageView iv_right;

    @Override
    protected void findViews() {
        initTitleBar("历史记录", true);
        listView = getViewById(R.id.listView);
        ll_none = getViewById(R.id.ll_none);
        iv_right = getViewById(R.id.iv_right);
        // Only the image is set here. Visibility is switched later by the fetch and clear results.
        iv_right.setImageResource(R.drawable.lishijilu_delete);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        listHistory();
    }

    @Override
    protected void bindListener() {
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCleanDialog();
            }
        });
    }

    private void showCleanDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否清空当前历史记录?");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        // Only the positive button acts; the negative handler is empty, so cancelling leaves the
        // history untouched.
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                cleanHistory();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    private void cleanHistory() {
        showProgressDialog("正在清除...");
        Api.cleanViewsHistory(new ResponListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()){
                    // Clears the current list in place and refreshes the adapter, so it reports
                    // zero rows. The placeholder is shown and the delete icon hidden, which
                    // removes the way to request another clear on an empty list.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    ll_none.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.GONE);
                } else {
                    // A false result keeps the existing rows and only shows the server's message.
                    toast(response.getErrmsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }
        });
    }

    private void listHistory() {
        showProgressDialog("正在获取数据...");
        Api.viewsHistory(new ResponListener<ListResponse<DomainBase>>() {
            @Override
            public void onResponse(ListResponse<DomainBase> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    mList = response.getData().getList();
                    mAdapter.notifyDataSetChanged();
                    // For example, 3 items gives placeholder GONE and delete icon VISIBLE, while 0
                    // items gives the reverse.
                    ll_none.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                    iv_right.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    toast(response.getErrmsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
                // no response body on timeouts or missing connection
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Writes the raw error body to standard output, decoded with the platform
                    // default charset. The connectError call above runs whether or not a body
                    // exists.
                    System.out.println(new String(error.networkResponse.data));
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_views_history;
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_views_history, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View contentView) {
            ImageView iv_logo = getViewById(contentView, R.id.iv_logo);
            TextView tv_domain = getViewById(contentView, R.id.tv_domain);
            TextView tv_sale_type = getViewById(contentView, R.id.tv_sale_type);
            TextView tv_desc = getViewById(contentView, R.id.tv_desc);
            TextView tv_time = getViewById(contentView, R.id.tv_time);

            Glide.with(ViewsHistoryActivity.this)
                    .load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_logo);
            tv_domain.setText(mList.get(position).domain);
            // TextUtils.isEmpty covers both null and empty descriptions, which show a dash
            // placeholder instead of a blank.
            tv_desc.setText(TextUtils.isEmpty(mList.get(position).desc) ? "- -" : mList.get(position).desc);
            tv_time.setText(Utils.timeFormat(mList.get(position).createTime));
            // saleType 0 gets the fixed-price label; any other value, not only 1, gets the bidding
            // label.
            tv_sale_type.setText("出售类型：" + (mList.get(position).saleType == 0 ? "一口价" : "竞价"));
            // site == 1 adds a marker drawable to the domain text; every other value clears all of
            // its compound drawables.
            if (mList.get(position).site == 1){
                Utils.setCompoundDrawables(tv_domain, null, null, getDrawable(R.drawable.lianwang_sign_zhan), null);
            } else {
                Utils.setCompoundDrawables(tv_domain, null, null, null, null);
            }
        }
    }
}
