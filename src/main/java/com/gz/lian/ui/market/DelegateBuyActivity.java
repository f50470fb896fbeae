/*
 * Collects the conditions for a delegated purchase request (a category, a minimum and maximum unit
 * price, and a quantity), checks them, and submits them once the user confirms and enters a pay
 * password. Picking a category fetches that category's reference price into refPrice, which later
 * bounds the accepted price range. Edits to the quantity or the maximum price recompute
 * guest_price, the total cost that is checked against the user's points. Submission runs as a
 * chain: field checks, account checks, a confirmation dialog, the pay password dialog, then the
 * network call. Once the password dialog has opened, leaving the screen first asks the user to
 * confirm giving up the request.
 */
package com.gz.lian.ui.market;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.PriceTextWatcher;
import com.gz.lian.R;
import com.gz.lian.adapter.CategoryAdapter;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.mode.Category;
import com.gz.lian.mode.CategoryPrice;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.PayPassDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.util.List;

@RouterAct
public class DelegateBuyActivity extends BaseActivity {

    private GridView gv_category;
    private TextView tv_price_range, tv_post;
    private TextView et_total, tv_guest_price;
    private EditText et_price_max, et_price_min;
    private ImageView iv_right;
    /**
     * Reference unit price from the server for the chosen category. Zero means none is known, and
     * the range checks on submit are then skipped.
     */
    private float refPrice = 0;
    /**
     * Total cost, computed as quantity times maximum price. refreshGuestPrice keeps it in step
     * with tv_guest_price, and it is compared against the user's points before submitting.
     */
    private float guest_price = 0;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Set when the pay password dialog is first shown and never cleared here, so from then on both
     * back paths go through showGiveupDialog.
     */
    private boolean isClickPay = false;

    @Override
    protected void findViews() {
        initTitleBar("申请委托买入", true);

        gv_category = getViewById(R.id.gv_category);
        tv_price_range = getViewById(R.id.tv_price_range);
        et_total = getViewById(R.id.et_total);
        tv_guest_price = getViewById(R.id.tv_guest_price);
        et_price_max = getViewById(R.id.et_price_max);
        et_price_min = getViewById(R.id.et_price_min);
        tv_post = getViewById(R.id.tv_post);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.ic_wodeweituomairu);
    }

    @Override
    protected void bindData() {
        // Local categories are listed with a synthetic entry at index 0. Its cid of -2 stands for
        // any category and is sent as-is to both the price lookup and the submission.
        List<Category> list = CategoryImpl.queryCategory();
        Category category = new Category();
        category.cid = -2;
        category.title = "不限";
        list.add(0, category);
        mCategoryAdapter = new CategoryAdapter(this, list);
        gv_category.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onClick(Category category) {
                // Each tap replaces refPrice and clears both price fields once the server answers.
                getPriceRange(category.cid);
            }
        });
    }

    @Override
    protected void bindListener() {

        new PriceTextWatcher(et_price_max);

        new PriceTextWatcher(et_price_min);

        et_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the cost on quantity changes. Clearing this field through reset also
                // comes here and zeroes the cost, because parsing the empty text fails.
                refreshGuestPrice();
            }
        });

        et_price_max.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the maximum price feeds the cost, so the minimum field has no such watcher.
                refreshGuestPrice();
            }
        });

        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the three fields below fires their watchers, which reset guest_price
                // and its label to zero through refreshGuestPrice.
                refPrice = 0;
                mCategoryAdapter.setCheckedPosition(-1);
                et_price_min.setText("");
                et_price_max.setText("");
                et_total.setText("");
                tv_price_range.setText("价格区间:");
                toast("已重置条件");
            }
        });

        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure with a toast or a
                // dialog. The order is category, both prices present, a positive quantity, the
                // price range, the account state, and finally the balance.
                if (mCategoryAdapter.getCheckedCategory() == null) {
                    toast("请设置域名分类");
                    return;
                }

                if (et_price_max.getText().toString().length() == 0) {
                    toast("请输入合理价格区间");
                    return;
                }

                if (et_price_min.getText().toString().length() == 0) {
                    toast("请输入合理价格区间");
                    return;
                }

                if (et_total.getText().toString().length() == 0) {
                    toast("请输入购买数量");
                    return;
                }

                // The quantity is parsed as a float, so 0 or 0.0 is rejected here. An empty field
                // was already caught above.
                if (Float.valueOf(et_total.getText().toString()) <= 0) {
                    toast("请输入购买数量");
                    return;
                }
                // With refPrice 10 the accepted band is 5 to 20: a maximum of 25 or a minimum of 4
                // is rejected, and so is a maximum below the minimum. When no reference price is
                // known, none of these three checks runs.
                if (refPrice > 0) {
                    String str_price_max = et_price_max.getText().toString().trim();
                    String str_price_min = et_price_min.getText().toString().trim();
                    if (Float.valueOf(str_price_max) > refPrice * 2) {
                        toast("价格不在区间范围内");
                        return;
                    }

                    if (Float.valueOf(str_price_min) < refPrice / 2) {
                        toast("价格不在区间范围内");
                        return;
                    }

                    if (Float.valueOf(str_price_max) < Float.valueOf(str_price_min)) {
                        toast("价格不在区间范围内");
                        return;
                    }
                }

                // Real-name verification comes first. Each account check opens a dialog that
                // routes to the screen for fixing that condition, instead of submitting.
                if (getLogindUser().realNameStatus != 1) {
                    showRealNameDialog();
                    return;
                }

                if (!getLogindUser().setPayPass) {
                    showSetPaypassDialog();
                    return;
                }
                // guest_price is current here because every change to the quantity or the maximum
                // price refreshed it. For example, 3 units at a maximum of 12.5 need at least 37.5
                // points.
                if (guest_price > getLogindUser().points) {
                    showRechargeDialog();
                    return;
                }
                // Reached only when every check passes. The request itself is sent later, from the
                // pay password dialog.
                showPostDialog();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(DelegateBuyActivity.this)
                        .toMyDelegateListActivity()
                        .start();
            }
        });

    }

    /**
     * 充值
     */
    private void showRechargeDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("链点不足，支付失败！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去充值");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(DelegateBuyActivity.this)
                        .toRechargeActivity()
                        .start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * 设置支付密码
     */
    private void showSetPaypassDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("未设置支付密码，无法进行支付操作！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去设置");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(DelegateBuyActivity.this)
                        .toSetPayPassActivity()
                        .start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * 实名认证
     */
    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("为了您的账户安全,\n请先进行实名认证！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去实名认证");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(DelegateBuyActivity.this)
                        .toRealNameActivity()
                        .start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    private void showPostDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        // The displayed total plus its unit suffix is passed both as the text and as the part to
        // highlight, so the whole title is shown in red.
        dialog.setTitle(
                Utils.highLightText(
                        tv_guest_price.getText().toString() + "链点", tv_guest_price.getText().toString() + "链点",
                        getResources().getColor(R.color.color_text_red)
                ));
        dialog.setMessage("是否确定该买入申请？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                showPayPassDialog();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * 支付密码
     */
    private void showPayPassDialog() {
        // Marks that the user has reached payment, which switches both back paths to the give-up
        // confirmation.
        isClickPay = true;
        PayPassDialog dialog = new PayPassDialog(this);
        dialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String result) {
                // The entered password goes straight to post. A rejected submission reopens this
                // dialog.
                post(result);
            }
        });
        dialog.show();
    }

    /**
     * Reads the field values at call time and sends the password only as its MD5 hash.
     */
    private void post(String pass) {
        // The submit listener stops earlier when no category is checked, so this path always
        // starts with a checked category.
        int cid = mCategoryAdapter.getCheckedCategory().cid;
        String price_min = et_price_min.getText().toString().trim();
        String price_max = et_price_max.getText().toString().trim();
        String total = et_total.getText().toString();
        showProgressDialog("正在提交...");
        Api.postDelegate(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                // On success, opens the success screen and finishes this one, so back does not
                // return to the submitted form.
                if (response.isResult()) {
                    Router.with(DelegateBuyActivity.this)
                            .toDelegateSuccessActivity()
                            .start();
                    finish();
                } else {
                    toast(response.getErrmsg());
                    // On failure, shows the server's message and reopens the password dialog, so
                    // the user can retry without refilling the form.
                    showPayPassDialog();
                }
            }
        }, cid, price_min, price_max, total, Utils.MD5(pass));
    }

    /**
     * Multiplies quantity by maximum price, both parsed from their fields. Any parse failure, such
     * as an empty field, sets both the label and guest_price to zero.
     */
    private void refreshGuestPrice() {
        try {
            float guest = Float.valueOf(et_total.getText().toString().trim()) * Float.valueOf(et_price_max.getText().toString());
            guest_price = guest;
            // Formats to two decimals, so 3 × 12.5 shows 37.50.
            tv_guest_price.setText(Utils.decimalFormat(guest, "0.00"));
        } catch (Exception ex) {
            tv_guest_price.setText("0.00");
            guest_price = 0;
        }
    }

    /**
     * Asks the server for the category's reference price and shows the accepted range as half to
     * double that value; for example, 10 gives 5.00 - 20.00. A network error leaves refPrice and
     * the fields unchanged.
     */
    private void getPriceRange(int cid) {
        Api.getCategoryPrice(new ResponListener<Response<CategoryPrice>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<CategoryPrice> response) {
                if (response.isResult()) {
                    // Stored even when it is zero or less, which turns off the range checks on
                    // submit.
                    refPrice = response.getData().reference_price;
                    if (response.getData().reference_price > 0) {
                        tv_price_range.setText(String.format("价格区间：（%s - %s）",
                                Utils.decimalFormat(response.getData().reference_price / 2, "0.00"),
                                Utils.decimalFormat(response.getData().reference_price * 2, "0.00")));
                    } else {
                        tv_price_range.setText("价格区间: （暂无出价）");
                    }
                    // Old prices may fall outside the new category's band, so both fields are
                    // cleared. Recomputing the cost then drops it to zero.
                    et_price_max.setText("");
                    et_price_min.setText("");
                    refreshGuestPrice();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, cid);
    }

    @Override
    protected void onBack() {
        // The title-bar back action and the system back key follow the same rule.
        if (isClickPay) {
            showGiveupDialog();
        } else {
            super.onBack();
        }
    }

    @Override
    public void onBackPressed() {
        if (isClickPay) {
            showGiveupDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 放弃
     */
    private void showGiveupDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否放弃本次委托？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_delegate_buy;
    }
}
