/*
 * Shows a paged, sortable list of market domain search results and passes taps on the filter label
 * back to its host. Every fetch goes through the refresh layout: pull-to-refresh resets page to 1,
 * load-more keeps the current page, and both call getResult, which sends the stored conditions,
 * tag, page and the sort_type/sort pair to the market search and merges the returned items into
 * mList. The radio buttons and the drop-down sort popup only change sort_type and sort and then
 * restart a refresh. After each successful load, a one-second timer redraws the rows so their
 * remaining times keep counting down.
 */
package com.gz.lian.ui.market;

import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.MarketDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketSearchResultFragment extends BaseFragment {


    /**
     * Calling startRefresh on this layout is how every reload is triggered, so the page reset in
     * onRefresh applies to searches and sort changes alike.
     */
    private RefreshLayout refreshLayout;

    private ListView listView;


    private Adapter mAdapter;

    @Override
    protected void findViews() {
        rb_default = getViewById(R.id.rb_default);
        iv_triangle = getViewById(R.id.iv_triangle);
        rb_price = getViewById(R.id.rb_price);
        v_shadow = getViewById(R.id.v_shadow);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Starting a refresh here, instead of calling getResult directly, lets the first load
        // follow the same page-1 path as a pull-to-refresh.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // With page back at 1, the response handler clears mList before adding items, so
                // the old results are replaced instead of extended.
                page = 1;
                getResult();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // page is not touched here because getResult already moved it past the last page
                // that loaded.
                getResult();
            }
        });

        getViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnFilterClickListener != null) {
                    // tag is whatever setOnFilterClickListener stored (-1 until then), so the
                    // listener can tell which result list asked for the filter.
                    mOnFilterClickListener.onClick(tag);
                }
            }
        });

        rb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two radio buttons are kept exclusive by hand: checking one unchecks the
                // other, and the other's listener then checks this one back only if it became
                // unchecked.
                rb_price.setChecked(!isChecked);
            }
        });

        rb_default.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // isChecked is read before the click that follows this ACTION_UP toggles the
                // button. So the first tap on an unchecked rb_default only checks it, and only a
                // tap on an already checked one opens or closes the popup. Returning false lets
                // the button still handle the touch.
                if (event.getAction() == event.ACTION_UP && rb_default.isChecked()) {
                    if (mSortDialog != null && mSortDialog.isShowing()) {
                        mSortDialog.dismiss();
                    } else {
                        rotateAnim();
                        showSortDialog();
                    }

                }
                return false;
            }
        });

        getViewById(R.id.ll_defalut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // performClick skips the touch listener above, so tapping the row only checks
                // rb_default and never opens the popup.
                rb_default.performClick();
            }
        });

        rb_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rb_default.setChecked(!isChecked);
                // Only the side that becomes checked changes the sort. The price button always
                // asks for sort_type 1 with sort 0.
                if (isChecked) {
                    sort_type = 1;
                    sort = 0;
                    refreshLayout.startRefresh();
                }
            }
        });

        iv_triangle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Same toggle as rb_default, so the arrow icon also opens and closes the popup,
                // but only while the default sort is selected.
                if (event.getAction() == event.ACTION_UP && rb_default.isChecked()) {
                    if (mSortDialog != null && mSortDialog.isShowing()) {
                        mSortDialog.dismiss();
                    } else {
                        rotateAnim();
                        showSortDialog();
                    }

                }
                return false;
            }
        });

        v_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v_shadow is shown only while the popup is open (see showSortDialog), so tapping
                // the dimmed area closes it.
                if (mSortDialog != null && mSortDialog.isShowing()) {
                    mSortDialog.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // saleType 0 opens the fixed-price detail and 1 opens the auction detail. Any
                // other value leaves the tap without effect.
                if (mList.get(position).saleType == 0) {
                    Router.with(getActivity()).toFixedPriceDetailActivity(mList.get(position).id).start();
                }

                if (mList.get(position).saleType == 1) {
                    Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).id).start();
                }
            }
        });
    }

    /**
     * Shared by the adapter, the item click handler and getResult. It is only changed on a
     * successful response.
     */
    private List<MarketDomain> mList = new ArrayList<>();

    public void setOnFilterClickListener(MarketSearchResultActivity.OnFilterClickListener mOnFilterClickListener, int tag) {
        this.mOnFilterClickListener = mOnFilterClickListener;
        this.tag = tag;
    }

    private HashMap<String, String> conditionMap;


    /**
     * Before bindData has created mAdapter, the conditions are only stored, and the refresh
     * started in bindData picks them up. After that, each call restarts the list at page 1.
     */
    public void search(HashMap<String, String> conditionMap) {
        this.conditionMap = conditionMap;

        if (mAdapter != null) {
            refreshLayout.startRefresh();
        }

    }

    private void getResult() {
        hideSoftInput(getActivity().getCurrentFocus());
        Api.searchMarket(new ResponListener<ListResponse<MarketDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Both indicators are stopped because the same call serves refresh and load-more.
                // page and mList stay as they were, so a retry asks for the same page.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();

                connectError();
            }

            @Override
            public void onResponse(ListResponse<MarketDomain> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()) {

                    if (page == 1) {
                        mList.clear();
                    }

                    // A page with fewer than 20 items counts as the last one. For example, 13
                    // items sets load-all so that load-more stops.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    // page only advances after a successful response, so it always points at the
                    // next page not yet loaded.
                    page++;
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();

                    // The empty-state view is shown only when the combined list has no items, not
                    // when just the last page was empty.
                    getViewById(R.id.ll_none).setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                    // Restarting the timer after every load keeps exactly one timer redrawing the
                    // countdowns.
                    startCountDown();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, conditionMap, tag, page, sort_type, sort);

    }

    /**
     * Rows read mList directly, so any change to it must be followed by notifyDataSetChanged, as
     * getResult and the timer do.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_market, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {

            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvDomain = getViewById(view, R.id.tv_domain);
            TextView tvPrice = getViewById(view, R.id.tv_price);
            TextView tvDesc = getViewById(view, R.id.tv_desc);
            TextView tvTime = getViewById(view, R.id.tv_time);
            TextView tvBuy = getViewById(view, R.id.tv_buy);
            ImageView ivSite = getViewById(view, R.id.iv_site);

            ivSite.setVisibility(mList.get(position).site == 1 ? View.VISIBLE : View.GONE);

            Glide.with(getActivity()).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);

            // The keyword comes from the latest search conditions; with no conditions yet, no
            // highlight is requested.
            String keyword = conditionMap != null ? conditionMap.get("keyword") : null;
            tvDomain.setText(Utils.highLightText(mList.get(position).domain, keyword, getResources().getColor(R.color.color_text_red)));
            tvPrice.setText(Utils.decimalFormat(mList.get(position).price, ",##0.00"));
            tvDesc.setText(TextUtils.isEmpty(mList.get(position).desc) ? "- -" : mList.get(position).desc);
            // endTime is in seconds and is turned into milliseconds before subtracting the current
            // time. The 1000L literal keeps the product in long range; for example, 1,700,000,000
            // seconds times 1000 overflows an int.
            tvTime.setText("剩余" + Utils.getAuctionCoundDownString(mList.get(position).endTime * 1000L - System.currentTimeMillis()));

        }
    }

    /**
     * Sent with every search and handed back on filter clicks, -1 until a listener is registered.
     */
    private int tag = -1;

    private MarketSearchResultActivity.OnFilterClickListener mOnFilterClickListener;

    /**
     * 1-based index of the next page to request.
     */
    private int page = 1;

    /**
     * Pairs in use: default 0/1, price button 1/0, popup options 0/1, 1/1, 2/0, 3/1 and 3/0.
     */
    private int sort_type = 0;
    private int sort = 1;


    private RadioButton rb_default;
    private ImageView iv_triangle;
    private PopupWindow mSortDialog;
    private RadioButton rb_price;
    private View v_shadow;

    private void rotateAnim() {
        Animation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the arrow turned at 180 degrees while the popup is open, and
        // revertRotateAnim turns it on to 360, which looks the same as the start.
        animation.setFillAfter(true);
        animation.setDuration(300);
        iv_triangle.startAnimation(animation);
    }

    private void revertRotateAnim() {
        Animation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(300);
        iv_triangle.startAnimation(animation);
    }

    /**
     * The popup is rebuilt on every show so the highlighted option matches the current
     * sort_type/sort pair.
     */
    private void initPopuptWindow() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popu_market_search_sort_type, null);
        TextView tvSort1 = view.findViewById(R.id.tv_sort_1);
        TextView tvSort2 = view.findViewById(R.id.tv_sort_2);
        TextView tvSort3 = view.findViewById(R.id.tv_sort_3);
        TextView tvSort4 = view.findViewById(R.id.tv_sort_4);
        TextView tvSort5 = view.findViewById(R.id.tv_sort_5);
        mSortDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSortDialog.setOutsideTouchable(true);
        mSortDialog.setFocusable(true);
        // A background drawable is set so that outside-touch dismissal works on platform versions
        // that require one.
        mSortDialog.setBackgroundDrawable(new BitmapDrawable());


        // Every way of closing the popup goes through here, so the arrow and the shadow are always
        // restored.
        mSortDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                revertRotateAnim();
                v_shadow.setVisibility(View.GONE);
            }
        });

        // Only one option is highlighted. sort_type 1 highlights option 2 even when it was set by
        // the price button with sort 0, and sort_type 3 picks option 4 or 5 by sort.
        switch (sort_type) {
            case 0:
                tvSort1.setTextColor(getResources().getColor(R.color.color_text_blue));
                Utils.setCompoundDrawables(tvSort1, getResources().getDrawable(R.drawable.search_zonghepaixu_select), null, null, null);
                break;
            case 1:

                tvSort2.setTextColor(getResources().getColor(R.color.color_text_blue));
                Utils.setCompoundDrawables(tvSort2, getResources().getDrawable(R.drawable.search_zonghepaixu_select), null, null, null);
                break;
            case 2:

                tvSort3.setTextColor(getResources().getColor(R.color.color_text_blue));
                Utils.setCompoundDrawables(tvSort3, getResources().getDrawable(R.drawable.search_zonghepaixu_select), null, null, null);
                break;
            case 3:

                if (sort == 1) {
                    tvSort4.setTextColor(getResources().getColor(R.color.color_text_blue));
                    Utils.setCompoundDrawables(tvSort4, getResources().getDrawable(R.drawable.search_zonghepaixu_select), null, null, null);
                } else {
                    tvSort5.setTextColor(getResources().getColor(R.color.color_text_blue));
                    Utils.setCompoundDrawables(tvSort5, getResources().getDrawable(R.drawable.search_zonghepaixu_select), null, null, null);
                }
                break;
        }


        view.findViewById(R.id.ll_sort_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = 0;
                sort = 1;
                // Each option sets its pair, reloads from page 1, closes the popup and puts its
                // label on rb_default.
                refreshLayout.startRefresh();
                mSortDialog.dismiss();

                rb_default.setText("综合排序");
            }
        });

        view.findViewById(R.id.ll_sort_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = 1;
                sort = 1;
                refreshLayout.startRefresh();
                mSortDialog.dismiss();

                rb_default.setText("价格从高到低");
            }
        });

        view.findViewById(R.id.ll_sort_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = 2;
                sort = 0;
                refreshLayout.startRefresh();
                mSortDialog.dismiss();

                rb_default.setText("剩余时间从短到长");
            }
        });

        view.findViewById(R.id.ll_sort_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = 3;
                sort = 1;
                refreshLayout.startRefresh();
                mSortDialog.dismiss();

                rb_default.setText("域名长度从长到短");
            }
        });

        view.findViewById(R.id.ll_sort_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = 3;
                sort = 0;
                refreshLayout.startRefresh();
                mSortDialog.dismiss();

                rb_default.setText("域名长度从短到长");
            }
        });
    }

    private void showSortDialog() {
        initPopuptWindow();
        v_shadow.setVisibility(View.VISIBLE);
        // The shadow is shown before the popup drops below the divider, and the dismiss listener
        // hides it again.
        mSortDialog.showAsDropDown(getViewById(R.id.v_divider));
    }

    private CountDownTimer mTimer;

    private void startCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Ticks every second so the remaining-time labels stay current
        mTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }
        };
        mTimer.start();
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped here so its ticks no longer redraw the adapter after the fragment's
        // view is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_market_search_result;
    }


}
