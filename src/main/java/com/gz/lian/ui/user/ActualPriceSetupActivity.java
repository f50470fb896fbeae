/*
 * Lets the user list a batch of domains for auction sale. It receives `DomainBase` entries through
 * the router, converts each into an editable `OnSaleDomain` in `mList`, and shows one list row per
 * domain for price, description, minimum bid increment and sale duration. Every row edit writes
 * straight into `mList` and recomputes the running total and whether the submit button is enabled.
 * Submitting checks each increment and then uploads the whole `mList` in one request.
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

/**
 * The router builds intents for this activity and fills the `RouterValue` fields from their keys.
 */
@RouterAct
public class ActualPriceSetupActivity extends BaseActivity
{
    /**
     * Filled by the router from key "list". Both `findViews` and `bindData` read its size, so it
     * must be set before either runs.
     */
    @RouterValue(key = "list")
    private ArrayList<DomainBase> mBaseList;
    private ListView listView;
    /**
     * Holds one editable copy per entry of `mBaseList`, in the same order. The adapter rows, the
     * total, the sale-time dialog and the upload all read and write this list.
     */
    private ArrayList<OnSaleDomain> mList = new ArrayList<>();
    private Adapter mAdapter;
    private TextView tv_post, tv_domain_nums, tv_price_total;

    @Override
    protected void findViews()
    {
        initTitleBar("竞价出售", true);
        listView = getViewById(R.id.listView);
        tv_post = getViewById(R.id.tv_post);
        tv_domain_nums = getViewById(R.id.tv_domain_nums);
        tv_price_total = getViewById(R.id.tv_price_total);
        View header = getLayoutInflater().inflate(R.layout.header_actual_setup, null);
        ((TextView) header.findViewById(R.id.tv_header_nums)).setText(String.format("（%d）", mBaseList.size()));
        listView.addHeaderView(header, null, true);
        View footer = getLayoutInflater().inflate(R.layout.footer_actual_setup, null);
        listView.addFooterView(footer, null, true);
    }

    @Override
    protected void bindData()
    {
        Gson gson = new Gson();
        for (DomainBase domainBase : mBaseList)
        {
            // The Gson round trip copies the fields whose JSON names match into a new
            // `OnSaleDomain`, so row edits never touch the incoming objects.
            OnSaleDomain domain = gson.fromJson(gson.toJson(domainBase), OnSaleDomain.class);
            // The price is cleared so each price field starts empty and the total starts at
            // "0.00", matching the text set below.
            domain.price = null;
            mList.add(domain);
        }
        tv_domain_nums.setText(String.format("共%d个域名  当前价格:", mList.size()));
        tv_price_total.setText("0.00");
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener()
    {
        tv_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                post();
            }
        });

    }

    private void post()
    {
        // This check runs before any request. An increment that is empty or not numeric counts as
        // 0. For example, "5" shows the toast and returns without uploading, while "10" passes.
        for (OnSaleDomain domain : mList)
        {
            double range;
            try
            {
                range = Double.valueOf(domain.priceRange);
            } catch (NumberFormatException e)
            {
                range = 0;
            }
            if (range < 10)
            {
                toast("最小加价幅度不能小于10");
                return;
            }
        }
        showProgressDialog("正在上架...");
        // The whole `mList` is sent with 1 as a further argument. On success, `RESULT_OK` tells
        // the calling screen the sale went through, the success screen opens, and this activity
        // finishes.
        Api.onSaleDomains(new ResponListener<BaseResponse>()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse baseResponse)
            {
                dimissProgressDialog();
                if (baseResponse.isResult())
                {
                    toast("上架成功");
                    setResult(RESULT_OK);
                    Router.with(ActualPriceSetupActivity.this).toOnSaleSuccessActivity().start();
                    finish();
                } else
                {
                    toast(baseResponse.getErrmsg());
                }
            }
        }, 1, mList);
    }

    /**
     * Sums only prices above zero. Submitting stays disabled unless every row has a positive price
     * and a non-empty increment. Example: prices "12.5" and "" give a total of "12.50" and a
     * disabled button.
     */
    private void refreshPriceTotal()
    {
        float price_total = 0;
        boolean enable = true;
        for (int i = 0; i < mList.size(); i++)
        {
            // A stored price is always text that has already parsed, because the price watcher
            // clears it to null when parsing fails.
            if (!TextUtils.isEmpty(mList.get(i).price) && Float.valueOf(mList.get(i).price) > 0)
                price_total += Float.valueOf(mList.get(i).price);
            else
                enable = false;
            if (TextUtils.isEmpty(mList.get(i).priceRange))
                enable = false;
        }
        tv_price_total.setText(Utils.decimalFormat(price_total, "0.00"));
        tv_post.setEnabled(enable);
    }

    private void showSaleTimeSelectDialog(final int position)
    {
        // Opens a full-width sheet at the bottom. It stays open after a choice and closes only
        // from its close button.
        final Dialog dialog = new Dialog(ActualPriceSetupActivity.this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_saletime_select, null);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        // Pre-checks the button for the current duration. Any value other than 1, 3, 5 or 7, such
        // as a fresh 0, leaves nothing checked.
        switch (mList.get(position).saleTime)
        {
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
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                switch (i)
                {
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
                // Rebinds the rows so the chosen row shows its new day count and fee.
                mAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_actualprice_setup;
    }

    /**
     * Supplies one row per entry of `mList`. `getContentView` inflates a new row view every time
     * and ignores the view it is passed.
     */
    private class Adapter extends CommonAdapter
    {

        @Override
        public View getContentView(int i, View view, ViewGroup viewGroup)
        {
            return getLayoutInflater().inflate(R.layout.item_actualprice_setup, null);
        }

        @Override
        public int getDataCount()
        {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view)
        {
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvDomain = getViewById(view, R.id.tv_domain);
            TextView tvCategory = getViewById(view, R.id.tv_category);
            TextView tvReferencePrice = getViewById(view, R.id.tv_reference_price);
            final EditText et_price = getViewById(view, R.id.et_price);
            TextView tvFee = getViewById(view, R.id.tv_fee);
            final EditText etDesc = getViewById(view, R.id.et_desc);
            TextView tvTime = getViewById(view, R.id.tv_time);
            final EditText etRange = getViewById(view, R.id.et_range);
            // Every row shows the same reference price, taken from the market entry of type 0. The
            // text is left unset when that entry is missing.
            MarketItem m = ActualMarketManager.getInstance().getActualByType(0);
            if (m != null)
            {
                tvReferencePrice.setText(m.latest_avg_price);
            }
            Glide.with(ActualPriceSetupActivity.this).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);
            tvTime.setText(mList.get(position).saleTime + "天");
            tvDomain.setText(mList.get(position).domain);
            tvCategory.setText("分类：" + Utils.domainTypeToStr(mList.get(position).type));
            // The fee is 0.01 per sale day. For example, 7 days shows "0.07". The fee is hidden
            // while the duration is 0 or less.
            tvFee.setText(Utils.decimalFormat(0.01 * mList.get(position).saleTime, "0.00"));
            tvFee.setVisibility(mList.get(position).saleTime > 0 ? View.VISIBLE : View.GONE);
            etDesc.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // The description is stored trimmed, so leading and trailing spaces are never
                    // uploaded.
                    mList.get(position).desc = editable.toString().trim();
                }
            });
            et_price.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {

                    try
                    {
                        // The text is read from the field itself rather than from `editable`, and
                        // it is read again after any truncation below.
                        String totalStr = et_price.getText().toString().trim();
                        if (totalStr.length() == 0)
                        {
                            mList.get(position).price = null;
                        } else
                        {
                            // Text that does not parse, such as "." or "-", throws here and is
                            // handled below by clearing the price and refreshing the total.
                            double totalv = Double.valueOf(totalStr);
                            DecimalFormat df = new java.text.DecimalFormat("0.00");
                            df.setRoundingMode(RoundingMode.FLOOR);
                            // truncate input with more than two decimal places
                            if (totalStr.indexOf(".") > 0)
                            {
                                // This applies only when the dot is not the first character. For
                                // "12.345", the dot is at 2 and the length is 6, so 6 - 2 = 4 > 3.
                                // FLOOR formatting gives "12.34" and the cursor moves to the end.
                                // That `setText` runs this watcher again, which then finds two
                                // decimals and stores the value.
                                if ((totalStr.length() - totalStr.indexOf(".")) > 3)
                                {
                                    et_price.setText(df.format(totalv));
                                    et_price.setSelection(et_price.getText().toString().length());
                                }
                            }
                            // The stored price is the field's text after truncation, not the
                            // parsed double, so `refreshPriceTotal` parses the same string the
                            // user sees.
                            mList.get(position).price = et_price.getText().toString().trim();
                        }
                        refreshPriceTotal();
                    } catch (Exception e)
                    {
                        mList.get(position).price = null;
                        refreshPriceTotal();
                    }
                }
            });

            etRange.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // The increment is stored as raw trimmed text. Only `post` checks that it is
                    // numeric and at least 10.
                    mList.get(position).priceRange = editable.toString().trim();
                    refreshPriceTotal();
                }
            });
            view.findViewById(R.id.ll_time).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Passes the adapter position of this row, so the dialog edits the same
                    // `mList` entry that this row shows.
                    showSaleTimeSelectDialog(position);
                }
            });
            // The stored values are written back only after the watchers are attached. Each
            // `setText` fires its watcher, which rewrites the same value and refreshes the total,
            // so a rebound row keeps its edits.
            etDesc.setText(mList.get(position).desc);
            // Places the cursor at the end of the restored text. A null description puts it at 0.
            etDesc.setSelection(mList.get(position).desc == null ? 0 : mList.get(position).desc.length());
            et_price.setText(mList.get(position).price);
            et_price.setSelection(mList.get(position).price == null ? 0 : mList.get(position).price.length());
            etRange.setText(mList.get(position).priceRange);
            etRange.setSelection(mList.get(position).priceRange == null ? 0 : mList.get(position).priceRange.length());

        }
    }
}
