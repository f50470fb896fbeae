/*
 * Shows the logged-in user's joined circles as a pull-to-refresh, paged list that ends with one
 * extra row opening circle creation; when logged out, it shows a login panel instead. bindData
 * picks between the two and reruns on each login change. listCircles uses the shared page counter
 * to either replace the list (page 1) or append to it. A long press on a circle opens a popup near
 * the touch point to pin or unpin it. A successful change, or a RESULT_OK under request code 101,
 * reloads from page 1.
 */
package com.gz.lian.ui.circle;

import android.app.Activity;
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
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.network.Api;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCircleFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Backing data for the adapter, which always shows one more row than this list holds.
     */
    private List<BaseCircle> mList = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Next page to request; set to 1 before each full reload and advanced after each successful
     * load.
     */
    private int page = 1;
    /**
     * Panel shown in place of the list while logged out.
     */
    private View ll_loginout;
    private int touchY = 0;
    /**
     * Last ACTION_DOWN point in raw screen coordinates, used to place the pin popup.
     */
    private int touchX = 0;

    @Override
    protected int getContentView() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void findViews() {
        recyclerView = getViewById(R.id.recyclerView);
        refreshLayout = getViewById(R.id.refreshLayout);
        ll_loginout = getViewById(R.id.ll_loginout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    }

    @Override
    protected void bindData() {
        // Each time this runs while logged in, a new adapter is attached and a refresh is started,
        // so the list is built from page 1.
        if (isLogined()) {
            ll_loginout.setVisibility(View.GONE);
            mAdapter = new Adapter();
            recyclerView.setAdapter(mAdapter);
            refreshLayout.startRefresh();
        } else {
            ll_loginout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLoginChange(boolean isLogin) {
        super.onLoginChange(isLogin);
        // Rerunning bindData swaps between the list and the login panel to match the new login
        // state.
        bindData();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh while logged out sends no request.
                if (!isLogined()) return;
                page = 1;
                listCircles();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Uses page as it was left by the last successful load.
                listCircles();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the down point is recorded, and returning false leaves all events to the
                // list, so scrolls, taps and long presses work as usual.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = (int) e.getRawY();
                    touchX = (int) e.getRawX();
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

        getViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_HOME).start();
            }
        });
    }

    private void listCircles() {
        Api.listJoinCircles(new ResponListener<ListResponse<BaseCircle>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both spinners are stopped on every outcome since either kind of load may be
                // pending.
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
                    // A page of fewer than 20 items is treated as the last: 20 then 13 items give
                    // 33 rows, page 3, and load-more turned off.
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
     * isTop true makes the popup offer pinning and false makes it offer unpinning; the popup is
     * dismissed before setTop sends the change.
     */
    private void showTopDialog(final String id, final boolean isTop) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_top_circle, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(isTop ? "置顶圈子" : "取消置顶圈子");
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Paired with outside-touchable and focusable, the background lets a tap outside dismiss
        // the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drawn 70 dp above the raw touch point: for example, a touch at (120, 900) on a screen
        // where dp2px gives 210 px for 70 dp places it at (120, 690).
        popupWindow.showAtLocation(recyclerView, Gravity.TOP | Gravity.LEFT, touchX, touchY - Utils.dp2px(getActivity().getApplicationContext(), 70.0F));
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                setTop(id, isTop);
            }
        });
    }

    /**
     * Sends the new pin state. Success reloads the list from page 1 to show the new order, and a
     * failed result toasts the server message.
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
        // 101 is the request code for both the creation row and circle detail, so a RESULT_OK from
        // either triggers a full reload.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            page = 1;
            listCircles();
        }
    }

    /**
     * Circles fill positions 0 to mList.size()-1 and the creation row sits at mList.size(), so an
     * empty list still shows one item: the creation row at position 0.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Null only for a view type other than 1 or 2, which getItemViewType never produces.
            ViewHolder viewHolder = null;
            if (viewType == 1) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_home_circle, parent, false);
                viewHolder = new ViewHolder(view);
            }
            if (viewType == 2) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_create_circle, parent, false);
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
     * Serves both layouts; views are looked up and listeners replaced on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindCreateData() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(getActivity()).toCreateCircleActivity().requestCode(101).start();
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
            // An empty or null bgimg falls back to a local drawable; otherwise Glide loads it with
            // a placeholder and no animation.
            if (TextUtils.isEmpty(mList.get(position).bgimg)) {
                ivBg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
            } else
                Glide.with(getActivity()).load(mList.get(position).bgimg).placeholder(R.drawable.default_image).dontAnimate().into(ivBg);
            tvName.setText(mList.get(position).name);
            tvDomain.setText(mList.get(position).domain);
            tvDesc.setText(mList.get(position).desc);
            // The paid badge hides when charge_type is 0; the update and sale markers show only
            // when their flags equal 1.
            ivFufei.setVisibility(mList.get(position).charge_type == 0 ? View.GONE : View.VISIBLE);
            ivNews.setVisibility(mList.get(position).has_update == 1 ? View.VISIBLE : View.GONE);
            tvSale.setVisibility(mList.get(position).is_sale == 1 ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the circle's detail for a result under 101, reading the id from mList
                    // at click time via the position captured at bind.
                    Router.with(getActivity()).toCircleDetailActivity(mList.get(position).id).requestCode(101).start();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // An is_top of 0 offers pinning and any other value offers unpinning;
                    // returning true consumes the long press so no click follows.
                    showTopDialog(mList.get(position).id, mList.get(position).is_top == 0);
                    return true;
                }
            });
        }
    }
}
