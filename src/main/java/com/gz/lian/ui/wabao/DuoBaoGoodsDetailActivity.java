/*
 * Shows one prize-guessing item fetched by the router-supplied id and lets the user claim it or
 * join a snatch round. bindData starts two independent requests: the item detail, which fills
 * mDetail and drives setData, and the default address, which fills addr. setData maps
 * mDetail.status to the action button's label and enabled state and to the time and address rows,
 * and it starts a countdown when the status is 2. The button then opens the snatch dialog for
 * status 2 or sends the claim request otherwise. A successful claim sets status 7 locally, while a
 * successful snatch and an expired countdown both fetch the detail again and render it.
 */
package com.gz.lian.ui.wabao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
 * 竞猜详情
 */
@RouterAct
public class DuoBaoGoodsDetailActivity extends BaseActivity {

    /**
     * Item id injected by the router under the key "id". It is sent with the detail and claim
     * requests, whereas the snatch request uses mDetail.id from the server data.
     */
    @RouterValue(key = "id")
    private long id;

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

    /**
     * Last detail returned by the server, null until the first successful fetch. The click
     * handlers and the adapter read it, and the adapter is only attached in setData after it is
     * set.
     */
    private GoodsDetail mDetail;
    /**
     * Shipping address sent with a claim. It is filled by the default-address request or by the
     * address picker result, and a claim with no address sends id 0.
     */
    private Address addr;
    /**
     * Single running countdown. startCountDown and onDestroy cancel it before dropping the
     * reference, so repeated renders never stack timers.
     */
    private CountDownTimer mTimer;
    private LinearLayout ll_time;
    private LinearLayout ll_addr;
    private ImageView iv_right;
    /**
     * View captured into the image that the share button hands to the share dialog.
     */
    private View rootView;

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
        ll_addr = getViewById(R.id.ll_addr);
        iv_right = getViewById(R.id.iv_right);
        rootView = getViewById(R.id.rootView);

        // The button starts blank and the time row hidden until setData knows the status. The
        // title bar's right icon becomes the share button.
        tv_exchange.setText("");
        ll_time.setVisibility(View.GONE);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.iv_share);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_diamond_goods_detail;
    }

    @Override
    protected void bindData() {
        // The two requests run in parallel and do not depend on each other's result. Only the
        // detail request shows the progress dialog.
        getDetail();
        getDefaultAddr();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 must match the check in onActivityResult, which reads the
                // chosen address back.
                Router.with(DuoBaoGoodsDetailActivity.this).toAddressManagerActivity(true).requestCode(101).start();
            }
        });
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the detail arrives are ignored. Status 2 opens the snatch dialog,
                // and any other status whose button is enabled, such as 6, sends the claim
                // request.
                if (mDetail == null) return;
                if (mDetail.status == 2) {//弹出抢夺窗口
                    showQiangDuoDialog();
                } else {
                    exhcange();
                }
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap takes the view's current laid-out size, and draw renders the detail
                // page into it, so the shared image matches what is on screen.
                Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                rootView.draw(canvas);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The file name in the cache directory is fixed, so each share replaces the
                // previous image. The dialog receives only the path.
                String path = FileUtil.getCacheDir() + File.separator + "share_temp.png";
                BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
                ShareDialog shareDialog = new ShareDialog(DuoBaoGoodsDetailActivity.this);
                ShareDialog.ShareContent content = new ShareDialog.ShareContent();
                content.imagePath = path;
                shareDialog.setContent(content);
                shareDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the address picker result with RESULT_OK is handled. The picker returns a
        // serialized Address under "addr", which replaces any default address, and its text is
        // shown.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            addr = (Address) data.getSerializableExtra("addr");
            tv_addr.setText(addr.address);
        }
    }

    /**
     * 获取竞猜详情
     */
    private void getDetail() {
        // Fetches the detail for id and on success stores it and renders it again. On a
        // server-side failure it shows the server message and keeps the old mDetail.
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
                if (response.isResult()) {
                    mDetail = response.getData();
                    setData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, null);
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddr() {
        // Loads the user's default address without a progress dialog and ignores errors. When the
        // returned data is null the label stays unchanged, and a claim then sends address 0.
        Api.getDefaultAddr(new ResponListener<Response<Address>>() {
            @Override
            public void onResponse(Response<Address> response) {
                if (response.isResult()) {
                    addr = response.getData();
                    if (addr != null) {
                        tv_addr.setText("已选择默认地址");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 兑换
     */
    private void exhcange() {
        // Claims the prize for id with the selected address id, or 0 when none is set.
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
                    // Status 7 is written locally instead of fetching again, so setData shows the
                    // claimed state and disables the button at once.
                    mDetail.status = 7;
                    setData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, addr == null ? 0 : addr.id, null);
    }

    /**
     * 显示抢夺框
     */
    private void showQiangDuoDialog() {
        if (mDetail == null) return;
        // Builds the snatch dialog. It has a quantity field kept within 0 to 99 by the plus and
        // minus buttons and the text watcher, and a confirm button whose cost is the quantity
        // times 10 diamonds.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qiangduo, null);
        final EditText et_nums = (EditText) view.findViewById(R.id.et_nums);
        ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        final TextView tv_qiangduo = (TextView) view.findViewById(R.id.tv_qiangduo);
        dialog.setContentView(view);
        dialog.show();
        // Resizing the dialog window to wrap its content replaces the size that comes from the
        // Dialog style.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        Glide.with(this).load(mDetail.sample).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //减
        view.findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Decrements the parsed quantity but never below 0. Text that does not parse,
                    // such as an empty field, resets to 1, and the cursor moves to the end after
                    // each change.
                    int nums = Integer.valueOf(et_nums.getText().toString().trim());
                    nums--;
                    if (nums <= 0) nums = 0;
                    et_nums.setText(String.valueOf(nums));
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                } catch (Exception e) {
                    et_nums.setText("1");
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                }
            }
        });
        //加
        view.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Increments the quantity up to a cap of 99, so 99 stays 99. Unparsable text
                    // resets to 1.
                    int nums = Integer.valueOf(et_nums.getText().toString().trim());
                    nums++;
                    if (nums > 99) nums = 99;
                    et_nums.setText(String.valueOf(nums));
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                } catch (Exception e) {
                    et_nums.setText("1");
                    et_nums.setSelection(et_nums.getText().toString().trim().length());
                }
            }
        });
        // Recomputes the confirm button on every edit. setText inside this watcher fires it again,
        // so the 99 cap and the reset to empty each end in a second pass that sets the button.
        et_nums.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field disables confirming and shows a cost of 0.
                    if (et_nums.getText().toString().trim().length() == 0) {
                        tv_qiangduo.setEnabled(false);
                        tv_qiangduo.setText(String.format("购买需%d链钻", 0));
                        return;
                    }
                    int nums = Integer.valueOf(et_nums.getText().toString().trim());
                    // Values above 99 are rewritten to 99 and the method returns. The rewrite
                    // re-enters this method, which then updates the button.
                    if (nums > 99) {
                        et_nums.setText(String.valueOf(99));
                        et_nums.setSelection(et_nums.getText().toString().trim().length());
                        return;
                    }
                    // Confirming needs a positive count whose cost fits the logged-in user's
                    // diamonds. For example, 3 costs 30, so a balance of 25 disables the button
                    // and a balance of 30 enables it.
                    tv_qiangduo.setEnabled(nums > 0 && (nums * 10) <= getLogindUser().diamonds);
                    tv_qiangduo.setText(String.format("抢夺需%d钻", nums * 10));
                } catch (Exception e) {
                    // Text that fails to parse, such as a number too large for an int, is cleared.
                    // Clearing re-enters the watcher, which disables confirming.
                    et_nums.setText("");
                }
            }
        });
        // Setting the initial 1 after the watcher is attached runs the watcher once, so the
        // button's label and enabled state are set when the dialog opens.
        et_nums.setText("1");
        et_nums.setSelection(et_nums.getText().toString().trim().length());
        //抢夺
        tv_qiangduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes first, then the quantity is read again and sent as a cost of
                // quantity times 10. The watcher only enables this button for a parsed count from
                // 1 to 99 that the balance covers.
                partakeDuoBao(Integer.parseInt(et_nums.getText().toString().trim()) * 10);
            }
        });
    }

    /**
     * 参与抢夺
     */
    private void partakeDuoBao(int cost) {
        // Joins the snatch for mDetail.id and passes the diamond cost as a string. On success it
        // reloads the detail, so the new status comes from the server.
        showProgressDialog("正在参与...");
        Api.partakeDuoBao(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("成功参与抢夺");
                    getDetail();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, mDetail.id, String.valueOf(cost));
    }

    /**
     * Called after each fetch and after a local claim. It redraws every field from mDetail and
     * replaces the list adapter each time.
     */
    private void setData() {
        Glide.with(this).load(mDetail.sample).placeholder(R.drawable.default_image).dontAnimate().into(iv_sample);
        tv_goods_title.setText(mDetail.title);
        tv_price_diamon.setText(Utils.decimalFormat(mDetail.price, "0.##") + "链钻");
        tv_price_rmb.setText("RMB: " + Utils.decimalFormat(mDetail.origin, "0.00") + "元");
        tv_price_rmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_tips.setText(mDetail.getTipsStr());
        listView.setAdapter(new DetailAdapter());
        // Delivery method 0 is free shipping, 1 shows the freight charge and 2 needs no logistics.
        // Any other value leaves the previous freight text in place.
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

        // For each status listed here this switch sets the label, enabled state, time row and
        // address row. Only statuses 2 and 6 leave the button enabled, and only 6 makes the
        // address row visible.
        switch (mDetail.status) {
            case -1:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.GONE);
                tv_exchange.setText("已删除");
                ll_addr.setVisibility(View.GONE);
                break;
            case 0:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.GONE);
                ll_addr.setVisibility(View.GONE);
                tv_exchange.setText("已下架");
                break;
            case 1:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.VISIBLE);
                ll_addr.setVisibility(View.GONE);
                tv_time.setText("开奖时间：" + Utils.timeFormat(mDetail.lottery_time, "yyyy-MM-dd HH:mm"));
                tv_exchange.setText("未开始");
                break;
            case 2:
                tv_exchange.setEnabled(true);
                ll_time.setVisibility(View.VISIBLE);
                ll_addr.setVisibility(View.GONE);
                tv_time.setText("开奖时间：" + Utils.timeFormat(mDetail.lottery_time, "yyyy-MM-dd HH:mm"));
                tv_exchange.setText("参与抢夺");
                // Status 2 is the only case that starts the countdown to lottery_time.
                startCountDown();
                break;
            case 3:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.GONE);
                tv_exchange.setText("已结束");
                ll_addr.setVisibility(View.GONE);
                break;
            case 4:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.VISIBLE);
                tv_time.setText("开奖时间：" + Utils.timeFormat(mDetail.lottery_time, "yyyy-MM-dd HH:mm"));
                tv_exchange.setText("已参与");
                ll_addr.setVisibility(View.GONE);
                break;
            case 5:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.GONE);
                tv_exchange.setText("正在抢夺");
                ll_addr.setVisibility(View.GONE);
                break;
            case 6:
                tv_exchange.setEnabled(true);
                ll_time.setVisibility(View.GONE);
                ll_addr.setVisibility(View.VISIBLE);
                tv_exchange.setText("确认领取");
                break;
            case 7:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.GONE);
                tv_exchange.setText("已领取");
                break;
            case 8:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.GONE);
                tv_exchange.setText("再接再厉");
                ll_addr.setVisibility(View.GONE);
                break;
            case 9:
                tv_exchange.setEnabled(false);
                ll_time.setVisibility(View.VISIBLE);
                tv_time.setText("开奖时间：已结束");
                tv_exchange.setText("已结束");
                ll_addr.setVisibility(View.GONE);
                break;
        }
        // The address row is clickable only while the action button is, so the address cannot be
        // changed once the action is unavailable.
        findViewById(R.id.ll_addr).setEnabled(tv_exchange.isEnabled());
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Cancels any earlier timer, because setData calls this on every render with status 2.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // lottery_time is compared after multiplying by 1000 against the millisecond clock, so it
        // is held in seconds. If it has already passed, no timer starts.
        if ((mDetail.lottery_time * 1000l - System.currentTimeMillis()) <= 0) {
            return;
        }
        // The Integer.MAX_VALUE total only keeps the timer ticking once per second until the check
        // below cancels it. onFinish does nothing.
        mTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts whole minutes left, rounded down, so 270 seconds gives 4 and
                        // shows "抢夺时间：4min". The label is only replaced within the last 5 minutes,
                        // so the lottery time stays visible before that.
                        int minutes = (int) ((mDetail.lottery_time * 1000l - System.currentTimeMillis()) / (60 * 1000));
                        if (minutes <= 5) {//5分钟以内更新时间
                            tv_time.setText("抢夺时间：" + minutes + "min");
                        }
                        // Once the lottery time is reached, the timer stops itself and fetches the
                        // detail again, and the new status decides the next render.
                        if ((mDetail.lottery_time * 1000l - System.currentTimeMillis()) <= 0) {
                            mTimer.cancel();
                            mTimer = null;
                            getDetail();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer touch views or start requests after the
        // activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Lists the detail entries of mDetail, each a text with an optional image.
     */
    private class DetailAdapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row without a parent.
            return getLayoutInflater().inflate(R.layout.item_goods_detail, null);
        }

        @Override
        public int getDataCount() {
            // Reads mDetail.detail directly, so the adapter depends on setData attaching it only
            // after a detail has been stored.
            return mDetail.detail.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            ImageView iv_image = getViewById(convertView, R.id.imageView);
            TextView tv_content = getViewById(convertView, R.id.tv_content);
            tv_content.setText(mDetail.detail.get(position).text);
            // Rows whose url is null or empty hide the image view. Other rows load the image with
            // Glide, using the default image as placeholder.
            if (TextUtils.isEmpty(mDetail.detail.get(position).url)) {
                iv_image.setVisibility(View.GONE);
            } else {
                iv_image.setVisibility(View.VISIBLE);
                Glide.with(DuoBaoGoodsDetailActivity.this).load(mDetail.detail.get(position).url).placeholder(R.drawable.default_image).dontAnimate().into(iv_image);
            }
        }
    }
}
