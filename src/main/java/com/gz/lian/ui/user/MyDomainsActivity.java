/*
 * Shows the user's own domains in a paged, pull-to-refresh list that can switch into a
 * multi-select mode for putting chosen domains up for sale. Every refresh or load-more goes
 * through listMyDomains, which sends the shared page, type, sort and keyword fields to the server
 * and merges the reply into mList. The category, sort and search popups each change one of those
 * fields and then start a refresh. Selected domains live in checkedList, and refreshStatus must
 * run after any change to it or to isSelectStatus so the title button, bottom bar, sell button and
 * rows stay in step.
 */
package com.gz.lian.ui.user;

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
import com.gz.lian.BlackWhiteTransformation;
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

@RouterAct
public class MyDomainsActivity extends BaseActivity{
    private RefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout ll_bottom;
    private TextView tv_sell, tv_category, tv_right, tv_none, tv_register_domain;
    private ImageView iv_search;
    private RadioGroup radioGroup;
    private View v_line, ll_category_none;
    private TextView tv_category_none;
    private PopupWindow mCategoryDialog, mSortDialog, mSearchDialog;
    private Adapter mAdapter;
    /**
     * Next page to request, starting at 1; reset to 1 by pull-to-refresh and by search edits, and
     * advanced only after a successful response, so a failed load-more asks for the same page
     * again.
     */
    private int page = 1;
    /**
     * sort is 0 or 1, set by the two entries of the sort popup and sent to the server as is.
     */
    private int type = -2, sort = 0;     //-2全部，其余为分类id
    private boolean isSelectStatus = false;  //是否是选择状态
    /**
     * Rows the adapter shows; a page 1 response replaces its contents and later pages append to
     * it.
     */
    private List<MyDomain> mList = new ArrayList<>();
    /**
     * Selection is stored by domain string rather than by position, so it survives appended pages;
     * the tap handler toggles, so a domain appears at most once.
     */
    private List<String> checkedList = new ArrayList<>();
    /**
     * Null until the search popup is used; a null or empty value makes the empty-state logic treat
     * the list as unfiltered.
     */
    private String keyword;

    @Override
    protected int getContentView() {
        return R.layout.activity_mydomains;
    }

    @Override
    protected void findViews() {
        initTitleBar("我的域名", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        ll_bottom = getViewById(R.id.ll_bottom);
        tv_sell = getViewById(R.id.tv_sell);
        radioGroup = getViewById(R.id.radioGroup);
        tv_category = getViewById(R.id.tv_category);
        v_line = getViewById(R.id.v_line);
        iv_search = getViewById(R.id.iv_search);
        tv_none = getViewById(R.id.tv_none);
        tv_register_domain = getViewById(R.id.tv_register_domain);
        ll_category_none = getViewById(R.id.ll_category_none);
        tv_category_none = getViewById(R.id.tv_category_none);
        tv_right = getViewById(R.id.tv_right);
        // refreshStatus rewrites this text each time selection mode flips.
        tv_right.setText("选择");
    }

    @Override
    protected void bindData() {
        tv_none.setText("当前暂无域名");
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // The first page is loaded through this refresh, which reaches listMyDomains only via the
        // onRefresh listener set in bindListener.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes listMyDomains clear both mList and checkedList before
                // adding the new rows.
                page = 1;
                listMyDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Uses the current page, which the last successful response has already advanced.
                listMyDomains();
            }
        });
        getViewById(R.id.tv_register_domain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(MyDomainsActivity.this).toDomainRegisterActivity().start();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectStatus = !isSelectStatus;
                // Leaving selection mode drops the chosen domains and the sale-type radio, so
                // entering it again starts empty.
                if (!isSelectStatus) {
                    checkedList.clear();
                    radioGroup.clearCheck();
                }
                refreshStatus();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode a tap opens the detail screen only for rows with
                // redemption 0; rows with redemption 1 do nothing here and are handled by their
                // own renew link.
                if (!isSelectStatus) {
                    if (mList.get(position).redemption == 0) {
                        Router.with(MyDomainsActivity.this).toDomainDetailActivity(mList.get(position).domain).start();
                    }
                    return;
                }
                // Toggles this row's domain in or out of the selection.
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
            public void onClick(View view) {
                // A chosen domain and a chosen sale type are both required before any per-domain
                // check runs.
                if (checkedList.size() == 0) {
                    toast("请先选择一个域名");
                    return;
                }
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    toast("请先选择出售类型");
                    return;
                }

                ArrayList<DomainBase> list = new ArrayList<>();
                //检测已选域名是否30天内到期或已在出售中
                for (MyDomain domain : mList) {
                    if (checkedList.contains(domain.domain)) {
                        // expireTime is compared in seconds, since millis are divided by 1000,
                        // against 86400 * 30 = 2,592,000 seconds. A domain expiring in 10 days
                        // gives 864,000 and is blocked; an already expired one gives a negative
                        // difference and is blocked too. This check runs first, so a domain both
                        // near expiry and on sale shows the renewal dialog.
                        if (domain.expireTime - System.currentTimeMillis() / 1000 <= 86400 * 30) {
                            showXuFeiDialog();
                            return;
                        }
                        if (domain.onSale == 1) {
                            showHadOnSaleDialog();
                            return;
                        }
                        list.add(domain);
                    }
                }

                // list holds only the selected domains that passed both checks, in list order.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_yikoujia) {
                    Router.with(MyDomainsActivity.this).toFixedPriceSetupActivity(list).start();
                }
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_jingjia) {
                    Router.with(MyDomainsActivity.this).toActualPriceSetupActivity(list).start();
                }
            }
        });
        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
    }

    /**
     * 提示已经出售过的域名
     */
    private void showHadOnSaleDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("当前勾选域名已有上架项，\n请先取消勾选");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    /**
     * Recomputes all selection-dependent UI from isSelectStatus and checkedList. With three
     * domains selected the sell label reads 出售(3) on the blue background; with none it reads
     * 出售(0), is disabled and turns gray.
     */
    private void refreshStatus() {
        tv_right.setText(isSelectStatus ? "取消选择" : "选择");
        ll_bottom.setVisibility(isSelectStatus ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        tv_sell.setText(String.format("出售(%d)", checkedList.size()));
        tv_sell.setEnabled(checkedList.size() > 0);
        tv_sell.setBackgroundResource(checkedList.size() > 0 ? R.color.color_text_blue : R.color.color_text_gray);
    }

    /**
     * 获取域名列表
     */
    private void listMyDomains() {
        // Both callbacks stop the refresh and the load-more indicators first, whichever one was
        // running, so neither spinner stays on after a reply or a failure.
        Api.listMyDomains(new ResponListener<ListResponse<MyDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<MyDomain> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()) {
                    // Page 1 replaces the list and drops the selection; later pages append to it.
                    if (page == 1) {
                        mList.clear();
                        checkedList.clear();
                    }
                    mList.addAll(response.getData().getList());

                    // A page with fewer than 20 rows is taken as the last one. For 20, 20 and 7
                    // rows, the third reply turns off further loading; if the last page holds
                    // exactly 20, the next request returns 0 rows, which also turns it off.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    refreshStatus();
                    // Advanced after the page 1 check above, so the next load-more asks for the
                    // following page.
                    page++;
                    // The select toggle is hidden when there is nothing to select.
                    tv_right.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);

                    // Empty-state choice: a non-empty keyword shows the no-search-result message;
                    // otherwise type -2 shows the general empty view with the register link; any
                    // category id shows the empty-category message in the smaller panel instead.
                    if (mList.size() == 0) {
                        if (!TextUtils.isEmpty(keyword)) {
                            tv_category_none.setText("没有搜索到相关域名信息");
                            ll_category_none.setVisibility(View.VISIBLE);
                        } else {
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
                        }
                    } else {
                        ll_category_none.setVisibility(View.GONE);
                        findViewById(R.id.ll_none).setVisibility(View.GONE);
                    }
                } else {
                    // A failure reported by the server only shows its message; mList, checkedList
                    // and page stay unchanged.
                    toast(response.getErrmsg());
                }
            }
        }, page, type, sort, keyword, 0, 0);
    }

    private void showSearchDialog() {
        // Each popup is built once on first use and then reused, so the EditText and the text
        // typed into it persist between openings.
        if (mSearchDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_domain_search, null);
            mSearchDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable lets setOutsideTouchable take effect, so a tap outside
            // closes the popup.
            mSearchDialog.setBackgroundDrawable(new BitmapDrawable());
            mSearchDialog.setFocusable(true);
            mSearchDialog.setOutsideTouchable(true);
            final EditText editText = view.findViewById(R.id.et_search);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Either the Done or the Search keyboard action commits the search; returning
                    // false leaves the editor's default handling in place.
                    if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH) {
                        keyword = editText.getText().toString().trim();
                        mSearchDialog.dismiss();
                        // The refresh runs onRefresh, which resets page to 1 before loading with
                        // the new keyword.
                        refreshLayout.startRefresh();
                    }
                    return false;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The keyword follows every edit and paging restarts, so text typed and then
                    // cancelled is still used by the next refresh or load-more, from page 1.
                    keyword = editText.getText().toString().trim();
                    page = 1;
                }
            });
            view.findViewById(R.id.v_shadow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchDialog.dismiss();
                }
            });
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchDialog.dismiss();
                }
            });
        }
        // Drops down directly below v_line, under the filter bar.
        mSearchDialog.showAsDropDown(v_line);
    }

    /**
     * Binding reads mList and checkedList directly, so any change to either is visible only after
     * notifyDataSetChanged.
     */
    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View contentView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_my_domain, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            final ImageView ivLogo = getViewById(convertView, R.id.iv_logo);
            TextView tvDomain = getViewById(convertView, R.id.tv_domain);
            TextView tvTime = getViewById(convertView, R.id.tv_time);
            TextView tvType = getViewById(convertView, R.id.tv_type);
            ImageView ivSite = getViewById(convertView, R.id.iv_site);
            ImageView ivChecked = getViewById(convertView, R.id.iv_checked);
            TextView tvXu = getViewById(convertView, R.id.tv_xu);
            View llOnsale = getViewById(convertView, R.id.ll_onsale);
            TextView tvRedemption = getViewById(convertView, R.id.tv_redemption);
            // Each flag shows its marker only when it equals 1; any other value hides it.
            llOnsale.setVisibility(mList.get(position).onSale == 1 ? View.VISIBLE : View.GONE);
            ivChecked.setVisibility(isSelectStatus ? View.VISIBLE : View.GONE);
            tvDomain.setText(mList.get(position).domain);
            tvTime.setText(Utils.timeFormat(mList.get(position).createTime, "yyyy-MM-dd HH:mm"));
            tvType.setText("| 已过期");
            ivSite.setVisibility(mList.get(position).site == 1 ? View.VISIBLE : View.GONE);
            tvXu.setVisibility(mList.get(position).renew == 1 ? View.VISIBLE : View.GONE);
            tvRedemption.setVisibility(mList.get(position).redemption == 1 ? View.VISIBLE : View.GONE);
            // Rows with redemption 1 show the extra label and the renew link, a gray domain name
            // and a grayscale logo.
            tvType.setVisibility(mList.get(position).redemption == 1 ? View.VISIBLE : View.GONE);
            tvDomain.setTextColor(getResources().getColor(mList.get(position).redemption == 1 ? R.color.color_text_gray: R.color.color_text_normal));
            ivChecked.setImageResource(checkedList.contains(mList.get(position).domain) ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
            if (mList.get(position).redemption == 1) {
                Glide.with(MyDomainsActivity.this)
                        .load(mList.get(position).logo)
                        .transform(new BlackWhiteTransformation(getApplication()))
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(ivLogo);
            } else {
                Glide.with(MyDomainsActivity.this)
                        .load(mList.get(position).logo)
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(ivLogo);
            }
            // The listener is set again on every bind so it captures this row's current position.
            tvRedemption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(MyDomainsActivity.this)
                            .toDomainRenewActivity(mList.get(position).domain, false)
                            .start();
                }
            });
        }
    }

    /**
     * 排序弹框
     */
    private void showSortDialog() {
        // Built once; each entry sets sort and refreshes, which restarts paging at page 1.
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
        // The anchor's on-screen y is used as the vertical offset with TOP | RIGHT gravity, so the
        // popup's top lines up with v_line at the right edge of the screen.
        int[] location = new int[2];
        v_line.getLocationOnScreen(location);
        mSortDialog.showAtLocation(v_line, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
    }

    @Override
    public void onBackPressed() {
        // In selection mode Back leaves that mode, with the same cleanup as the title toggle,
        // instead of closing the screen.
        if (isSelectStatus) {
            isSelectStatus = false;
            radioGroup.clearCheck();
            checkedList.clear();
            refreshStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shown by the sell check when a selected domain expires within 30 days.
     */
    private void showXuFeiDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("当前已选域名存在需续费项，\n请先续费");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showSelectCategoryDialog() {
        if (mCategoryDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_select_category, null);
            mCategoryDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCategoryDialog.setBackgroundDrawable(new BitmapDrawable());
            mCategoryDialog.setFocusable(true);
            mCategoryDialog.setOutsideTouchable(true);
            GridView gridView = view.findViewById(R.id.gridView);
            // The categories are read from the local store only once, when the popup is first
            // built; later openings show the same adapter.
            final CategoryAdapter adapter = new CategoryAdapter(this, CategoryImpl.queryCategory());
            gridView.setAdapter(adapter);
            adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
                @Override
                public void onClick(Category category) {
                    // The category's cid becomes the type filter, and its title replaces the
                    // filter label.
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
        // Anchored to the same v_line as the search popup.
        mCategoryDialog.showAsDropDown(findViewById(R.id.v_line), 0, -3);
    }
}
