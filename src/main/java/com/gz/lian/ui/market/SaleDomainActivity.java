/*
 * Shows the user's domains page by page, lets them tick some, and sends the ticked ones to a
 * fixed-price or bidding setup screen. The filters `type` (category), `sort` and `keyword` are all
 * read by `listMyDomains`. Every change to a filter calls `refreshLayout.startRefresh()`, and the
 * refresh listener resets `page` to 1 before loading again. `checkedList` holds the ticked domain
 * strings and is shared by the list adapter, the bulk select buttons and the sell button.
 * `refreshStatus` keeps the top and bottom bars, counters and select-all label in step with it.
 */
package com.gz.lian.ui.market;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CategoryAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.mode.Category;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 出售域名
 */
@RouterAct
public class SaleDomainActivity extends BaseActivity {

    private LinearLayout ll_bottom;
    private TextView tv_title_nums;
    private TextView tv_sell;
    private ImageView iv_search;
    private TextView tv_register_domain;
    private ImageView iv_right;
    private LinearLayout ll_top;
    private TextView tv_select_all;
    private TextView tv_none;
    private TextView tv_category;
    private View ll_category_none;
    private TextView tv_category_none;
    private RadioGroup radioGroup;
    private View v_line;
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * One-based number of the next page to request; it is reset to 1 on refresh and advanced only
     * after a successful response.
     */
    private int page = 1;
    private Adapter mAdapter;
    private List<MyDomain> mList = new ArrayList<>();
    /**
     * Selection is stored by domain string, not by list position, so it survives appends but is
     * matched by value.
     */
    private List<String> checkedList = new ArrayList<>();

    /**
     * Category filter sent to the server; -2 means no category was picked, and only then does the
     * empty state offer domain registration.
     */
    private int type = -2;
    /**
     * Sort order sent with each request: 0 from the first sort option, 1 from the second.
     */
    private int sort = 0;
    /**
     * Search text sent with each request; a non-empty value makes an empty result show the "no
     * search result" message.
     */
    private String keyword;

    /**
     * The three popups are built lazily on first use and then cached, so their listeners and
     * contents are created only once.
     */
    private PopupWindow mSortDialog;
    private PopupWindow mCategoryDialog;
    private PopupWindow mSearchDialog;

    @Override
    protected void findViews() {
        initTitleBar("出售域名", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        ll_bottom = getViewById(R.id.ll_bottom);
        ll_top = getViewById(R.id.ll_top);
        tv_title_nums = getViewById(R.id.tv_title_nums);
        tv_sell = getViewById(R.id.tv_sell);
        radioGroup = getViewById(R.id.radioGroup);
        tv_category = getViewById(R.id.tv_category);
        v_line = getViewById(R.id.v_line);
        iv_search = getViewById(R.id.iv_search);
        tv_select_all = getViewById(R.id.tv_select_all);
        tv_none = getViewById(R.id.tv_none);
        tv_register_domain = getViewById(R.id.tv_register_domain);
        ll_category_none = getViewById(R.id.ll_category_none);
        tv_category_none = getViewById(R.id.tv_category_none);
        // Pull-down refresh is turned off; loading happens only through `startRefresh()` calls and
        // load-more.
        refreshLayout.setEnableRefresh(false);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.chushouyuming_btn);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Starts the first load; `page` is 1, so the list is filled from scratch.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the response handler clear `mList` instead of appending to
                // it.
                page = 1;
                listMyDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Keeps the current `page`, which was already advanced by the last successful
                // load, so the next page is appended.
                listMyDomains();
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(SaleDomainActivity.this).toDomainManagerActivity().start();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped domain in or out of the selection; two rows with the same
                // domain string would toggle together.
                if (checkedList.contains(mList.get(position).domain)) {
                    checkedList.remove(mList.get(position).domain);
                } else {
                    checkedList.add(mList.get(position).domain);
                }
                mAdapter.notifyDataSetChanged();
                refreshStatus();
            }
        });
        tv_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: something ticked, then a sale type chosen, then each ticked
                // domain in list order.
                if (checkedList.size() == 0) {
                    toast("请先选择一个域名");
                    return;
                }

                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    toast("请先选择出售类型");
                    return;
                }

                List<DomainBase> domainBases = new ArrayList<>();
                for (MyDomain myDomain : mList) {
                    if (checkedList.contains(myDomain.domain)) {
                        // The first ticked domain already on sale, or needing renewal, aborts the
                        // whole sale with a dialog. An on-sale item is found before a renewal item
                        // when it comes earlier in `mList`.
                        if (myDomain.onSale == 1) {
                            showHadOnSaleDialog();
                            return;
                        }
                        if (myDomain.renew == 1) {
                            showXuFeiDialog();
                            return;
                        }
                        domainBases.add(myDomain);
                    }
                }

                // Both setup screens use request code 101, and `onActivityResult` reloads the list
                // when they return.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_yikoujia) {
                    Router.with(SaleDomainActivity.this).toFixedPriceSetupActivity((ArrayList) domainBases).requestCode(101).start();
                }

                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_jingjia) {
                    Router.with(SaleDomainActivity.this).toActualPriceSetupActivity((ArrayList) domainBases).requestCode(101).start();
                }
            }
        });

        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectCategoryDialog();
            }
        });
        findViewById(R.id.iv_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        // Clears the whole selection, which hides the top and bottom bars through `refreshStatus`.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedList.clear();
                mAdapter.notifyDataSetChanged();
                refreshStatus();
            }
        });
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. If every loaded row is ticked, it clears them all; otherwise
                // it adds only the missing ones. For example, with 3 rows and 1 ticked, the other
                // 2 are added.
                if (checkedList.size() == mList.size()) {
                    checkedList.clear();
                } else {
                    for (MyDomain myDomain : mList) {
                        if (!checkedList.contains(myDomain.domain)) {
                            checkedList.add(myDomain.domain);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                refreshStatus();
            }
        });
        tv_register_domain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(SaleDomainActivity.this).toDomainRegisterActivity().requestCode(102).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 after any returning screen, ignoring `requestCode`, `resultCode` and
        // `data`. This also clears the selection.
        refreshLayout.startRefresh();
    }

    private void showXuFeiDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("当前已选域名存在需续费项，\n请先续费");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showHadOnSaleDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("当前勾选域名已有上架项，\n请先取消勾选");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    /**
     * Recomputes every selection-dependent view from `checkedList.size()`. Call it after any
     * change to `checkedList` or `mList`.
     */
    private void refreshStatus() {
        ll_bottom.setVisibility(checkedList.size() > 0 ? View.VISIBLE : View.GONE);
        ll_top.setVisibility(checkedList.size() > 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();

        tv_sell.setText(String.format("出售(%d)", checkedList.size()));
        tv_title_nums.setText(String.format("已选定%d个", checkedList.size()));
        // The size comparison also holds when both lists are empty, so an empty list shows the
        // "deselect all" label.
        tv_select_all.setText(checkedList.size() == mList.size() ? "全不选" : "全选");
    }

    private void listMyDomains() {
        // A single handler serves both refresh and load-more; `page` decides which one the
        // response is treated as.
        Api.listMyDomains(new ResponListener<ListResponse<MyDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both finish calls are made on every path because the request may have come from
                // either refresh or load-more.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<MyDomain> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    // Any successful load, including a load-more page, drops the current
                    // selection.
                    checkedList.clear();
                    mList.addAll(response.getData().getList());
                    // A page with fewer than 20 items is treated as the last one, so load-more
                    // stops.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advanced only here, so a failed request will retry the same page on the next
                    // load-more.
                    page++;
                    refreshStatus();
                    // Chooses the empty state. An active search wins over the category check. With
                    // no category (`type == -2`) the full empty view with a register button is
                    // shown; otherwise the smaller category message is shown.
                    if (mList.size() == 0) {
                        if (!TextUtils.isEmpty(keyword)) {
                            tv_category_none.setText("没有搜索到相关域名信息");
                            findViewById(R.id.ll_none).setVisibility(View.GONE);
                            ll_category_none.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (type == -2) {
                            tv_none.setText("当前暂无域名");
                            tv_register_domain.setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_none).setVisibility(View.VISIBLE);
                            ll_category_none.setVisibility(View.GONE);
                        } else {
                            tv_category_none.setText("当前分类暂无域名");
                            tv_register_domain.setVisibility(View.GONE);
                            findViewById(R.id.ll_none).setVisibility(View.GONE);
                            ll_category_none.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_category_none.setVisibility(View.GONE);
                        findViewById(R.id.ll_none).setVisibility(View.GONE);
                    }
                } else {
                    // On a server-side failure the list and selection are left unchanged and only
                    // the server message is shown.
                    toast(response.getErrmsg());
                }
            }
        }, page, type, sort, keyword, 0,1);
    }

    /**
     * The search popup drops below `v_line`. Submitting from the keyboard reloads with the typed
     * text.
     */
    private void showSearchDialog() {
        if (mSearchDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_domain_search, null);
            mSearchDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that, together with outside-touchable, a touch
            // outside the popup dismisses it.
            mSearchDialog.setBackgroundDrawable(new BitmapDrawable());
            mSearchDialog.setFocusable(true);
            mSearchDialog.setOutsideTouchable(true);

            EditText editText = view.findViewById(R.id.et_search);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both the search and done keyboard actions submit. Returning false leaves the
                    // keyboard's default handling in place.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        keyword = editText.getText().toString().trim();
                        mSearchDialog.dismiss();
                        refreshLayout.startRefresh();
                    }
                    return false;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // `keyword` follows every edit. Text typed and then cancelled is therefore
                    // still sent with the next reload, for example after a category change.
                    keyword = editText.getText().toString().trim();
                }
            });

            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchDialog.dismiss();
                }
            });
            view.findViewById(R.id.v_shadow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchDialog.dismiss();
                }
            });
        }
        mSearchDialog.showAsDropDown(v_line);
    }

    /**
     * Each sort option sets `sort`, closes the popup and reloads from page 1.
     */
    private void showSortDialog() {
        if (mSortDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_domain_sort, null);
            mSortDialog = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSortDialog.setBackgroundDrawable(new BitmapDrawable());
            mSortDialog.setFocusable(true);
            mSortDialog.setOutsideTouchable(true);

            view.findViewById(R.id.tv_sort_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sort = 0;
                    mSortDialog.dismiss();
                    refreshLayout.startRefresh();
                }
            });
            view.findViewById(R.id.tv_sort_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sort = 1;
                    mSortDialog.dismiss();
                    refreshLayout.startRefresh();
                }
            });

        }
        // The popup is anchored to the top-right of the screen, at the on-screen y of `v_line`, so
        // it lines up with that divider.
        int[] location = new int[2];
        v_line.getLocationOnScreen(location);
        mSortDialog.showAtLocation(v_line, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
    }

    /**
     * Picking a category stores its `cid` as `type`, shows its title, and reloads from page 1.
     */
    private void showSelectCategoryDialog() {
        if (mCategoryDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_select_category, null);
            mCategoryDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCategoryDialog.setBackgroundDrawable(new BitmapDrawable());
            mCategoryDialog.setFocusable(true);
            mCategoryDialog.setOutsideTouchable(true);

            GridView gridView = view.findViewById(R.id.gridView);
            // Categories are read from the local database only when the popup is first built,
            // because the popup is cached afterwards.
            CategoryAdapter adapter = new CategoryAdapter(this, CategoryImpl.queryCategory());
            gridView.setAdapter(adapter);
            adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
                @Override
                public void onClick(Category category) {
                    type = category.cid;
                    tv_category.setText(category.title);
                    mCategoryDialog.dismiss();
                    refreshLayout.startRefresh();
                }
            });

            view.findViewById(R.id.v_shadow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryDialog.dismiss();
                }
            });
        }

        // Dropped under `v_line` and shifted up 3 pixels.
        mCategoryDialog.showAsDropDown(findViewById(R.id.v_line), 0, -3);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sale_domain;
    }

    /**
     * Rows are built by `getContentView` and filled by `bindData`. Both read the activity's
     * `mList` and `checkedList` directly, so a `notifyDataSetChanged()` call is needed after
     * changing either list.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and `bindData` then sets every field on it.
            return getLayoutInflater().inflate(R.layout.item_my_domain, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvDomain = getViewById(view, R.id.tv_domain);
            TextView tvTime = getViewById(view, R.id.tv_time);
            TextView tvType = getViewById(view, R.id.tv_type);
            ImageView ivSite = getViewById(view, R.id.iv_site);
            ImageView ivChecked = getViewById(view, R.id.iv_checked);
            TextView tvXu = getViewById(view, R.id.tv_xu);
            View llOnsale = getViewById(view, R.id.ll_onsale);
            // The on-sale marker follows `onSale == 1`, the same flag that blocks selling.
            llOnsale.setVisibility(mList.get(position).onSale == 1 ? View.VISIBLE : View.GONE);

            Glide.with(SaleDomainActivity.this).load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);
            ivChecked.setVisibility(View.VISIBLE);
            tvDomain.setText(mList.get(position).domain);
            // Passes `createTime` to the shared time formatter with a minute-precision pattern.
            tvTime.setText(Utils.timeFormat(mList.get(position).createTime, "yyyy-MM-dd HH:mm"));
            tvType.setText("分类：" + Utils.domainTypeToStr(mList.get(position).type));
            ivSite.setVisibility(View.GONE);
            // `expireTime` is compared in seconds with the current time. The renewal tag shows
            // when 30 days (2592000 seconds) or less remain. For example, 10 days left gives
            // 864000, which is not above 2592000, so the tag is visible.
            tvXu.setVisibility(mList.get(position).expireTime - System.currentTimeMillis() / 1000 > 2592000 ? View.GONE : View.VISIBLE);

            // The checkbox image reflects whether this row's domain string is in `checkedList`.
            ivChecked.setImageResource(checkedList.contains(mList.get(position).domain) ?
                    R.drawable.checkbox_checked : R.drawable.checkbox_normal);

            // `site == 1` places an icon at the right of the domain text; any other value clears
            // all compound drawables.
            if (mList.get(position).site == 1) {
                Utils.setCompoundDrawables(tvDomain, null, null, getDrawable(R.drawable.lianwang_sign_zhan), null);
            } else {
                Utils.setCompoundDrawables(tvDomain, null, null, null, null);
            }
        }
    }
}
