/*
 * Sets up the buy-orders screen: a titled page with a refresh layout and a list whose inner
 * adapter inflates one item layout per row.
 */
package com.gz.lian.ui.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.router.annotation.RouterAct;

/**
 * 我的委托买入
 */
@RouterAct
public class MyBuysActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;

    @Override
    protected void findViews() {
        initTitleBar("我的委托买入", true);

        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        // The adapter is attached once views are found. No listeners or refresh handling are
        // bound.
        mAdapter = new Adapter();

        listView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {

    }

    private Adapter mAdapter;

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Each row gets a newly inflated item view without a parent; bindData then leaves it
            // as inflated.
            return getLayoutInflater().inflate(R.layout.item_mybugs, null);
        }

        @Override
        public void bindData(int position, View view) {

        }

        @Override
        public int getDataCount() {
            // The row count is fixed rather than read from a data list.
            return 20;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mybuys;
    }
}
