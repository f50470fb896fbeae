/*
 * Lets the user list a batch of domains for fixed-price sale. Domains arrive through the router as
 * mBaseList and are copied into OnSaleDomain rows with no price. Each list row edits its own row
 * object in place: price and description through text watchers, and sale duration through a bottom
 * dialog. Every price edit recomputes the total and enables the post button only when all rows
 * carry a positive price. Posting sends the whole row list and, on success, returns RESULT_OK,
 * opens the sale-success screen and closes.
 */
package com.gz.lian.ui.user;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gz.lian.ActualMarketManager;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.MarketItem;
import com.gz.lian.mode.OnSaleDomain;
import com.gz.lian.network.Api;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

@RouterAct
public class FixedPriceSetupActivity extends BaseActivity {
    private ListView listView;
    private TextView tv_post;
    private TextView tv_sale_nums;
    private TextView tv_total_price;

    private Adapter mAdapter;
    @RouterValue(key = "list")
    private ArrayList<DomainBase> mBaseList;

    /**
     * Working rows edited by the list and sent on post; their indexes match adapter positions.
     */
    private ArrayList<OnSaleDomain>mList = new ArrayList<>();


    @Override
    protected void findViews() {
        initTitleBar("一口价出售", true);
        listView = getViewById(R.id.listView);
        tv_post = getViewById(R.id.tv_post);
        tv_sale_nums = getViewById(R.id.tv_sale_nums);
        tv_total_price =getViewById(R.id.tv_total_price);

        View headerView = getLayoutInflater().inflate(R.layout.header_actual_setup, null);
        TextView tv_header_nums = (TextView) headerView.findViewById(R.id.tv_header_nums);
        tv_header_nums.setText(String.format("（%d）",mBaseList.size()));

        listView.addHeaderView(headerView,null,true);

        View footerView = getLayoutInflater().inflate(R.layout.footer_actual_setup,null);

        listView.addFooterView(footerView,null,true);

    }

    @Override
    protected void bindData() {

        Gson gson = new Gson();

        // copy each domain into an OnSaleDomain with the price cleared
        for (DomainBase domainBase:mBaseList){
            // The JSON round trip maps the DomainBase fields onto a new OnSaleDomain by field
            // name, so edits never touch the objects in mBaseList. Clearing price makes every row
            // start empty.
            OnSaleDomain onSaleDomain = gson.fromJson(gson.toJson(domainBase),OnSaleDomain.class);
            onSaleDomain.price = null;
            mList.add(onSaleDomain);
        }

        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        tv_sale_nums.setText(String.format("共%d个域名  总计：",mList.size()));
        tv_total_price.setText("0.00");

    }

    @Override
    protected void bindListener() {
        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_fixedprice_setup;
    }

    private void post(){

        showProgressDialog("正在上架...");

        // Sends mList as the rows stand, with 0 as the other argument. Each row carries its own
        // price, desc and saleTime.
        Api.onSaleDomains(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("上架成功");
                    // RESULT_OK is set before finishing, so the caller learns the listing
                    // succeeded even though the success screen opens next.
                    FixedPriceSetupActivity.this.setResult(RESULT_OK);
                    Router.with(FixedPriceSetupActivity.this).toOnSaleSuccessActivity().start();
                    FixedPriceSetupActivity.this.finish();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },0,mList);
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {

            return getLayoutInflater().inflate(R.layout.item_fixedprice_setup,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView iv_logo = getViewById(view, R.id.iv_logo);
            TextView tv_domain = getViewById(view, R.id.tv_domain);
            TextView tv_category = getViewById(view, R.id.tv_category);
            TextView tv_reference_price = getViewById(view, R.id.tv_reference_price);
            final EditText et_price = getViewById(view, R.id.et_price);
            TextView tv_fee = getViewById(view, R.id.tv_fee);
            EditText et_desc = getViewById(view, R.id.et_desc);
            TextView tv_time = getViewById(view, R.id.tv_time);

            // The reference price comes from the type-0 market item and is the same for every row.
            // If that item is absent, the field keeps its layout text.
            MarketItem marketItem = ActualMarketManager.getInstance().getActualByType(0);
            if (marketItem !=null){
                tv_reference_price.setText(marketItem.latest_avg_price);
            }


            Glide.with(FixedPriceSetupActivity.this)
                    .load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_logo);

            tv_time.setText(mList.get(position).saleTime+"天");
            tv_domain.setText(mList.get(position).domain);
            tv_category.setText("分类："+ Utils.domainTypeToStr(mList.get(position).type));

            // The fee is 0.01 per day of sale time, shown to two places, so 7 days give 0.07. Rows
            // with a saleTime of 0 or less hide it.
            tv_fee.setText(Utils.decimalFormat(0.01d * mList.get(position).saleTime,"0.00"));
            tv_fee.setVisibility(mList.get(position).saleTime>0?View.VISIBLE:View.GONE);
            et_desc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Watchers write straight into the row object at this position, so typed
                    // values survive the rebinding done by notifyDataSetChanged.
                    mList.get(position).desc = s.toString().trim();
                }
            });

            et_price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // A parse failure, such as a lone dot, clears the row's price instead of
                    // throwing, and the total is still refreshed.
                    try {
                        String text = et_price.getText().toString().trim();
                        if (text.length()==0){
                            mList.get(position).price = null;
                        }else {

                            double price = Double.valueOf(text);
                            DecimalFormat decimalFormat =new DecimalFormat("0.00");
                            decimalFormat.setRoundingMode(RoundingMode.FLOOR);

                            // truncate input to two decimal places
                            if (text.indexOf(".")>0){
                                if (text.length()-text.indexOf(".")>3){
                                    et_price.setText(decimalFormat.format(price));
                                    et_price.setSelection(et_price.getText().toString().length());
                                }
                            }

                            // The stored price is the text left in the field, so the truncated
                            // value is what gets posted.
                            mList.get(position).price = et_price.getText().toString().trim();
                        }

                        refreshTotalPrice();
                    }catch (Exception e){
                        mList.get(position).price = null;
                        refreshTotalPrice();
                    }

                }
            });

            view.findViewById(R.id.ll_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaleTimeSelectDialog(position);
                }
            });


            // setText fires the watchers added above. The price watcher then stores the same value
            // back and refreshes the total, and a null price becomes an empty field and stays
            // null.
            et_desc.setText(mList.get(position).desc);
            et_desc.setSelection(mList.get(position).desc==null?0:mList.get(position).desc.length());

            et_price.setText(mList.get(position).price);
            et_price.setSelection(mList.get(position).price==null?0:mList.get(position).price.length());
        }
    }


    /**
     * Edits one row's sale duration in a full-width dialog anchored to the bottom of the screen;
     * only 1, 3, 5 and 7 days are offered.
     */
    private void showSaleTimeSelectDialog(final int position){
        final Dialog dialog = new Dialog(this,R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_saletime_select,null);

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // The current value is checked before the listener is attached, so this pre-check neither
        // writes back nor refreshes the list. Any other saleTime leaves no button checked.
        switch (mList.get(position).saleTime){
            case 1:
                radioGroup.check(R.id.rb_1);
                break;

            case 3:
                radioGroup.check(R.id.rb_3);
                break;

            case 5:
                radioGroup.check(R.id.rb_5);
                break;

            case 7:
                radioGroup.check(R.id.rb_7);
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_1:
                        mList.get(position).saleTime = 1;
                        break;

                    case R.id.rb_3:
                        mList.get(position).saleTime = 3;
                        break;

                    case R.id.rb_5:
                        mList.get(position).saleTime = 5;
                        break;

                    case R.id.rb_7:
                        mList.get(position).saleTime = 7;
                        break;
                }
                // Rebinding all rows updates this row's time and fee text. The dialog stays open
                // until tv_close is tapped.
                mAdapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void refreshTotalPrice(){
        float totalPrice = 0;

        // posting is enabled only when every domain has a positive price
        boolean isEnablePost = true;
        // A row turns posting off when its price is empty, unparsable or not above zero. Prices 10
        // and empty give 10.00 with posting off, while 10 and 2.5 give 12.50 with posting on. A
        // parsable price of 0 or less is still added to the total.
        for (OnSaleDomain domain:mList){
            if (!TextUtils.isEmpty(domain.price)){
                try {
                    totalPrice +=Float.valueOf(domain.price);

                    if (Float.valueOf(domain.price)>0){
                        continue;
                    }
                }catch (Exception e){

                }
            }

            isEnablePost = false;
        }

        tv_total_price.setText(Utils.decimalFormat(totalPrice,"0.00"));
        tv_post.setEnabled(isEnablePost);
    }
}
