package com.gz.lian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * The app's refresh container. Lists call setLoadAll(true) after a short last page; load-more then
 * stays off until the next refresh, whether pulled or started by code, turns it back on.
 */
public class RefreshLayout extends TwinklingRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadAll(boolean loadAll) {
        setEnableLoadmore(!loadAll);
    }

    @Override
    public void setOnRefreshListener(final RefreshListenerAdapter listener) {
        super.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                setLoadAll(false);
                listener.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                listener.onLoadMore(refreshLayout);
            }
        });
    }
}
