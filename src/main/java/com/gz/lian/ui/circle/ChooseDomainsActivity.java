/*
 * Lists the user's domains in pages, filtered by category, sort order and search keyword, so that
 * one can be picked for a new circle. The three popups write type, sort and keyword and then call
 * startRefresh, which resets page to 1 through the refresh listener; listMyDomains reads all these
 * values when it sends the request. Tapping a domain that is on sale only shows a notice;
 * otherwise isFree decides which screen opens next, under request code 101. A RESULT_OK from that
 * chain is passed back and this screen finishes.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CategoryAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.mode.Category;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class ChooseDomainsActivity extends BaseActivity {

    /**
     * Injected by the router. When true, a tap skips the charge-mode step and goes straight to the
     * final creation screen, passing 0 and null.
     */
    @RouterValue(key = "isFree")
    private boolean isFree = false;

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView tv_category;
    private View v_line;
    private ImageView iv_search;
    private View ll_none;

    private Adapter mAdapter;
    private int page = 1;
    /**
     * Category filter sent with each request. It stays -2 until a category is picked, and it also
     * decides which empty view listMyDomains toggles.
     */
    private int type = -2;
    /**
     * Sort code sent with each request: 0 from the first sort entry, 1 from the second.
     */
    private int sort = 0;
    /**
     * Search keyword sent with each request. It is null until the search box is first edited, and
     * after that it holds the box's trimmed text.
     */
    private String keyword;
    private List<MyDomain> mList = new ArrayList<>();

    /**
     * Each popup is built on its first show and reused afterwards, so its views and listeners last
     * as long as the activity.
     */
    private PopupWindow mCategoryDialog;
    private PopupWindow mSortDialog;
    private PopupWindow mSearchDialog;

    @Override
    protected void findViews() {
        initTitleBar("选择圈子域名", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        tv_category = getViewById(R.id.tv_category);
        v_line = getViewById(R.id.v_line);
        iv_search = getViewById(R.id.iv_search);
        ll_none = getViewById(R.id.ll_none);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mydomains;
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Uses startRefresh instead of calling listMyDomains directly, so the first load runs
        // through onRefresh with page reset to 1 and the refresh animation shown.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_register_domain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(ChooseDomainsActivity.this).toDomainRegisterActivity().requestCode(101).start();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                listMyDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listMyDomains();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A domain with onSale 1 cannot back a circle, so the tap stops at the notice and
                // no screen opens.
                if (mList.get(position).onSale == 1){
                    showHadOnSaleDialog();
                    return;
                }

                if (isFree){
                    // 免费圈子
                    Router.with(ChooseDomainsActivity.this).toCreateCircleFinalActivity(0, null, mList.get(position).id,
                            mList.get(position).domain)
                            .requestCode(101).start();
                }else{
                    Router.with(ChooseDomainsActivity.this).toChooseChargeModeActivity(mList.get(position).id, mList.get(position).domain)
                            .requestCode(101).start();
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The register screen and both follow-up screens are started with 101, so a success from
        // any of them closes this screen with RESULT_OK.
        if (resultCode == RESULT_OK){
            if (requestCode == 101){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showHadOnSaleDialog(){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("当前域名正在上架，不能创建圈子");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    /**
     * Sends page, type, sort and keyword as they stand at call time, plus two fixed 1 arguments.
     */
    private void listMyDomains() {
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
                if (response.isResult()){
                    if (page == 1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // Fewer than 20 rows marks the last page and turns load-more off. For example,
                    // 20 rows and then 3 rows leave 23 entries and page at 3.
                    if (response.getData().getList().size() < 20){
                        refreshLayout.setLoadAll(true);
                    }

                    mAdapter.notifyDataSetChanged();
                    page ++;

                    // With no category chosen, the general empty view is toggled. Once a category
                    // is set, the category empty view is toggled instead and ll_none keeps
                    // whatever state it had.
                    if (type == -2){
                        ll_none.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                    }else {
                        findViewById(R.id.ll_category_none).setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                }else {
                    toast(response.getErrmsg());
                }
            }
        }, page, type, sort, keyword, 1, 1);
    }

    private void showSearchDialog(){
        if (mSearchDialog == null){
            View view = getLayoutInflater().inflate(R.layout.dialog_domain_search, null);
            mSearchDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty background, together with focusable and outside-touchable, lets outside
            // touches and the back key dismiss the popup on older Android releases.
            mSearchDialog.setBackgroundDrawable(new BitmapDrawable());
            mSearchDialog.setFocusable(true);
            mSearchDialog.setOutsideTouchable(true);

            EditText editText = view.findViewById(R.id.et_search);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search and done editor actions commit the keyword and reload.
                    // Returning false leaves the event unconsumed, so the default handling still
                    // runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||  actionId == EditorInfo.IME_ACTION_DONE){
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
                    // keyword tracks every edit, so text left in the box after cancel or a shadow
                    // tap is still used by the next pull, sort or category change.
                    keyword = editText.getText().toString().trim();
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

        // Shows the search box directly below v_line each time.
        mSearchDialog.showAsDropDown(v_line);
    }

    private void showSortDialog(){
        if (mSortDialog == null){
            View view = getLayoutInflater().inflate(R.layout.dialog_domain_sort, null);
            mSortDialog = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSortDialog.setBackgroundDrawable(new BitmapDrawable());
            mSortDialog.setFocusable(true);
            mSortDialog.setOutsideTouchable(true);

            view.findViewById(R.id.tv_sort_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each sort entry stores its code, closes the popup and reloads from page 1
                    // through startRefresh.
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

        // location[1] is v_line's y on screen. With RIGHT|TOP gravity, the popup sits against the
        // window's right edge and its top lines up with the top of v_line.
        int[] location = new int[2];
        v_line.getLocationOnScreen(location);

        mSortDialog.showAtLocation(v_line, Gravity.RIGHT|Gravity.TOP, 0, location[1]);
    }

    private void showSelectCategoryDialog(){
        if (mCategoryDialog == null){
            View view = getLayoutInflater().inflate(R.layout.dialog_select_category, null); //PopupWindow容器控件项
            mCategoryDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCategoryDialog.setBackgroundDrawable(new BitmapDrawable());
            mCategoryDialog.setFocusable(true);
            mCategoryDialog.setOutsideTouchable(true);

            GridView gridView = view.findViewById(R.id.gridView);
            // Categories are read from CategoryImpl.queryCategory once, when the popup is first
            // built; later shows reuse that list.
            final CategoryAdapter adapter = new CategoryAdapter(this, CategoryImpl.queryCategory());
            gridView.setAdapter(adapter);

            adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
                @Override
                public void onClick(Category category) {
                    // Picking a category stores its cid as the filter, shows its title on the tab
                    // and reloads from page 1.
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

        // The -3 vertical offset pulls the popup up by three pixels onto v_line.
        mCategoryDialog.showAsDropDown(findViewById(R.id.v_line), 0, -3);
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_my_domain, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        /**
         * Fills one domain row. The renewal hint compares expireTime with
         * currentTimeMillis()/1000, both in seconds, against 30 days, which is 2,592,000 s. A
         * domain 10 days from expiry has 864,000 s left and shows the hint; one 40 days away has
         * 3,456,000 s and hides it; one already expired has a negative gap and shows it.
         */
        @Override
        public void bindData(int position, View view) {
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvDomain = getViewById(view, R.id.tv_domain);
            TextView tvTime = getViewById(view, R.id.tv_time);
            TextView tvType = getViewById(view, R.id.tv_type);
            ImageView ivSite = getViewById(view, R.id.iv_site);
            ImageView ivChecked = getViewById(view, R.id.iv_checked);
            TextView tvXu = getViewById(view, R.id.tv_xu);
            View llOnSale = getViewById(view, R.id.ll_onsale);

            llOnSale.setVisibility(mList.get(position).onSale == 1 ? View.VISIBLE : View.GONE);
            Glide.with(ChooseDomainsActivity.this).load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);
            tvDomain.setText(mList.get(position).domain);
            tvTime.setText(Utils.timeFormat(mList.get(position).createTime, "yyyy-MM-dd HH:mm"));
            tvType.setText("分类：" + Utils.domainTypeToStr(mList.get(position).type));
            ivSite.setVisibility(mList.get(position).site == 1 ? View.VISIBLE : View.GONE);
            // The checked mark is always hidden here, because a pick is made by tapping the row.
            ivChecked.setVisibility(View.GONE);
            // renewal hint shows when the domain expires within 30 days
            tvXu.setVisibility((mList.get(position).expireTime - System.currentTimeMillis() / 1000) > 30 * 24 * 3600 ? View.GONE : View.VISIBLE);
        }
    }
}
