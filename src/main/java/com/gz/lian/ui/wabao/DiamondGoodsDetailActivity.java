/*
 * Shows one goods item priced in diamonds and lets the user exchange it. getDetail loads the item
 * by id and exchange id into mDetail, and setData fills the views from it, with the status code
 * deciding whether the exchange button and address row are enabled. Only the exchangeable status
 * also fetches the default address into addr, which the address picker can replace through the
 * result of request 101. Exchanging needs a chosen address and a confirmation, and the share icon
 * snapshots the screen to a PNG for the share dialog.
 */
package com.gz.lian.ui.wabao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.Address;
import com.gz.lian.mode.GoodsDetail;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RouterAct
public class DiamondGoodsDetailActivity extends BaseActivity{

    private ImageView iv_sample;
    private TextView tv_time;
    private TextView tv_goods_title;
    private TextView tv_yunfei;
    private TextView tv_price_diamon;
    private TextView tv_price_rmb;
    private ListView listView;
    private TextView tv_addr;
    private TextView tv_tips;
    private TextView tv_exchange;
    private LinearLayout ll_time;
    private ImageView iv_right;

    /**
     * Goods id injected by the router, used for both the detail request and the exchange.
     */
    @RouterValue(key = "id")
    private long id;

    /**
     * Second router value, sent with the detail request alongside id.
     */
    @RouterValue(key = "exchange_id")
    private String e_id;

    /**
     * Set only after a successful detail load. setData and the adapter read it, and neither runs
     * before that.
     */
    private GoodsDetail mDetail;

    /**
     * Delivery address for the exchange. It is filled by the default-address request or by the
     * picker result, and it is required before the confirmation dialog opens.
     */
    private Address addr;

    @Override
    protected void findViews() {
        initTitleBar("商品详情",true);
        iv_sample = getViewById(R.id.iv_sample);
        tv_time = getViewById(R.id.tv_time);
        tv_goods_title = getViewById(R.id.tv_goods_title);
        tv_yunfei = getViewById(R.id.tv_yunfei);
        tv_price_diamon = getViewById(R.id.tv_price_diamon);
        tv_price_rmb = getViewById(R.id.tv_price_rmb);
        listView = getViewById(R.id.listView);
        tv_addr = getViewById(R.id.tv_addr);
        tv_tips = getViewById(R.id.tv_tips);
        tv_exchange = getViewById(R.id.tv_exchange);
        ll_time = getViewById(R.id.ll_time);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.iv_menu_share_large);
        iv_right.setVisibility(View.VISIBLE);
        // setFlags replaces the paint's whole flag set with the strike-through flag, crossing out
        // the RMB price shown next to the diamond price.
        tv_price_rmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void bindData() {
        getDetail();
    }

    @Override
    protected void onReciveNewMessage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address manager with true; requestCode 101 must match the check in
                // onActivityResult.
                Router.with(DiamondGoodsDetailActivity.this).toAddressManagerActivity(true)
                        .requestCode(101)
                        .start();
            }
        });
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addr == null){
                    toast("请先选择收货地址");
                    return;
                }
                showExchangeDialog();
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws the root view, at its current laid-out size, into a bitmap. It saves the
                // bitmap as a PNG in the cache directory and hands that path to the share dialog.
                // The view must have a nonzero size, or createBitmap throws.
                View view = findViewById(R.id.rootView);
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String filePath = FileUtil.getCacheDir() + File.separator + "share_temp.png";
                BitmapUtil.saveBitmap(bitmap,filePath, Bitmap.CompressFormat.PNG);
                ShareDialog dialog = new ShareDialog(DiamondGoodsDetailActivity.this);
                ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                content.imagePath = filePath;
                dialog.setContent(content);
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from the address manager is taken. The picked address arrives as
        // the serializable "addr" extra, and a default address shows a fixed label instead of its
        // text.
        if(requestCode == 101){
            if(resultCode == RESULT_OK){
                addr = (Address) data.getSerializableExtra("addr");
                tv_addr.setText(addr.isDefault == 1 ? "已选择默认地址" : addr.address);
            }
        }
    }

    /**
     * A failed call or a false result leaves mDetail null and the views unfilled.
     */
    private void getDetail(){
        showProgressDialog("正在获取数据...");
        Api.getGoodsDetail(new ResponListener<Response<GoodsDetail>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<GoodsDetail> response) {
                dimissProgressDialog();
                if(response.isResult()){
                    mDetail = response.getData();
                    setData();
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id,e_id);
    }

    /**
     * Called from setData only for status 2. A failed request leaves addr as it was and the label
     * untouched, and a null address in a good reply changes nothing.
     */
    private void getDefaultAddr(){
        Api.getDefaultAddr(new ResponListener<Response<Address>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(Response<Address> response) {
                if(response.isResult()){
                    addr = response.getData();
                    if(addr != null){
                        tv_addr.setText("已选择默认地址");
                    }
                }
            }
        });
    }

    private void showExchangeDialog(){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("确认兑换吗？");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                exhcange();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    /**
     * Sends the goods id and the address id, using 0 when addr is null; the click handler already
     * refuses to get here without an address. Success only shows a toast and does not reload the
     * page.
     */
    private void exhcange(){
        showProgressDialog("正在兑换...");
        Api.exchangeGoods(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if(response.isResult()){
                    toast("兑换成功");
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id,addr == null ? 0 : addr.id);
    }

    private void setData(){
        Glide.with(this)
                .load(mDetail.sample)
                .placeholder(R.drawable.default_image)
                .dontAnimate()
                .into(iv_sample);
        tv_goods_title.setText(mDetail.title);
        tv_price_diamon.setText(mDetail.price + "颗");
        tv_price_rmb.setText("RMB: " + Utils.decimalFormat(mDetail.origin,"0.00"));
        // The detail's own address text, when non-empty, replaces the address label; a default
        // address fetched later overwrites it with the fixed label.
        if(!TextUtils.isEmpty(mDetail.address)){
            tv_addr.setText(mDetail.address);
        }
        tv_tips.setText(mDetail.getTipsStr());
        listView.setAdapter(new DetailAdapter());
        // The time row is shown only for type 0.
        ll_time.setVisibility(mDetail.type == 0 ? View.VISIBLE : View.GONE);
        // Sets the freight text by delivery method: 0 is free shipping; 1 shows the freight charge
        // with two decimals, e.g. 8.5 shows 8.50; 2 means no logistics needed. Any other value
        // leaves the layout's text.
        switch (mDetail.delivery_method){
            case 0:
                tv_yunfei.setText("运费：包邮");
                break;
            case 1:
                tv_yunfei.setText("运费：" + Utils.decimalFormat(mDetail.freight_charge,"0.00"));
                break;
            case 2:
                tv_yunfei.setText("运费：无需物流");
                break;
        }
        // Status sets the button state and time text: -1 deleted, 0 off the shelf, 1 not started,
        // 2 open for exchange, 3 ended, 4 sold out, 5 already exchanged. Only 2 enables the
        // button. Times show HH:mm when they fall on today, else MM-dd. An unknown status leaves
        // both views as they were.
        switch (mDetail.status){
            case -1:
                tv_exchange.setEnabled(false);
                tv_exchange.setText("已删除");
                tv_time.setText("已删除");
                break;
            case 0:
                tv_exchange.setEnabled(false);
                tv_exchange.setText("已下架");
                tv_time.setText("已下架");
                break;
            case 1:
                tv_exchange.setEnabled(false);
                tv_exchange.setText("未开始");
                // An item that has not started shows create_time as its start time.
                tv_time.setText(Utils.timeFormat(mDetail.create_time,Utils.isToday(mDetail.create_time) ? "HH:mm" : "MM-dd") + "开始");
                break;
            case 2:
                tv_exchange.setEnabled(true);
                tv_exchange.setText("兑换");
                tv_time.setText(Utils.timeFormat(mDetail.end_time,Utils.isToday(mDetail.end_time) ? "HH:mm" : "MM-dd") + "结束");
                // The default address is fetched only when the item can be exchanged.
                getDefaultAddr();
                break;
            case 3:
                tv_exchange.setEnabled(false);
                tv_exchange.setText("已结束");
                tv_time.setText("已结束");
                break;
            case 4:
                tv_exchange.setEnabled(false);
                tv_exchange.setText("已售罄");
                tv_time.setText("已售罄");
                break;
            case 5:
                tv_exchange.setEnabled(false);
                tv_exchange.setText("已兑换");
                tv_time.setText("已兑换");
                break;
        }
        // The address row follows the button's state, and a disabled view does not deliver clicks,
        // so an address can only be picked while the item is exchangeable.
        findViewById(R.id.ll_addr).setEnabled(tv_exchange.isEnabled());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_diamond_goods_detail;
    }


    /**
     * Builds one list row per detail entry, each with text and an optional image.
     */
    private class DetailAdapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call without a parent; bindData then fills it.
            return getLayoutInflater().inflate(R.layout.item_goods_detail,null);
        }

        @Override
        public int getDataCount() {
            // Read only after mDetail is loaded, since the adapter is set in setData.
            return mDetail.detail.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView iv = getViewById(view,R.id.imageView);
            TextView tv_content = getViewById(view,R.id.tv_content);
            tv_content.setText(mDetail.detail.get(position).text);
            // An empty url hides the image, so text-only entries take no image space; otherwise
            // the image is shown and loaded with a placeholder.
            if(TextUtils.isEmpty(mDetail.detail.get(position).url)){
                iv.setVisibility(View.GONE);
            }else{
                iv.setVisibility(View.VISIBLE);
                Glide.with(DiamondGoodsDetailActivity.this)
                        .load(mDetail.detail.get(position).url)
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(iv);
            }
        }
    }
}
