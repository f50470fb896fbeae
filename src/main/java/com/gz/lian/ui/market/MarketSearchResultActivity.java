/*
 * Shows search results for a keyword across three pager tabs (two market result lists and one
 * circle result list), with a right-side drawer of filters. The base activity sets things up
 * through getContentView, findViews, bindData and bindListener. bindData fills the search box from
 * the routed keyword and runs the first search. search() gathers the keyword and the drawer
 * filters into a string map and records the word in history. It then sends the map to each market
 * fragment and the bare keyword to the circle fragment. The market fragments open the drawer
 * through a shared listener, and the drawer's search button runs search() again.
 */
package com.gz.lian.ui.market;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gz.lian.BaseFragment;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CategoryAdapter;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.db.impl.SearchHistoryImpl;
import com.gz.lian.mode.Category;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RouterAct
public class MarketSearchResultActivity extends BaseFragmentActivity {
    /**
     * Holds the tab fragments in tab order, so index 0 and 1 are the market lists and index 2 is
     * the circle list. search() walks this list to reach each of them.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager viewPager;
    private DrawerLayout drawerlayout;
    private EditText et_search;
    private GridView gv_category;
    private CategoryAdapter mCategoryAdapter;
    private EditText et_exclude;
    private CheckBox cb_start, cb_end;
    private EditText et_price_min, et_price_max, et_len_min, et_len_max;
    /**
     * Filled by the router from the "keyword" extra. search() then overwrites it with the trimmed
     * box text.
     */
    @RouterValue(key = "keyword")
    private String keyword;

    @Override
    protected int getContentView() {
        return R.layout.activity_market_search_result;
    }

    @Override
    protected void findViews() {
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        viewPager = getViewById(R.id.viewPager);
        drawerlayout = getViewById(R.id.drawerlayout);
        et_search = getViewById(R.id.et_search);
        gv_category = getViewById(R.id.gv_category);
        et_exclude = getViewById(R.id.et_exclude);
        cb_start = getViewById(R.id.cb_start);
        cb_end = getViewById(R.id.cb_end);
        et_price_min = getViewById(R.id.et_price_min);
        et_price_max = getViewById(R.id.et_price_max);
        et_len_min = getViewById(R.id.et_len_min);
        et_len_max = getViewById(R.id.et_len_max);

        MarketSearchResultFragment marketSearchResultFragment1 = new MarketSearchResultFragment();
        MarketSearchResultFragment marketSearchResultFragment2 = new MarketSearchResultFragment();
        CircleSearchResultFragment circleSearchResultFragment = new CircleSearchResultFragment();
        fragmentList.add(marketSearchResultFragment1);
        fragmentList.add(marketSearchResultFragment2);
        fragmentList.add(circleSearchResultFragment);
        // Both market fragments share one listener. The 0 and 1 indexes are passed along, but the
        // listener ignores them and opens the same drawer.
        marketSearchResultFragment1.setOnFilterClickListener(mOnFilterClickListener, 0);
        marketSearchResultFragment2.setOnFilterClickListener(mOnFilterClickListener, 1);
        // The three titles must stay in the same order as fragmentList, since the adapter pairs
        // them by position.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList, new ArrayList<String>() {{
            add("一口价");
            add("竞价");
            add("圈子");
        }}));
        // A limit equal to the page count keeps every page attached, so a search reaches all three
        // tabs, not just the visible one.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    protected void bindData() {
        et_search.setText(keyword);
        et_search.setSelection(keyword.length());
        List<Category> list = CategoryImpl.queryCategory();
        // Adds a synthetic entry with cid -2 at grid position 0. When it is checked, search()
        // sends it like any other category.
        Category category = new Category();
        category.cid = -2;
        category.title = "不限";
        list.add(0, category);
        mCategoryAdapter = new CategoryAdapter(this, list);
        gv_category.setAdapter(mCategoryAdapter);
        // Must run after the adapter is set, because search() reads the checked category from
        // mCategoryAdapter.
        search();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting only clears the drawer inputs. No new search runs until the drawer's
                // search button is pressed.
                mCategoryAdapter.setCheckedPosition(-1);
                et_exclude.setText("");
                cb_start.setChecked(false);
                cb_end.setChecked(false);
                et_price_min.setText("");
                et_price_max.setText("");
                et_len_min.setText("");
                et_len_max.setText("");
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerlayout.closeDrawer(Gravity.RIGHT);
                search();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either keyboard action starts a search. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }
                return false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an exit broadcast addressed by MainActivity's class name before closing
                // this screen.
                sendExitBroadcast(MainActivity.class.getName());
                finish();
            }
        });
        // Limits the exclude field to ASCII letters and digits and reports the password variation
        // as its input type.
        et_exclude.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            }
        });
    }

    private void search() {
        keyword = et_search.getText().toString().trim();
        // An empty or all-space box stops here, before the search counter or history is touched.
        if (keyword.length() == 0) {
            toast("请先输入搜索关键词");
            return;
        }
        ((LApplication) getApplication()).searchTotal++;
        // The application-wide search counter has already gone up at this point. It stays
        // incremented even if the number parsing below later fails and no search is sent.
        SearchHistoryImpl.insertOrUpdateWord(keyword, 0);
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("pinyin", Utils.getStringPinYin(keyword));
        // When the adapter reports no checked category, the "category" key is left out entirely.
        if (mCategoryAdapter.getCheckedCategory() != null)
            map.put("category", "" + mCategoryAdapter.getCheckedCategory().cid);
        // The position flags only count when exclude text is present. Start only gives "0", end
        // only gives "1", both give "2", and neither sends no exclude_position key.
        if (et_exclude.getText().toString().trim().length() > 0) {
            map.put("exclude_keyword", et_exclude.getText().toString().trim());
            if (cb_start.isChecked() && !cb_end.isChecked()) map.put("exclude_position", "0");
            if (!cb_start.isChecked() && cb_end.isChecked()) map.put("exclude_position", "1");
            if (cb_start.isChecked() && cb_end.isChecked()) map.put("exclude_position", "2");
        }

        // Parsing stops at the first bad number; the user is told and no search is sent.
        float low_price = 0, high_price = Float.MAX_VALUE;
        // If a maximum is left empty, it becomes the type's MAX_VALUE, so the min/max comparison
        // below leaves a lone minimum unchanged.
        int min_length = 0, max_length = 0;
        try {
            if (et_price_min.getText().toString().trim().length() > 0)
                low_price = Float.valueOf(et_price_min.getText().toString().trim());
            if (et_price_max.getText().toString().trim().length() > 0)
                high_price = Float.valueOf(et_price_max.getText().toString().trim());
            else high_price = Float.MAX_VALUE;
            if (et_len_min.getText().toString().trim().length() > 0)
                min_length = Integer.valueOf(et_len_min.getText().toString().trim());
            if (et_len_max.getText().toString().trim().length() > 0)
                max_length = Integer.valueOf(et_len_max.getText().toString().trim());
            else max_length = Integer.MAX_VALUE;
        } catch (Exception e) {
            toast("请输入正确的数字");
            return;
        }
        // Reversed bounds are swapped before sending. For example, min 50 and max 20 send
        // low_price 20.0 and high_price 50.0, and the fields are rewritten to show 20 and 50.
        if (et_price_min.getText().toString().trim().length() > 0) {
            map.put("low_price", String.valueOf(Math.min(low_price, high_price)));
            et_price_min.setText(Utils.decimalFormat(Math.min(low_price, high_price), "#.##"));
        }
        if (et_price_max.getText().toString().trim().length() > 0) {
            map.put("high_price", String.valueOf(Math.max(low_price, high_price)));
            // Skips the rewrite when the value is the MAX_VALUE default, so the field never shows
            // that number. Length handling below follows the same rule.
            if (high_price < Float.MAX_VALUE)
                et_price_max.setText(Utils.decimalFormat(Math.max(low_price, high_price), "#.##"));
        }
        if (et_len_min.getText().toString().trim().length() > 0) {
            map.put("min_length", String.valueOf(Math.min(min_length, max_length)));
            et_len_min.setText(String.valueOf((Math.min(min_length, max_length))));
        }
        if (et_len_max.getText().toString().trim().length() > 0) {
            map.put("max_length", String.valueOf(Math.max(min_length, max_length)));
            if (max_length < Integer.MAX_VALUE)
                et_len_max.setText(String.valueOf(Math.max(min_length, max_length)));
        }
        // The market fragments get the full filter map, while the circle fragment gets only the
        // keyword, so drawer filters never reach the circle tab.
        for (BaseFragment fragment : fragmentList) {
            if (fragment instanceof MarketSearchResultFragment)
                ((MarketSearchResultFragment) fragment).search(map);
            if (fragment instanceof CircleSearchResultFragment)
                ((CircleSearchResultFragment) fragment).search(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter drawer first and only leaves the screen when the drawer is
        // already shut.
        if (drawerlayout.isDrawerOpen(Gravity.RIGHT)) drawerlayout.closeDrawer(Gravity.RIGHT);
        else super.onBackPressed();
    }

    private OnFilterClickListener mOnFilterClickListener = new OnFilterClickListener() {
        @Override
        public void onClick(int position) {
            // The null check covers a click that arrives before findViews has assigned the drawer.
            if (drawerlayout != null)
                drawerlayout.openDrawer(Gravity.RIGHT);
        }
    };

    public interface OnFilterClickListener {
        void onClick(int index);
    }
}
