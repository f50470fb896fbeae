/*
 * Shows a paged list of sports matches that can be bet on, and lets the user place a bet from it.
 * A pull to refresh, a change of tab or the closing of the category popup resets `page` and calls
 * `listGuessing`, and each successful response updates `guessList`, which `Adapter` draws in one
 * of two row layouts. The shared `type`, `page` and `checkedCategorys` fields set the request
 * filters, and `checkedCategorys` is also edited by `CategoryAdapter`. Tapping an open option runs
 * the flow `showGambleDialog` → `showConfirmDialog` → `atendGuessing`. After a successful bet, the
 * locally stored balance is lowered and the list is refreshed.
 */
package com.gz.lian.ui.wabao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseAppCompatActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.GuessCategory;
import com.gz.lian.mode.GuessItem;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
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
public class GuessingActivity extends BaseAppCompatActivity {
    /**
     * Wraps the list. Its refresh and load-more callbacks drive paging, and `listGuessing` ends
     * both spinners on every response.
     */
    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    private TextView tv_balance;
    /**
     * Sticky copy of the current row's date header, shown over the list and moved by `onScroll`.
     */
    private View ll_float_view;
    private TextView tv_float_time;
    private View ll_none;
    private ImageView iv_right;
    /**
     * Two animated images, one per tab. Both animations run all the time, and only visibility
     * switches between them.
     */
    private ImageView iv_football, iv_football_1;
    /**
     * Built on first use and then kept, so the category choice stays across openings.
     */
    private PopupWindow mCategoryDialog;
    /**
     * Categories in server order. Index 0 has a special role in `CategoryAdapter`: it cannot be
     * checked together with any other entry.
     */
    private List<GuessCategory> categoryList = new ArrayList<>();
    /**
     * Names of checked categories. They are turned into ids by `covertCatory` for each request.
     * While this is empty, the request is sent with a null category list.
     */
    private List<String> checkedCategorys = new ArrayList<>();
    private List<GuessItem> guessList = new ArrayList<>();
    /**
     * Next page to request. It is 1-based, set back to 1 before any full reload, and raised only
     * after a successful response.
     */
    private int page = 1;
    private RadioGroup radioGroup;
    /**
     * 0 for the `rb_bestart` tab and 1 for every other tab. It is sent as the list filter.
     */
    private int type = 0;


    @Override
    protected int getContentView() {
        return R.layout.activity_guessing;
    }

    @Override
    protected void findViews() {
        initTitleBar("体育竞猜",true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        // The header goes in before `bindData` calls `setAdapter`, the order that `ListView`
        // headers need on older Android. The header shifts every data row down by one position.
        View headerView = getLayoutInflater().inflate(R.layout.header_guessing, null);
        listView.addHeaderView(headerView);
        tv_balance = getViewById(R.id.tv_balance);
        ll_float_view = getViewById(R.id.ll_float_view);
        tv_float_time = getViewById(R.id.tv_float_time);
        iv_right = getViewById(R.id.iv_right);
        // The filter button that opens the category popup starts out hidden.
        iv_right.setVisibility(View.GONE);
        iv_right.setImageResource(R.drawable.tiyujingcai_shaixuan);
        iv_football = getViewById(R.id.iv_football);
        iv_football_1 = getViewById(R.id.iv_football_1);
        radioGroup = getViewById(R.id.radioGroup);
        ll_none = getViewById(R.id.ll_none);
        ((AnimationDrawable) iv_football.getDrawable()).start();
        ((AnimationDrawable) iv_football_1.getDrawable()).start();


    }

    @Override
    protected void bindData() {
        // Shows the logged-in user's balance with up to five decimal places. `atendGuessing`
        // updates it locally after each bet.
        tv_balance.setText("链钻余额：" + Utils.decimalFormat(getLogindUser().diamonds, "0.#####"));
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Categories and the first page are requested at the same time. Until the category
        // response fills `checkedCategorys`, list requests carry no category filter.
        listCategory();
        refreshLayout.startRefresh();

    }

    @Override
    protected void bindListener() {
        iv_right.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                showSelectCategoryDialog();
            }
        });
        getViewById(R.id.tv_my_guessing).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {//我的竞猜
                Router.with(GuessingActivity.this).toMyGuessingActivity().start();
            }
        });

        getViewById(R.id.tv_rule).setOnClickListener( new View.OnClickListener() { //规则
            @Override
            public void onClick( View view) {
                Router.with(GuessingActivity.this).toGuessingRuleActivity().start();
            }
        });

        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                 // Switching tabs reloads from page 1 without the pull animation. The response
                 // clears the old rows because `page` is 1.
                 if(i == R.id.rb_bestart){
                     type = 0;
                     iv_football.setVisibility(View.VISIBLE);
                     iv_football_1.setVisibility(View.INVISIBLE);
                 }else {
                     type = 1;
                     iv_football.setVisibility(View.INVISIBLE);
                     iv_football_1.setVisibility(View.VISIBLE);
                 }
                 page = 1;
                 listGuessing();
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh( TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the response replace `guessList` rather than append to
                // it.
                page = 1;
                listGuessing();
            }

            @Override
            public void onLoadMore( TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more keeps `page`, which the previous success already moved on to the next
                // page.
                listGuessing();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( AbsListView absListView, int i) {

            }

            @Override
            public void onScroll( AbsListView absListView, int i, int i1, int i2) {
                // `i` is the first visible position. When the header (position 0) is visible,
                // child 0 is the header, so the first data row is child 1. Otherwise child 0 is
                // already a data row.
                int headerView = i == 0 ? 1:0;
                final View view = listView.getChildAt(headerView);
                if(view == null) return;
                // While the first data row is at or below the list top, its own date header can be
                // seen, so the sticky copy is hidden.
                if(i <= 0+1 && view.getY() >= 0){
                    ll_float_view.setVisibility(View.GONE);
                }else{
                    ll_float_view.setVisibility(View.VISIBLE);
                }
                // Both row layouts have `tv_time`. The null check covers children without it.
                TextView tvTime = view.findViewById(R.id.tv_time);
                if(tvTime == null){
                    return;
                }
                if(view.getY() <= 0){//第二条头部完全漏出，设置浮动头部位置
                    setFloatPosition(0);
                    tv_float_time.setText(tvTime.getText().toString());
                }

                final View view2 = listView.getChildAt(headerView + 1);
                if(view2 == null){
                    return;
                }
                // Push-up effect: when the next row's top comes within the sticky view's height,
                // the sticky view is shifted up by the overlap. For example, with a height of 60
                // and the next row at y=40, the top margin is -20.
                if(view2.getY() <= ll_float_view.getHeight()){
                    setFloatPosition((int)view2.getY()- ll_float_view.getHeight());
                }else{
                    setFloatPosition(0);
                }
            }
        });
    }

    /**
     * Adds the categories and checks only the first one. The popup's selection rules rely on this
     * starting state.
     */
    private void listCategory(){
        Api.listGuessCategory(new ResponListener<ListResponse<GuessCategory>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(ListResponse<GuessCategory> response) {
                if(response.isResult()){
                    categoryList.addAll(response.getData().getList());
                    checkedCategorys.clear();
                    // This is the default filter. It is also why the popup never allows an empty
                    // selection.
                    checkedCategorys.add(categoryList.get(0).name);
                }else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * Requests one page for the current `type`, `page` and category ids. On success it replaces or
     * appends rows, updates the load-all flag and the empty view, and moves `page` on.
     */
    private void listGuessing(){
        Api.listIndexGuess(new ResponListener<ListResponse<GuessItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<GuessItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if(response.isResult()){
                    if(page == 1){
                        guessList.clear();
                    }
                    guessList.addAll(response.getData().getList());
                    // A page smaller than 20 items is taken as the last one. For example, page 1
                    // returns 20 items, so `page` becomes 2 and loading goes on. Page 2 returns 7
                    // items, so load-more is turned off.
                    if(response.getData().getList().size() < 20){
                        refreshLayout.setLoadAll(true);
                    }else if(page == 1){
                        // A full first page turns load-more back on after an earlier short result
                        // set it to load-all.
                        refreshLayout.setLoadAll(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    ll_none.setVisibility(guessList.size() > 0 ? View.GONE:View.VISIBLE);
                    page++;
                }else {
                    toast(response.getErrmsg());
                }
            }
        }, type, page, covertCatory());
    }

    /**
     * Maps checked names to ids in `categoryList` order. It matches by name, so every category
     * with a checked name is included.
     */
    private List<Long> covertCatory(){
        if(checkedCategorys.size() == 0){
            return null;
        }
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            if(checkedCategorys.contains(categoryList.get(i).name)){
                list.add(categoryList.get(i).id);
            }
        }
        return list;
    }

    /**
     * Expects `ll_float_view` to sit in a `FrameLayout`, because the cast depends on it. A
     * negative margin slides the view up past the top.
     */
    private void setFloatPosition(int margin){
        FrameLayout.LayoutParams params =  (FrameLayout.LayoutParams) ll_float_view.getLayoutParams();
        params.topMargin = margin;
        ll_float_view.setLayoutParams(params);
    }


    /**
     * The popup is built only once. Its adapter reads the shared category lists, so reopening it
     * shows the last selection.
     */
    private void showSelectCategoryDialog(){
        if(mCategoryDialog == null){
            View contentView = getLayoutInflater().inflate(R.layout.dialog_select_category, null);
            mCategoryDialog = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A background is set along with focusable and outside-touchable, so that a tap
            // outside the popup or the back key closes it.
            mCategoryDialog.setBackgroundDrawable(new BitmapDrawable());
            mCategoryDialog.setFocusable(true);
            mCategoryDialog.setOutsideTouchable(true);
            GridView gridView = contentView.findViewById(R.id.gridView);
            CategoryAdapter adapter = new CategoryAdapter();
            gridView.setAdapter(adapter);
            View view = contentView.findViewById(R.id.v_shadow);
            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    mCategoryDialog.dismiss();
                }
            });

            // Every close reloads from page 1, whether or not the selection changed.
            mCategoryDialog.setOnDismissListener( new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    page = 1;
                    listGuessing();
                }
            });
        }
        // Drops below the title line, moved up 3 pixels so it overlaps that line.
        mCategoryDialog.showAsDropDown(findViewById(R.id.v_title_line), 0, -3);
    }

    /**
     * Bet-amount sheet for one option. `cid` is the match id, `optionId` is the chosen option, and
     * `amount` is the starting text. The confirm dialog reopens this sheet with the same values
     * when the user cancels there.
     */
    private void showGambleDialog(long cid, long optionId, String amount, String option){
        Dialog dialog = new Dialog(GuessingActivity.this,R.style.Dialog);
        final View contentView = getLayoutInflater().inflate(R.layout.dialog_gamble, null);
        TextView tv_option = contentView.findViewById(R.id.tv_option);
        EditText et_amount = contentView.findViewById(R.id.et_amount);
        TextView tv_post = contentView.findViewById(R.id.tv_post);
        tv_option.setText(option);
        dialog.setContentView(contentView);
        // The window layout and gravity are set after `setContentView`, which makes the dialog
        // fill the width and sit at the bottom.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        contentView.findViewById(R.id.iv_close).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                dialog.dismiss();
            }
        });

        et_amount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
               // Keeps at most one digit after the point. For example, "1.25" has its point at
               // index 1, and 4-1-1=2 is more than 1, so it is cut to "1.2". `setText` runs this
               // watcher again, and that pass finds the text already valid.
               if (s.toString().contains("."))
                {
                    //小数点后保留一位
                    if (s.length() - 1 - s.toString().indexOf(".") > 1)
                    {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        et_amount.setText(s);
                        et_amount.setSelection(s.length());
                    }
                }
               // A lone "." becomes "0.", with the cursor placed after the point at index 2.
               if(s.toString().trim().substring(0).equals(".")) {
                   s = "0" + s;

                   et_amount.setText(s);

                   et_amount.setSelection(2);
               }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try {
                    // An empty field turns off the submit button and skips parsing.
                    if(s.toString().trim().length() == 0){
                        tv_post.setEnabled(false);
                        return;
                    }
                    float amount = Float.valueOf(s.toString().trim());

                    // Only a positive amount can be submitted. Values above 6 are rewritten to
                    // "6", and that pass runs the watcher again with a valid value.
                    tv_post.setEnabled(amount > 0);
                    if(amount > 6){
                        et_amount.setText("6");
                        et_amount.setSelection(et_amount.getText().toString().length());
                    }
                } catch (Exception e) {
                    tv_post.setEnabled(false);
                    return;
                }

            }
        });

        // Minus step of 0.1 with a floor of 0.1. For example, "0.3" becomes 0.2, and "0.1" would
        // become 0.0 but is held at 0.1. An empty field is left unchanged.
        contentView.findViewById(R.id.iv_miuns).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {//减
                try {
                    if(et_amount.getText().toString().length() == 0){
                        return;
                    }
                    float amount = Float.valueOf(et_amount.getText().toString().trim());
                    float temp = (float) (amount - 0.1);
                    float result = temp < 0.1 ? 0.1f:temp;
                    et_amount.setText(Utils.decimalFormat(result, "#.##"));
                    et_amount.setSelection(et_amount.getText().toString().length());
                } catch (Exception e) {
                    return;
                }
            }
        });

        // Plus step of 0.1 with a ceiling of 6. An empty field becomes "0.1", and for example
        // "5.9" becomes 6.
        contentView.findViewById(R.id.iv_plus).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {//加
                try {
                    if(et_amount.getText().toString().length() == 0){
                        et_amount.setText("0.1");
                        et_amount.setSelection(et_amount.getText().toString().length());
                        return;
                    }
                    float amount = Float.valueOf(et_amount.getText().toString().trim());
                    float temp = (float) (amount + 0.1);
                    float result = temp > 6 ? 6:temp;
                    et_amount.setText(Utils.decimalFormat(result, "#.##"));
                    et_amount.setSelection(et_amount.getText().toString().length());
                } catch (Exception e) {
                    return;
                }
            }
        });

        tv_post.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // The sheet is closed before the confirm dialog opens, and the amount text is sent
                // as shown, not as parsed.
                dialog.dismiss();
                showConfirmDialog(cid, optionId, et_amount.getText().toString(), option);
            }
        });

        // Redraws the rows each time the sheet closes, whether by the close icon or by submitting.
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mAdapter.notifyDataSetChanged();
            }
        });
        // Set after the watcher is attached, so the starting amount passes the same checks and
        // turns on the submit button.
        et_amount.setText(amount);

        et_amount.setSelection(et_amount.getText().toString().trim().length());
    }

    /**
     * Sends the bet. On success the stored balance is lowered locally by the amount string parsed
     * as a float, not fetched again. The list is then refreshed through the pull-refresh path,
     * which resets `page`.
     */
    private void atendGuessing(long cid, long optionId, String amount){
        showProgressDialog("正在提交...");
        Api.attendGuess(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if(response.isResult()){
                    toast("提交成功");
                    User user = getLogindUser();
                    // The subtraction is saved before the balance label is rebuilt from the same
                    // user object.
                    user.diamonds -= Float.valueOf(amount);
                    user.save();
                    tv_balance.setText("链钻余额：" + Utils.decimalFormat(user.diamonds, "0.#####"));
                    refreshLayout.startRefresh();
                }else {
                    toast(response.getErrmsg());
                }
            }
        }, cid, optionId, amount);
    }

    /**
     * Last step before sending. Cancel goes back to the amount sheet with the amount already
     * typed, so the user can edit it and send again.
     */
    private void showConfirmDialog(long cid, long optionId, String amount, String option){
        CommonMessageDialog dialog = new CommonMessageDialog(GuessingActivity.this);
        dialog.setMessage("确认提交参与竞猜？");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View tv) {//确定
                atendGuessing(cid, optionId, amount);
            }

            @Override
            public void onNegativeButtonClick(View tv) {//取消
                showGambleDialog(cid, optionId, amount, option);
            }
        });
        dialog.show();
    }

    /**
     * Category grid in the popup. Each cell reads and changes `checkedCategorys` directly, and the
     * changes count only when the popup closes.
     */
    public class CategoryAdapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(GuessingActivity.this).inflate(R.layout.item_domain_category, null);
        }

        @Override
        public int getDataCount() {
            return categoryList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            CheckBox cb_name = view.findViewById(R.id.cb_name);
            cb_name.setText(categoryList.get(position).name);
            cb_name.setChecked(checkedCategorys.contains(categoryList.get(position).name));
            View tv_view = view.findViewById(R.id.view);
            // Selection rules: at least one entry stays checked, and entry 0 cannot be checked
            // together with any other. For example, with [0] checked, tapping B gives [B], then C
            // gives [B, C], then 0 gives [0].
            tv_view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    if(checkedCategorys.contains(categoryList.get(position).name)){
                        if(checkedCategorys.size() == 1){
                            return;
                        }
                        checkedCategorys.remove(categoryList.get(position).name);
                    }else{
                        if(position == 0){
                            checkedCategorys.clear();
                        }else {
                            checkedCategorys.remove(categoryList.get(0).name);
                        }
                        checkedCategorys.add(categoryList.get(position).name);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Option cells for one match. Each shows the option text and its pool, and the cell position
     * is the index into `bet_content` used by the item click.
     */
    public class OptionAdapter extends CommonAdapter {

        private List<GuessItem.Bet> list;

        public OptionAdapter(List<GuessItem.Bet> list){
            this.list = list;
        }

        @Override
        public View getContentView(int i, View view, ViewGroup viewGroup) {
            return LayoutInflater.from(GuessingActivity.this).inflate(R.layout.item_guessing_option, null);
        }

        @Override
        public int getDataCount() {
            return list.size();
        }

        @Override
        public void bindData(final int position, View view) {
            TextView tv_option_name = getViewById(view, R.id.tv_option_name);
            TextView tv_diamond = getViewById(view, R.id.tv_diamond);

            tv_option_name.setText(list.get(position).content);
            tv_diamond.setText(String.format("瓜分%s链钻",  Utils.decimalFormat(list.get(position).diamond, "0.#####")));

        }
    }

    /**
     * Main list adapter. Rows whose `match_status` is below 2 use the betting layout, and all
     * other rows use the finished layout.
     */
    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView( int position, View convertView, ViewGroup parent) {
            if(getItemViewType(position) == 0){
                return getLayoutInflater().inflate(R.layout.item_guessing, null);
            }else {
                return getLayoutInflater().inflate(R.layout.item_guessing_end, null);
            }
        }

        @Override
        public int getDataCount() {
            return guessList.size();
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values that `getItemViewType` returns, 0 and 1. The list uses
            // these values to keep the two layouts apart when it reuses views.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return guessList.get(position).match_status < 2 ? 0:1;
        }

        @Override
        public void bindData( final int position, View view) {
            if(getItemViewType(position) == 0){
                bindGuessingData(position, view);
            }else {
                bindEndData(position, view);
            }
        }

        /**
         * Expects at least two `team` entries, with index 0 drawn on the left and index 1 on the
         * right. The option grid is filled only when `guess_status` is 2.
         */
        public void bindGuessingData(final int position, View view){
            TextView tv_time = getViewById(view, R.id.tv_time);
            GridView gridView = getViewById(view, R.id.gridView);
            TextView tv_season = getViewById(view, R.id.tv_season);
            TextView tv_left_team = getViewById(view, R.id.tv_left_team);
            TextView tv_right_team = getViewById(view, R.id.tv_right_team);
            TextView tv_total_diamond = getViewById(view, R.id.tv_total_diamond);
            TextView tv_min_time = getViewById(view, R.id.tv_min_time);
            TextView tv_status = getViewById(view, R.id.tv_status);
            TextView tv_guess_time = getViewById(view, R.id.tv_guess_time);
            ImageView iv_right_logo = getViewById(view, R.id.iv_right_logo);
            ImageView iv_left_logo = getViewById(view, R.id.iv_left_logo);
            TextView tv_block_addr = getViewById(view, R.id.tv_block_addr);

            // The gridView visibility set in this switch is overwritten by the guess_status
            // check below.
            switch (guessList.get(position).guess_status) {
                case 0:
                    tv_status.setText("待竞猜");
                    gridView.setVisibility(View.GONE);
                    tv_total_diamond.setVisibility(View.GONE);
                    tv_guess_time.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_status.setText("即将竞猜");
                    gridView.setVisibility(View.GONE);
                    tv_total_diamond.setVisibility(View.GONE);
                    tv_guess_time.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tv_status.setText("正在竞猜");
                    gridView.setVisibility(View.VISIBLE);
                    tv_total_diamond.setVisibility(View.VISIBLE);
                    tv_guess_time.setVisibility(View.GONE);
                    break;
                case 3:
                    tv_status.setText("停止竞猜");
                    gridView.setVisibility(View.VISIBLE);
                    tv_total_diamond.setVisibility(View.VISIBLE);
                    tv_guess_time.setVisibility(View.GONE);
                    break;
            }



            Glide.with(GuessingActivity.this).load(guessList.get(position).team.get(0).team_logo)
                    .into(iv_left_logo);

            Glide.with(GuessingActivity.this).load(guessList.get(position).team.get(1).team_logo)
                    .into(iv_right_logo);


            tv_time.setText("开赛时间：" + Utils.timeFormat(guessList.get(position).match_start_time, "MM月dd日"));
            tv_guess_time.setText("竞猜时间：" + Utils.timeFormat(guessList.get(position).guess_start_time, "MM月dd号 HH:mm")
                    + "开始");
            tv_season.setText(guessList.get(position).season_title);
            tv_min_time.setText(Utils.timeFormat(guessList.get(position).match_start_time, "HH:mm"));
            tv_left_team.setText(guessList.get(position).team.get(0).team_name);
            tv_right_team.setText(guessList.get(position).team.get(1).team_name);

            tv_total_diamond.setText(String.format("本场已投注%s链钻",
                    Utils.decimalFormat(guessList.get(position).total_diamond, "0.#####")));


            if(guessList.get(position).guess_status == 3 || guessList.get(position).guess_status == 0
                    || guessList.get(position).guess_status == 1){//停止竞猜
                gridView.setVisibility(View.GONE);
            }else{
                gridView.setVisibility(View.VISIBLE);
                // A new option adapter is built on every bind, because rows are reused and this
                // grid may have shown another match before.
                gridView.setAdapter(new OptionAdapter(guessList.get(position).bet_content));
            }
            tv_block_addr.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    Router.with(GuessingActivity.this)
                            .toBlockChainWebActivity(guessList.get(position).block_url).start();
                }
            });
            // Opens the amount sheet with "0.1" as the starting amount, the match id, and the
            // tapped option's id and text.
            gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> adapterView, View view, int i, long l) {//投注竞猜
                    showGambleDialog(guessList.get(position).id, guessList.get(position).bet_content.get(i).option,
                            "0.1" , guessList.get(position).bet_content.get(i).content);
                }
            });
        }

        /**
         * Row for matches whose `match_status` is 2 or higher. It shows the score only for status
         * 2. For statuses 2 and 3 the date line shows the match end time, while statuses 0 and 1
         * show the start time.
         */
        public void bindEndData(final int position, View view){
            TextView tv_time = getViewById(view, R.id.tv_time);
            TextView tv_season = getViewById(view, R.id.tv_season);
            TextView tv_left_team = getViewById(view, R.id.tv_left_team);
            TextView tv_right_team = getViewById(view, R.id.tv_right_team);
            TextView tv_min_time = getViewById(view, R.id.tv_min_time);
            TextView tv_score = getViewById(view, R.id.tv_score);
            TextView tv_user_nums = getViewById(view, R.id.tv_user_nums);
            TextView tv_total_diamond = getViewById(view, R.id.tv_total_diamond);
            TextView tv_status = getViewById(view, R.id.tv_status);
            View ll_result = getViewById(view, R.id.ll_result);
            ImageView iv_right_logo = getViewById(view, R.id.iv_right_logo);
            ImageView iv_left_logo = getViewById(view, R.id.iv_left_logo);
            TextView tv_block_addr = getViewById(view, R.id.tv_block_addr);

            Glide.with(GuessingActivity.this).load(guessList.get(position).team.get(0).team_logo)
                    .into(iv_left_logo);

            Glide.with(GuessingActivity.this).load(guessList.get(position).team.get(1).team_logo)
                    .into(iv_right_logo);

            tv_season.setText(guessList.get(position).season_title);
            tv_min_time.setText(Utils.timeFormat(guessList.get(position).match_start_time, "HH:mm"));
            tv_left_team.setText(guessList.get(position).team.get(0).team_name);
            tv_right_team.setText(guessList.get(position).team.get(1).team_name);
            tv_user_nums.setText(guessList.get(position).guess_num + "");
            tv_total_diamond.setText(Utils.decimalFormat(guessList.get(position).total_diamond, "0.00"));
            tv_total_diamond.setText(String.format("本场已投注%s链钻",
                    Utils.decimalFormat(guessList.get(position).total_diamond, "0.#####")));


            // `ll_result` appears only for status 2, when there is a final score to show.
            switch (guessList.get(position).match_status) {//比赛状态
                case 0:
                    tv_score.setText(" VS ");
                    tv_status.setText("待开始");
                    ll_result.setVisibility(View.GONE);
                    tv_time.setText("开赛时间：" + Utils.timeFormat(guessList.get(position).match_start_time, "MM月dd日"));
                    break;
                case 1:
                    tv_score.setText(" VS ");
                    tv_status.setText("进行中");
                    ll_result.setVisibility(View.GONE);
                    tv_time.setText("开赛时间：" + Utils.timeFormat(guessList.get(position).match_start_time, "MM月dd日"));
                    break;
                case 2:
                    tv_score.setText(guessList.get(position).team.get(0).team_score + " : " + guessList.get(position).team.get(1).team_score);
                    tv_status.setText("本场比赛结束");
                    ll_result.setVisibility(View.VISIBLE);
                    tv_time.setText("比赛结束：" + Utils.timeFormat(guessList.get(position).match_end_time, "MM月dd日"));
                    break;
                case 3:
                    tv_score.setText(" VS ");
                    tv_status.setText("因特殊原因，本场比赛取消\n已下注的用户，链钻将在三个工作日内退还至账户");
                    ll_result.setVisibility(View.GONE);
                    tv_time.setText("比赛结束：" + Utils.timeFormat(guessList.get(position).match_end_time, "MM月dd日"));
                    break;
            }
            // Opens the match's `block_url` in the web screen, the same action as on the betting
            // row.
            tv_block_addr.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    Router.with(GuessingActivity.this)
                            .toBlockChainWebActivity(guessList.get(position).block_url).start();
                }
            });
        }
    }
}
