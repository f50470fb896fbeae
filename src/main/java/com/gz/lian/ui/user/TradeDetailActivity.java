/*
 * Order detail screen that fetches one trade by the sale id handed in through the router. It fills
 * the labels with the sale type, domain, buyer and seller names (each passed through
 * Utils.secretName), price, description, both addresses and the trade number. A progress dialog
 * covers the request and is closed on both success and failure. A failed result toasts the
 * server's error message, and a network error shows the common connection error.
 */
package com.gz.lian.ui.user;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.TradeDetail;
import com.gz.lian.network.Api;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class TradeDetailActivity extends BaseActivity {
    private TextView tv_type;
    private TextView tv_domain;
    private TextView tv_seller_name;
    private TextView tv_buyer_name;
    private TextView tv_price;
    private TextView tv_desc;
    private TextView tv_seller_addr;
    private TextView tv_buyer_addr;
    private TextView tv_trade_no;

    /**
     * Filled by the router from the extra keyed sale_id, and sent as the last argument of
     * Api.getTradeDetail.
     */
    @RouterValue(key = "sale_id")
    private String saleId;

    @Override
    protected int getContentView() {
        return R.layout.activity_trade_detail;
    }

    @Override
    protected void findViews() {
        initTitleBar("订单详情",true);
        tv_type = getViewById(R.id.tv_type);
        tv_domain = getViewById(R.id.tv_domain);
        tv_seller_name = getViewById(R.id.tv_seller_name);
        tv_buyer_name = getViewById(R.id.tv_buyer_name);
        tv_price = getViewById(R.id.tv_price);
        tv_desc = getViewById(R.id.tv_desc);
        tv_seller_addr = getViewById(R.id.tv_seller_addr);
        tv_buyer_addr = getViewById(R.id.tv_buyer_addr);
        tv_trade_no = getViewById(R.id.tv_trade_no);
    }

    @Override
    protected void bindData() {
        getTradeDetail();
    }

    @Override
    protected void bindListener() {

    }

    private void getTradeDetail(){
        showProgressDialog("正在获取数据");
        Api.getTradeDetail(new ResponListener<Response<TradeDetail>>() {
            @Override
            public void onResponse(Response<TradeDetail> response) {
                dimissProgressDialog();
                if(response.isResult()){

                    // saleType 0 is shown as a fixed price (一口价), and any other value as bidding
                    // (竞价).
                    tv_type.setText(response.getData().saleType==0 ? "一口价":"竞价");
                    tv_domain.setText(response.getData().domain);
                    tv_buyer_name.setText("买家：" +Utils.secretName(response.getData().buyerName));
                    tv_seller_name.setText("卖家：" +Utils.secretName(response.getData().sellerName));
                    // In DecimalFormat pattern syntax ",##0.00" groups thousands with commas and
                    // always keeps two decimals, so 1234.5 would read 1,234.50.
                    tv_price.setText(Utils.decimalFormat(response.getData().price,",##0.00"));
                    tv_desc.setText(response.getData().desc);
                    tv_seller_addr.setText(response.getData().sellerAddr);
                    tv_buyer_addr.setText(response.getData().buyerAddr);
                    tv_trade_no.setText(response.getData().tradeNo);

                }else{
                    toast(response.getErrmsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }
        },saleId);
    }
}
