/*
 * Shows a domain's renewal or redemption details, lets the user pick a term in years and pays for
 * it. On bind it loads the domain's base info, fills the labels, and only then asks the server to
 * price the current `years`. Closing the years dialog reprices it. Paying runs in a fixed chain:
 * coupons are fetched for the shown amount, then the coupon dialog opens, then the password
 * dialog, then the renew request. On success the shown expiry moves forward and a success screen
 * opens with request code 101. Its OK result closes this screen with OK.
 */
package com.gz.lian.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.Coupon;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CalculateRenewResp;
import com.gz.lian.network.response.CouponListResponse;
import com.gz.lian.ui.widget.dialog.ChoiceCouponDialog;
import com.gz.lian.ui.widget.dialog.PayPassDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.util.List;

@RouterAct
public class DomainRenewActivity extends BaseActivity {

    private TextView tv_domain;

    private TextView tv_category;

    private TextView tv_expire_time;

    private TextView tv_amount;

    private TextView tv_years;

    private ListView listView;

    private View ll_redemption;

    private TextView tv_redemption_time;

    private View ll_status;

    private View ll_tips;

    /**
     * Expiry from the base-info response, kept so a successful renewal can move the shown date
     * forward without refetching. renew adds whole years of 31536000 to it.
     */
    private long expireTime;

    private ChoiceCouponDialog mChoiceCouponDialog;

    /**
     * Injected by the router under key "domain" and passed as the domain argument to the
     * base-info, price and renew requests.
     */
    @RouterValue(key = "domain")
    private String domain;

    @RouterValue(key = "fromDetail")
    private boolean fromDetail = false;

    /**
     * Selected term, 1 until the user picks a row. calculateRenew, renew and the year list's check
     * marks read it. Only a list click writes it, as position + 1.
     */
    private int years = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_domain_renew;
    }

    @Override
    protected void findViews() {
        initTitleBar("", true);
        tv_domain = getViewById(R.id.tv_domain);
        tv_category = getViewById(R.id.tv_category);
        tv_expire_time = getViewById(R.id.tv_expire_time);
        tv_amount = getViewById(R.id.tv_amount);
        tv_years = getViewById(R.id.tv_years);
        ll_redemption = getViewById(R.id.ll_redemption);
        tv_redemption_time = getViewById(R.id.tv_redemption_time);
        ll_status = getViewById(R.id.ll_status);
        ll_tips = getViewById(R.id.ll_tips);
    }

    @Override
    protected void bindData() {
        getDomainInfo();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_years).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to ten years ahead, less the year the domain already holds: 9 choices.
                int maxYear = 10 - 1;
                // showYearsDialog returns at once for 0, so with 9 the dialog lists rows for 1
                // through 9 years.
                showYearsDialog(maxYear);
            }
        });
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying starts with the coupon fetch; the password prompt and renew request
                // follow only from a choice made in the coupon dialog.
                listCoupons();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code renew gives the success screen. Its OK result is passed on to
        // this screen's caller before the screen closes.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void listCoupons() {
        showProgressDialog(null);
        // The amount is sent as the label's current text, so it matches the last price
        // calculation; before that answers, it is whatever text the layout holds.
        Api.listCoupons(new ResponListener<CouponListResponse<Coupon>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(CouponListResponse<Coupon> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    showCouponDialog(response.getData().getList());
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, 2, tv_amount.getText().toString(), 0);
    }

    private void showCouponDialog(List<Coupon> mList) {
        // The dialog is built on each call, so it carries the latest coupon list and amount.
        // This needs tv_amount to hold a number, such as the "0.00"-formatted price. Other
        // text throws NumberFormatException.
        mChoiceCouponDialog = new ChoiceCouponDialog(this, mList, Double.valueOf(tv_amount.getText().toString()));
        mChoiceCouponDialog.setTitle("域名续费");
        mChoiceCouponDialog.setOnChoiceListener(new ChoiceCouponDialog.OnChoiceListener() {
            @Override
            public void onChoice(Coupon coupon) {
                showPayPassDialog(coupon);
            }
        });
        mChoiceCouponDialog.show();
    }

    private void showPayPassDialog(final Coupon coupon) {
        // The coupon is null when the user takes none; renew then sends 0 as the coupon id.
        PayPassDialog payPassDialog = new PayPassDialog(this);
        payPassDialog.show();
        payPassDialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String value) {
                // The entered password goes straight into the renew request; this screen does not
                // check it.
                renew(value, coupon);
            }
        });
    }

    private void getDomainInfo() {
        Api.getDomainBase(new ResponListener<Response<MyDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<MyDomain> response) {
                if (response.isResult()) {
                    tv_domain.setText(response.getData().domain);
                    tv_category.setText(Utils.domainTypeToStr(response.getData().type));
                    // Redemption domains show the expiry with seconds; any other redemption value
                    // shows the date alone.
                    tv_expire_time.setText(Utils.timeFormat(response.getData().expireTime, response.getData().redemption == 1 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd"));
                    expireTime = response.getData().expireTime;
                    // The redemption row, status row, tips and the title all switch on redemption
                    // == 1; every other value shows the renewal layout.
                    ll_redemption.setVisibility(response.getData().redemption == 1 ? View.VISIBLE : View.GONE);
                    tv_redemption_time.setText(Utils.timeFormat(response.getData().redemptionTime, "yyyy-MM-dd HH:mm:ss"));
                    ll_status.setVisibility(response.getData().redemption == 1 ? View.VISIBLE : View.GONE);
                    ll_tips.setVisibility(response.getData().redemption == 1 ? View.VISIBLE : View.GONE);
                    setTitle(response.getData().redemption == 1 ? "赎回" : "续费");

                    // Pricing is chained here, after the base info has arrived, so it runs only
                    // when the info request succeeds.
                    calculateRenew();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, domain);
    }

    /**
     * Sends the current `years`, so the term charged is the one last picked in the dialog.
     */
    private void renew(String payPass, Coupon coupon) {
        showProgressDialog("正在提交...");
        Api.renewDomain(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // add the renewed years (365 days each, in seconds)
                    expireTime = expireTime + years * 31536000;
                    tv_expire_time.setText(Utils.timeFormat(expireTime, "yyyy-MM-dd"));
                    // 101 matches the check in onActivityResult, which closes this screen when the
                    // success screen returns OK.
                    Router.with(DomainRenewActivity.this).toRenewSuccessActivity(domain).requestCode(101).start();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, domain, years, payPass, coupon == null ? 0L : coupon.id);
    }

    private void calculateRenew() {
        Api.calculateRenew(new ResponListener<Response<CalculateRenewResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<CalculateRenewResp> response) {
                if (response.isResult()) {
                    // Formats to two decimals, for example 128 becomes "128.00". showCouponDialog
                    // parses this text back to a double, and listCoupons sends it as is.
                    tv_amount.setText(Utils.decimalFormat(response.getData().amount, "0.00"));
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, domain, years);
    }

    /**
     * The parameter shadows the field and sets only the row count; the selection still comes from
     * the field.
     */
    private void showYearsDialog(final int years) {
        if (years == 0) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_years, null);
        dialog.setContentView(view);
        // Bottom-aligned at full screen width, with height fitting the list.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new Adapter(years));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position 0 means 1 year, and position 8 means 9 years.
                DomainRenewActivity.this.years = position + 1;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, including back or an outside tap with no pick. The label and
        // price are then refreshed with the unchanged term.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tv_years.setText(DomainRenewActivity.this.years + "年");
                calculateRenew();
            }
        });
    }

    /**
     * Lists `size` rows, where row i reads i + 1 years, and checks the row equal to the activity's
     * `years`. Each call inflates a new row view and ignores convertView.
     */
    private class Adapter extends CommonAdapter {
        int size = 0;

        public Adapter(int size) {
            this.size = size;
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_years, null);
        }

        @Override
        public int getDataCount() {
            return size;
        }

        @Override
        public void bindData(int position, View v) {
            TextView tv_year = getViewById(v, R.id.tv_year);
            ImageView iv_checked = getViewById(v, R.id.iv_checked);

            int currntPosition = position + 1;
            tv_year.setText(currntPosition + "年");
            // `years` here is the activity field, since the adapter's own field is `size`.
            if (years == currntPosition) {
                iv_checked.setImageResource(R.drawable.wodeyuming_xuanxiangkuang_select);
            } else {
                iv_checked.setImageResource(R.drawable.wodeyuming_xuanxiangkuang);
            }
        }
    }
}
