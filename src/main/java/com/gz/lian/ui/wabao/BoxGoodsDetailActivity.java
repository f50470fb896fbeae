/*
 * Shows one prize's detail, fetched by id and exchangeId, and lets the user pick a shipping
 * address, claim the prize, or share a screenshot from a popup menu. The screen state lives in
 * mDetail, filled by getDetail and rendered by setData. After a successful claim, exhcange sets
 * mDetail.status to 1 and renders again. The address comes either from the default-address request
 * or from the address picker result (request code 101). The claim call sends that address's id, or
 * 0 when none is set. Both back paths ask for confirmation while a loaded prize is not yet
 * claimed.
 */
package com.gz.lian.ui.wabao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/**
 * 奖品详情
 */
@RouterAct
public class BoxGoodsDetailActivity extends BaseActivity {
    /**
     * Route parameter sent to both getGoodsDetail and getPrize, together with exchangeId.
     */
    @RouterValue(key = "id")
    private long id;
    @RouterValue(key = "exchange_id")
    private String exchangeId;
    private ListView listView;
    private ImageView iv_sample;
    private TextView tv_time;
    private TextView tv_goods_title;
    private TextView tv_price_diamon;
    private TextView tv_price_rmb;
    private TextView tv_yunfei;
    private TextView tv_addr;
    private TextView tv_tips;
    private TextView tv_exchange;
    private ImageView iv_right;
    private LinearLayout ll_time;
    /**
     * Built lazily on the first menu tap and reused afterwards.
     */
    private PopupWindow mPopupMenu;
    /**
     * Null until the detail request succeeds; setData, DetailAdapter and both back handlers read
     * it.
     */
    private GoodsDetail mDetail;
    /**
     * The address used for the claim; while it is null the claim sends address id 0.
     */
    private Address addr;

    @Override
    protected void findViews() {
        initTitleBar("奖品详情", true);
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
        iv_right.setImageResource(R.drawable.ic_menu_black);
        iv_right.setVisibility(View.VISIBLE);
        // The time row starts hidden; setData shows it only for type 0 prizes.
        ll_time.setVisibility(View.GONE);
    }

    @Override
    protected void bindData() {
        getDetail();
        // The address request runs alongside the detail request without a progress dialog of its
        // own.
        getDefaultAddr();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address manager with the flag set to true; the result comes back to
                // onActivityResult under request code 101.
                Router.with(BoxGoodsDetailActivity.this)
                        .toAddressManagerActivity(true)
                        .requestCode(101)
                        .start();
            }
        });
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exhcange();
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick with code 101 replaces addr; a cancelled pick keeps the previous
        // address and label.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            addr = (Address) data.getSerializableExtra("addr");
            tv_addr.setText(addr.address);
        }
    }

    private void showMenuDialog() {
        if (mPopupMenu == null) {
            View view = getLayoutInflater().inflate(R.layout.menu_fixed_price_detail, null);
            mPopupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setOutsideTouchable(true);
            mPopupMenu.setFocusable(true);
            // A background drawable is needed for PopupWindow to dismiss on outside touches on
            // older Android versions.
            mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
            // The follow entry and its divider are hidden; here only the share entry gets a click
            // handler.
            view.findViewById(R.id.ll_follow).setVisibility(View.GONE);
            view.findViewById(R.id.v_follow_line).setVisibility(View.GONE);
            view.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupMenu.dismiss();
                    showShareDialog();
                }
            });
        }
        // Positioned from the window's top-right corner with a 10dp right margin, just below the
        // icon; e.g. a 144px icon and 10dp = 30px at 3x density give a y offset of 174px.
        mPopupMenu.showAtLocation(iv_right, Gravity.RIGHT | Gravity.TOP, Utils.dp2px(getApplicationContext(), 10), iv_right.getHeight() + Utils.dp2px(getApplicationContext(), 10));
    }

    private void showShareDialog() {
        ShareDialog.ShareContent content = new ShareDialog.ShareContent();
        View rootView = getViewById(R.id.rootView);
        // Renders rootView at its current size, so it needs a laid-out view; a zero width or
        // height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(b));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Uses a fixed file name in the cache dir, so each share overwrites the previous image;
        // the share dialog receives only the file path.
        String path = FileUtil.getCacheDir() + File.separator + "temp.png";
        BitmapUtil.saveBitmap(b, path);
        content.imagePath = path;
        ShareDialog dialog = new ShareDialog(this);
        dialog.setContent(content);
        dialog.show();
    }

    private void getDetail() {
        // Both callbacks dismiss this dialog before doing anything else.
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
                // On a server-side failure the error message is shown and mDetail is left as it
                // was.
                if (response.isResult()) {
                    mDetail = response.getData();
                    setData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, exchangeId);
    }

    private void getDefaultAddr() {
        Api.getDefaultAddr(new ResponListener<Response<Address>>() {
            @Override
            public void onResponse(Response<Address> response) {
                if (response.isResult()) {
                    addr = response.getData();
                    if (addr != null)
                        tv_addr.setText("已选择默认地址");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void exhcange() {
        showProgressDialog("正在领取...");
        Api.getPrize(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("领取成功");
                    // The status is updated locally instead of refetching; setData then disables
                    // the button and the address row, and back navigation stops prompting.
                    mDetail.status = 1;
                    setData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, addr == null ? 0 : addr.id, exchangeId);
    }

    /**
     * Renders every field from mDetail and builds a new list adapter; it runs after the fetch and
     * again after a successful claim.
     */
    private void setData() {
        Glide.with(this).load(mDetail.sample).placeholder(R.drawable.default_image).dontAnimate().into(iv_sample);
        tv_goods_title.setText(mDetail.title);
        tv_price_diamon.setText(mDetail.price + "颗");
        tv_price_rmb.setText("RMB: " + Utils.decimalFormat(mDetail.origin, "0.00"));
        tv_tips.setText(mDetail.getTipsStr());
        listView.setAdapter(new DetailAdapter());
        ll_time.setVisibility(mDetail.type == 0 ? View.VISIBLE : View.GONE);
        // 0 means free shipping; 1 shows the freight formatted to two decimals (e.g. 12.5 becomes
        // "12.50"); 2 means no logistics; any other value leaves the label unchanged.
        switch (mDetail.delivery_method) {
            case 0:
                tv_yunfei.setText("运费：包邮");
                break;
            case 1:
                tv_yunfei.setText("运费：" + Utils.decimalFormat(mDetail.freight_charge, "0.00"));
                break;
            case 2:
                tv_yunfei.setText("运费：无需物流");
                break;
        }
        // Status 0 is claimable, 1 is claimed and 2 is expired; any other value keeps the button's
        // previous state.
        if (mDetail.status == 0) {
            tv_exchange.setEnabled(true);
            tv_exchange.setText("确认领取");
        }
        if (mDetail.status == 1) {
            tv_exchange.setEnabled(false);
            tv_exchange.setText("已领取");
        }
        if (mDetail.status == 2) {
            tv_exchange.setEnabled(false);
            tv_exchange.setText("已逾期");
        }
        // The address row can be tapped only while a claim is still possible.
        findViewById(R.id.ll_addr).setEnabled(tv_exchange.isEnabled());

    }

    /**
     * Lists mDetail.detail entries, each as a text row plus an image loaded by Glide with a
     * placeholder.
     */
    private class DetailAdapter extends CommonAdapter {

        @Override
        public View getContentView(int i, View view, ViewGroup viewGroup) {
            return getLayoutInflater().inflate(R.layout.item_goods_detail, null);
        }

        @Override
        public int getDataCount() {
            return mDetail.detail.size();
        }

        @Override
        public void bindData(int i, View view) {
            ImageView iv = getViewById(view, R.id.imageView);
            TextView tv_content = getViewById(view, R.id.tv_content);
            tv_content.setText(mDetail.detail.get(i).text);
            Glide.with(BoxGoodsDetailActivity.this).load(mDetail.detail.get(i).url).placeholder(R.drawable.default_image).dontAnimate().into(iv);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving while a loaded prize is unclaimed; if mDetail is still null (load
        // pending or failed), the screen closes at once.
        if (mDetail != null && mDetail.status != 1) {
            showExitsDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBack() {
        // The title bar back button follows the same rule as the system back key.
        if (mDetail != null && mDetail.status != 1) {
            showExitsDialog();
        } else {
            super.onBack();
        }
    }

    private void showExitsDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("返回后，该奖品信息请在奖品记录里查看");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        // The positive button closes the screen; the negative one runs no code here.
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View rightButton) {
                finish();
            }

            @Override
            public void onNegativeButtonClick(View leftButton) {

            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_diamond_goods_detail;
    }
}
