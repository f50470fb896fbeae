/*
 * Search entry screen that shows fixed hot-keyword tags and the saved history words as tags. While
 * the user types, it also shows a list of history entries that match the text. Submitting from the
 * keyboard, or tapping a hot or history tag, records the word through SearchHistoryImpl and routes
 * to the result activity with that word. Long-pressing a history tag, or tapping the clean icon,
 * opens a confirmation dialog before deleting one word or all history. The history field backs the
 * suggestion adapter and is reassigned on every text change.
 */
package com.gz.lian.ui.market;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.SearchHistoryImpl;
import com.gz.lian.mode.SearchHistory;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.tagview.TagContainerLayout;
import com.gz.lian.ui.widget.tagview.TagView;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MarketSearchActivity extends BaseActivity {

    private TagContainerLayout tag_hots, tag_history;
    private EditText et_search;
    /**
     * Stays null until the first text change, which is also when the adapter that reads it is
     * created.
     */
    private List<SearchHistory> history;
    private ListView listView;
    private Adapter mHistoryAdapter;
    private View v_history, rl_history;

    @Override
    protected void findViews() {
        tag_hots = getViewById(R.id.tag_hots);
        tag_history = getViewById(R.id.tag_history);
        et_search = getViewById(R.id.et_search);
        listView = getViewById(R.id.listView);
        rl_history = getViewById(R.id.rl_history);
        v_history = getViewById(R.id.v_history);
    }

    @Override
    protected void bindData() {

        // Hot tags are fixed literals in code and are not loaded from storage.
        tag_hots.setTags("攻略", "三字域名", "四字域名", "字画", "人物", "价格", "交易");

        List<SearchHistory> list = SearchHistoryImpl.querySearchHistory(0, 10);
        // The whole history section is hidden when nothing is stored, so no empty header is shown.
        v_history.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        tag_history.setTags(searchHistoryToStringList(list));


    }

    @Override
    protected void bindListener() {
        tag_hots.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
        // IME_NULL covers the Enter key and IME_ACTION_SEARCH covers the keyboard's search action,
        // and both are handled the same way.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                //搜索或回车
                if (actionId == EditorInfo.IME_NULL | actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = et_search.getText().toString().trim();
                    // Whitespace-only input counts as empty. Returning false leaves the editor
                    // event unconsumed.
                    if (keyword.length() == 0) {
                        toast("请先输入搜索关键词");
                        return false;
                    }
                    // The word is stored before navigating, using the same type 0 that every other
                    // history call in this class uses.
                    SearchHistoryImpl.insertOrUpdateWord(keyword, 0);
                    Router.with(MarketSearchActivity.this).toMarketSearchResultActivity(keyword).start();
                    return true;
                }

                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-queries matches, including edits that leave the field empty.
                updateHistoryList();
            }
        });

        getViewById(R.id.iv_clean_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCleanDialog();
            }
        });

        tag_history.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                SearchHistoryImpl.insertOrUpdateWord(text, 0);
                Router.with(MarketSearchActivity.this).toMarketSearchResultActivity(text).start();
            }

            @Override
            public void onTagLongClick(int position, String text) {
                showDeleteTagDialog(text);
            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
        tag_hots.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                SearchHistoryImpl.insertOrUpdateWord(text, 0);
                Router.with(MarketSearchActivity.this).toMarketSearchResultActivity(text).start();
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        getViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 刷新联想历史列表
     */
    private void updateHistoryList() {
        String keyWord = et_search.getText().toString().trim();

        history = SearchHistoryImpl.querySearchHistoryByKeyword(keyWord, 0, 10);
        // The adapter is created lazily on the first call. Later calls only notify it, because it
        // reads the history field directly and that field was just reassigned.
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new Adapter();
            listView.setAdapter(mHistoryAdapter);
        } else {
            mHistoryAdapter.notifyDataSetChanged();
        }
        // The suggestion panel is shown only when at least one stored word matches.
        rl_history.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void showCleanDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("确认删除全部历史记录？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                // Removes all type-0 history and hides the section.
                SearchHistoryImpl.cleanHistory(0);
                v_history.setVisibility(View.GONE);
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
        dialog.show();
    }

    private void showDeleteTagDialog(final String word) {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("确认删除该历史记录？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                // After removing the single word, the list is re-queried with the same arguments
                // as bindData, so the tags and the section visibility match what remains stored.
                SearchHistoryImpl.deleteHistory(word, 0);
                List<SearchHistory> list = SearchHistoryImpl.querySearchHistory(0, 10);
                v_history.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                tag_history.setTags(searchHistoryToStringList(list));
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
        dialog.show();
    }

    /**
     * Keeps each entry's word in the original order. An empty input gives an empty list.
     */
    private List<String> searchHistoryToStringList(List<SearchHistory> searchHistories) {
        List<String> list = new ArrayList<>();
        for (SearchHistory history : searchHistories) {
            list.add(history.word);
        }
        return list;
    }

    /**
     * 历史列表Adapter
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_market_search_history, null);
        }

        @Override
        public int getDataCount() {
            // history is assigned in updateHistoryList before this adapter is first created there,
            // so the count is never read while it is null.
            return history.size();
        }

        @Override
        public void bindData(int position, View view) {
            TextView textView = getViewById(view, R.id.textView);
            // Rows show only the stored word. Tapping a row has no handler set in this class.
            textView.setText(history.get(position).word);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_market_search;
    }
}
