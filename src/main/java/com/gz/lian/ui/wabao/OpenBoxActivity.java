/*
 * Runs a treasure-box screen where the user spends stored box-open counts to draw prizes and buys
 * more counts with diamonds. On start it shows the cached remaining count, fetches the prize list
 * into an endless horizontal carousel and fetches the rule text. Any of the six box images calls
 * openBox, and the buy button opens a quantity dialog that ends in buyBox. Both calls update the
 * cached logged-in user locally after a successful server reply and refresh the count label, so
 * that user record and the label are the shared state every flow keeps in step.
 */
package com.gz.lian.ui.wabao;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.BoxGoods;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.GamePlayResp;
import com.gz.lian.network.response.OpenBoxResp;
import com.gz.lian.ui.widget.CustomLinearLayoutManager;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class OpenBoxActivity extends BaseActivity {

    /**
     * Read by the adapter and view holder on every bind; starts empty so the carousel reports zero
     * items until listBoxGoods swaps in the server list.
     */
    private List<BoxGoods> mGoodsList = new ArrayList<>();

    private RecyclerView recyclerView;
    private PrizeAdapter mPrizeAdapter;
    private TextView tv_left_times;
    private TextView tv_rule;
    private ImageView iv_right;

    @Override
    protected int getContentView() {
        return R.layout.activity_open_box;
    }

    @Override
    protected void findViews() {
        initTitleBar("开宝箱", true);
        recyclerView = getViewById(R.id.recyclerView);
        // Items scroll sideways, matching the wrap-around carousel built by PrizeAdapter.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, CustomLinearLayoutManager.HORIZONTAL, false));
        tv_left_times = getViewById(R.id.tv_left_times);
        tv_rule = getViewById(R.id.tv_rule);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_personalcenter_message);
        iv_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindData() {
        mPrizeAdapter = new PrizeAdapter();
        recyclerView.setAdapter(mPrizeAdapter);
        // Shows the count cached on the logged-in user before any request returns; openBox and
        // buyBox rewrite this label with the same format after each change.
        tv_left_times.setText(String.format("剩余次数：%d", getLogindUser().boxOpenLeft));
        // The two requests run independently, so the carousel and rule text can arrive in either
        // order or not at all.
        listBoxGoods();
        getPlayRule();
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.iv_box1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });
        getViewById(R.id.iv_box2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });
        getViewById(R.id.iv_box3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });
        getViewById(R.id.iv_box4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });
        getViewById(R.id.iv_box5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });
        getViewById(R.id.iv_box6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBox();
            }
        });
        getViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuyBoxDialog();
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(OpenBoxActivity.this).toMessageCenterActivity().start();
            }
        });
        // Setting a listener makes this view clickable, so touches on it are consumed here instead
        // of reaching views underneath.
        findViewById(R.id.v_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Feeds the carousel from mGoodsList, turning the finite list into a practically endless one.
     */
    private class PrizeAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_box_prize, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Maps the large virtual position back onto the real list, e.g. with 3 goods position
            // 7 binds item 7 % 3 = 1. The non-modulo branch is never reached while the list is
            // empty, because getItemCount is then 0.
            holder.bindData(mGoodsList.size() > 0 ? position % mGoodsList.size() : position);
        }

        // Endless carousel: positions wrap around the goods list
        @Override
        public int getItemCount() {
            return mGoodsList.size() > 0 ? Integer.MAX_VALUE : 0;
        }

    }

    /**
     * Looks up its child views on each bind and fills them from mGoodsList at an already-wrapped
     * index.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * position must already be reduced into the list's range by onBindViewHolder, otherwise
         * get would throw.
         */
        public void bindData(final int position) {
            ImageView iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);

            Glide.with(OpenBoxActivity.this)
                    .load(mGoodsList.get(position).sample)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_logo);
            tv_title.setText(mGoodsList.get(position).title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge shows whenever at least one notice for the current user is unread; checked on
        // every resume so it reflects messages read in the message center.
        boolean msg = NoticeImpl.getUnReadCount(getUid()) > 0;
        setNewsVisiable(msg);
    }

    @Override
    protected void onReciveNewMessage() {
        // Same check as onResume, repeated when a new message arrives while the screen is visible.
        boolean msg = NoticeImpl.getUnReadCount(getUid()) > 0;
        setNewsVisiable(msg);
    }

    private void listBoxGoods() {
        // A failed request leaves the carousel empty; a result flagged unsuccessful only shows the
        // server's error text.
        Api.listBoxGoods(new ResponListener<ListResponse<BoxGoods>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(ListResponse<BoxGoods> response) {
                if (response.isResult()) {
                    // Replaces the field rather than filling the old list, so the adapter must be
                    // notified afterwards to pick up the new size and items.
                    mGoodsList = response.getData().getList();
                    mPrizeAdapter.notifyDataSetChanged();
                    // getItemCount is Integer.MAX_VALUE here, so this starts a long smooth scroll
                    // toward the far end, which keeps the carousel moving.
                    recyclerView.smoothScrollToPosition(mPrizeAdapter.getItemCount());
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * Stops before any request when the cached count is zero or below; the server call is made
     * only when at least one open is left locally.
     */
    private void openBox() {
        if (getLogindUser().boxOpenLeft <= 0) {
            toast("箱子次数不足");
            return;
        }
        // Every path through the callbacks dismisses this progress dialog before doing anything
        // else.
        showProgressDialog("正在打开宝箱...");
        Api.openBox(new ResponListener<Response<OpenBoxResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<OpenBoxResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    User user = getLogindUser();
                    // The local count is lowered only after the server reports success, then saved
                    // so other screens reading the user see the new value.
                    user.boxOpenLeft--;
                    user.save();
                    tv_left_times.setText(String.format("剩余次数：%d", user.boxOpenLeft));
                    // A goods_type of "00" shows the no-prize dialog; every other type goes to
                    // showPrizeDialog, which picks its text from the same field.
                    if (response.getData().goods_type.equals("00")) {
                        showNonePrizeDialog();
                    } else {
                        showPrizeDialog(response.getData());
                    }
                    ((LApplication) getApplication()).refreshUserAsset();
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * nums comes from the buy dialog and is between 1 and 99 there; it is also passed as the
     * request's extra argument.
     */
    private void buyBox(final int nums) {
        showProgressDialog("正在购买...");
        Api.buyBox(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("购买成功");
                    User user = getLogindUser();
                    // Uses the same price of 10 diamonds per box that the dialog shows, e.g. nums
                    // 3 removes 30 diamonds and adds 3 opens to the cached user.
                    user.diamonds -= 10 * nums;
                    user.boxOpenLeft += nums;
                    user.save();
                    tv_left_times.setText(String.format("剩余次数：%d", user.boxOpenLeft));
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, nums);
    }

    /**
     * The quantity field drives everything: the minus and plus buttons edit its text, the watcher
     * recomputes price and button state from that text, and the pay button parses it once more to
     * buy.
     */
    private void showBuyBoxDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_buy_box, null);
        final TextView tv_pay = (TextView) view.findViewById(R.id.tv_pay);
        final EditText et_amount = (EditText) view.findViewById(R.id.et_amount);
        dialog.setContentView(view);
        dialog.show();
        view.findViewById(R.id.iv_miuns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // An empty field is left as is; otherwise the value drops by one but never
                    // below 1, e.g. 1 stays 1 and 5 becomes 4.
                    if (et_amount.getText().toString().trim().length() > 0) {
                        int amount = Integer.valueOf(et_amount.getText().toString().trim());
                        amount--;
                        if (amount <= 1) {
                            amount = 1;
                        }
                        et_amount.setText(String.valueOf(amount));
                        // Moves the cursor to the end after replacing the text, here and wherever
                        // else the field is rewritten.
                        et_amount.setSelection(et_amount.getText().toString().length());
                    }
                } catch (Exception e) {

                }
            }
        });
        view.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Adds one and caps at 99; text that fails to parse, including an empty field,
                    // resets the field to 1 in the catch.
                    int amount = Integer.valueOf(et_amount.getText().toString().trim()) + 1;
                    if (amount > 99) {
                        amount = 99;
                    }
                    et_amount.setText(String.valueOf(amount));
                    et_amount.setSelection(et_amount.getText().toString().length());
                } catch (Exception e) {
                    et_amount.setText(String.valueOf(1));
                    et_amount.setSelection(et_amount.getText().toString().length());
                }
            }
        });
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field disables paying and shows a price of zero.
                    if (et_amount.getText().toString().trim().length() == 0) {
                        tv_pay.setEnabled(false);
                        tv_pay.setText(String.format("购买需%d链钻", 0));
                    } else {
                        int amount = Integer.valueOf(et_amount.getText().toString().trim());
                        // Over 99 the text is rewritten to 99, and the re-entered call then prices
                        // it, e.g. typing 150 ends with a price of 990.
                        if (amount > 99) {
                            et_amount.setText(String.valueOf(99));
                            et_amount.setSelection(et_amount.getText().toString().trim().length());
                        } else {
                            // Paying is allowed only for a positive amount whose cost, 10 per box,
                            // fits the cached diamond balance, e.g. 5 boxes need at least 50
                            // diamonds.
                            tv_pay.setEnabled(amount > 0 && amount * 10 <= getLogindUser().diamonds);
                            tv_pay.setText(String.format("购买需%d链钻", amount * 10));
                        }
                    }
                } catch (Exception e) {
                    // Text that cannot be parsed is cleared, which re-enters this method through
                    // the empty branch.
                    et_amount.setText("");
                    tv_pay.setEnabled(false);
                }
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // If the text fails to parse, the dialog stays open and no purchase is made.
                    int amount = Integer.valueOf(et_amount.getText().toString().trim());
                    dialog.dismiss();
                    buyBox(amount);
                } catch (Exception e) {

                }
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Set after the watcher is attached so the watcher computes the initial price and button
        // state for a quantity of 1.
        et_amount.setText("1");
        et_amount.setSelection(et_amount.getText().toString().length());
    }

    /**
     * Starts from the prize layout's default texts and changes them only for specific goods_type
     * values; tapping anywhere on the dialog's root view closes it.
     */
    private void showPrizeDialog(final OpenBoxResp prize) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_box_prize, null);
        ImageView iv_prize = (ImageView) view.findViewById(R.id.imageView);
        TextView tv_prize_title = (TextView) view.findViewById(R.id.tv_prize_title);
        TextView tv_get = (TextView) view.findViewById(R.id.tv_get);
        TextView tv_domain = (TextView) view.findViewById(R.id.tv_domain);
        dialog.setContentView(view);
        Glide.with(OpenBoxActivity.this)
                .load(prize.sample)
                .placeholder(R.drawable.default_image)
                .dontAnimate()
                .into(iv_prize);
        tv_prize_title.setText(prize.title);
        // Type "01" turns the action text into a plain blue note with no background.
        if (prize.goods_type.equals("01")) {
            tv_get.setBackground(null);
            tv_get.setText("已充值进您的账户");
            tv_get.setTextColor(getResources().getColor(R.color.color_text_blue));
        }
        // Types "05", "06" and "07" show the prize title in the separate domain field and replace
        // the heading; "06" uses a fixed heading, while the other two derive a number from gid.
        if (prize.goods_type.equals("05") || prize.goods_type.equals("06") || prize.goods_type.equals("07")) {
            if (prize.goods_type.equals("06")) {
                tv_prize_title.setText("域名");
            } else {
                // gid must parse as an integer here; for example, gid "5" gives 13 - 5 = 8, shown
                // before the fixed heading suffix.
                int num = 13 - Integer.valueOf(prize.gid);
                tv_prize_title.setText(num + "位数字域名");
            }
            tv_get.setBackground(null);
            tv_get.setText("已自动计入您的账户");
            tv_get.setTextColor(getResources().getColor(R.color.color_text_blue));
            tv_domain.setText(prize.title);
            tv_domain.setVisibility(View.VISIBLE);
        }
        // Only type "04" makes the action text navigate, closing the dialog and opening the goods
        // detail screen with the prize's id and gid.
        if (prize.goods_type.equals("04")) {
            tv_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Router.with(OpenBoxActivity.this)
                            .toBoxGoodsDetailActivity(prize.id, prize.gid)
                            .start();
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shown only after every view has been filled and listeners set, so it never appears with
        // default content.
        dialog.show();
    }

    /**
     * Both the close icon and the continue button only dismiss the dialog; opening another box is
     * left to the user tapping a box again.
     */
    private void showNonePrizeDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_box_none_prize, null);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_continute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void getPlayRule() {
        // A failed request is ignored, so the rule view keeps whatever text its layout gives it;
        // an unsuccessful result is ignored too.
        Api.gamePlay(new ResponListener<Response<GamePlayResp>>() {
            @Override
            public void onResponse(Response<GamePlayResp> response) {
                if (response.isResult()) {
                    tv_rule.setText(response.getData().getRuleStr());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, 1);
    }
}
