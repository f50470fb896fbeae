/*
 * Shows the circles the user has joined as a pull-to-refresh, paged list that ends with one extra
 * row opening circle creation. listCircles fetches the current page and uses the shared page
 * counter to decide whether to replace the list (page 1) or append to it. A long press on a circle
 * opens a popup at the last touch-down point to pin or unpin it. A successful change, or a
 * RESULT_OK return from the creation or detail screen under request code 101, reloads from page 1.
 * The title-bar icon opens collected topics, and its indicator follows a locally stored count on
 * each resume.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MyCircleActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Backing data for the adapter; the adapter always shows one more row than this list holds.
     */
    private List<BaseCircle> mList = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Page number the next request asks for: reset to 1 before a full reload and advanced after
     * each successful load.
     */
    private int page = 1;
    private ImageView iv_right;
    /**
     * Last ACTION_DOWN point in the list's own coordinates, written by the item touch listener and
     * read by showTopDialog to place the popup.
     */
    private int touchY = 0;
    private int touchX = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_mycircle;
    }

    @Override
    protected void findViews() {
        initTitleBar("我的链圈", true);
        recyclerView = getViewById(R.id.recyclerView);
        refreshLayout = getViewById(R.id.refreshLayout);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.wodelianquan_shoucang);
        iv_right.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        recyclerView.setAdapter(mAdapter);
        refreshLayout.startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until bindData has built the adapter; after that, each resume passes whether the
        // locally stored collect_total count is above zero.
        if (mAdapter != null)
            setNewsVisiable(LocalDataUtil.getData(getApplicationContext(), "collect_total", int.class) > 0);
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting first makes the response handler clear the list instead of appending
                // to it.
                page = 1;
                listCircles();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // No reset: page already points past the last loaded page.
                listCircles();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(MyCircleActivity.this).toMyCollectTopicsActivity().start();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the down point is recorded, and returning false leaves every event to the
                // list and its items, so scrolling, taps and long presses behave as usual.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = (int) e.getY();
                    touchX = (int) e.getX();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(MyCircleActivity.this).toSearchCircleActivity().start();
            }
        });
    }

    private void listCircles() {
        Api.listJoinCircles(new ResponListener<ListResponse<BaseCircle>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both spinners are stopped on every outcome because either a refresh or a
                // load-more may be the pending call.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<BaseCircle> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    // Requires the response to carry a list, possibly empty.
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // advance so the next load-more asks for the following page
                    page++;
                    // A page shorter than 20 items is taken as the last one: pages of 20 then 7
                    // items leave 27 rows, page at 3, and load-more switched off.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, page);
    }

    /**
     * isTop true means the popup offers to pin and false means it offers to unpin; the caller
     * passes true for a circle whose is_top is 0.
     */
    private void showTopDialog(final String id, final boolean isTop) {
        View view = getLayoutInflater().inflate(R.layout.dialog_top_circle, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(isTop ? "置顶圈子" : "取消置顶圈子");
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The background drawable, together with outside-touchable and focusable, lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Placed at the recorded down point. These coordinates are relative to the list, so the
        // list's position in the window is added.
        int[] listLocation = new int[2];
        recyclerView.getLocationInWindow(listLocation);
        // For example, a list at (0, 240) in the window and a down point of (60, 310) in the list
        // put the popup's top-left corner at (60, 550).
        popupWindow.showAtLocation(recyclerView, Gravity.TOP | Gravity.LEFT, listLocation[0] + touchX, listLocation[1] + touchY);
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request so the popup does not linger while the call runs.
                popupWindow.dismiss();
                setTop(id, isTop);
            }
        });
    }

    /**
     * Sends the pin state for one circle. On success the whole list reloads from page 1 so the new
     * order shows; on a failed result the server message is toasted.
     */
    private void setTop(String id, boolean isTop) {
        Api.setTopCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isResult()) {
                    page = 1;
                    listCircles();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, isTop);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used by both the creation row and circle detail, so any
        // RESULT_OK from them triggers a full reload.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            page = 1;
            listCircles();
        }
    }

    /**
     * Positions 0 to mList.size()-1 are circles and position mList.size() is the creation row:
     * with 3 circles, getItemCount gives 4 and position 3 has type 2.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a type other than 1 or 2, which getItemViewType never returns.
            ViewHolder viewHolder = null;
            if (viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.item_home_circle, parent, false);
                viewHolder = new ViewHolder(view);
            }
            if (viewType == 2) {
                View view = getLayoutInflater().inflate(R.layout.item_create_circle, parent, false);
                viewHolder = new ViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == 2) {
                holder.bindCreateData();
            }
            if (getItemViewType(position) == 1) {
                holder.bindCircleData(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mList.size()) return 2;
            return 1;
        }

        @Override
        public int getItemCount() {
            return mList.size() + 1;
        }
    }

    /**
     * One holder class serves both layouts; views are looked up on every bind and listeners are
     * replaced each time.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindCreateData() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(MyCircleActivity.this).toCreateCircleActivity().requestCode(101).start();
                }
            });
        }

        public void bindCircleData(final int position) {
            ImageView ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
            TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
            TextView tvDomain = (TextView) itemView.findViewById(R.id.tv_domain);
            ImageView ivFufei = (ImageView) itemView.findViewById(R.id.iv_fufei);
            TextView tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            ImageView ivNews = (ImageView) itemView.findViewById(R.id.iv_news);
            TextView tvSale = (TextView) itemView.findViewById(R.id.tv_sale);
            // An empty or null bgimg uses a local background; otherwise Glide loads the URL with a
            // placeholder and no crossfade.
            if (TextUtils.isEmpty(mList.get(position).bgimg)) {
                ivBg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
            } else
                Glide.with(MyCircleActivity.this).load(mList.get(position).bgimg).placeholder(R.drawable.default_image).dontAnimate().into(ivBg);
            tvName.setText(mList.get(position).name);
            tvDomain.setText(mList.get(position).domain);
            tvDesc.setText(mList.get(position).desc);
            // A charge_type of 0 hides the paid badge; the has_update and is_sale markers show
            // only when their value is exactly 1.
            ivFufei.setVisibility(mList.get(position).charge_type == 0 ? View.GONE : View.VISIBLE);
            ivNews.setVisibility(mList.get(position).has_update == 1 ? View.VISIBLE : View.GONE);
            tvSale.setVisibility(mList.get(position).is_sale == 1 ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The circle id is read from mList at click time, using the position captured
                    // at bind.
                    Router.with(MyCircleActivity.this).toCircleDetailActivity(mList.get(position).id).requestCode(101).start();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Offers pinning when is_top is 0 and unpinning otherwise.
                    showTopDialog(mList.get(position).id, mList.get(position).is_top == 0);
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });
        }
    }
}
