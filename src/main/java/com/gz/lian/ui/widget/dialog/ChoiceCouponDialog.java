/*
 * A bottom dialog for picking a coupon against a given price before paying. It lists the coupons
 * and shows how many are usable. Whenever the adapter reports a new selection, it recomputes the
 * displayed price and shows the original price beside it. Buying closes the dialog and hands the
 * adapter's selected coupon to the listener. The close icon asks for confirmation first and, if
 * confirmed, closes without calling the listener.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gz.lian.R;
import com.gz.lian.adapter.ChoiceCouponAdapter;
import com.gz.lian.mode.Coupon;
import com.gz.lian.ui.widget.FixedItemsListView;
import com.gz.lian.utils.Utils;

import java.util.List;

public class ChoiceCouponDialog {

	private Context mContext;
	/**
	 * Must be non-null, because init() reads its size to label the count and to guard the expand
	 * toggle.
	 */
	private List<Coupon> mList;
	/**
	 * The undiscounted amount. Every discount is computed from this value, never from a previously
	 * discounted one.
	 */
	private double price;
	private Dialog mDialog;
	private OnChoiceListener mListener;
	private TextView tv_title;

	public ChoiceCouponDialog(Context context,List<Coupon> list,double price){
		mContext = context;
		mList = list;
		this.price = price;
		init();
	}

	private void init(){
		mDialog = new Dialog(mContext,R.style.Dialog);

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fixedprice_select_coupon, null);
		final FixedItemsListView listView = (FixedItemsListView) view.findViewById(R.id.listView);
		final ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		final View v_delete_line = view.findViewById(R.id.v_delete_line);
		final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		final TextView tv_price_original = (TextView) view.findViewById(R.id.tv_price_original);
		final View rl_price = view.findViewById(R.id.rl_price);
		final TextView tv_use = (TextView) view.findViewById(R.id.tv_use);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		listView.setShowItems(2);
		final ChoiceCouponAdapter adapter = new ChoiceCouponAdapter(mContext);
		adapter.setList(mList);
		listView.setAdapter(adapter);

		mDialog.setContentView(view);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// With 3 coupons the label reads "有可用(3)" in blue. An empty list shows "无可用" in gray.
		tv_use.setText(mList.size() > 0 ? String.format("有可用(%d)", mList.size()) : "无可用");
		tv_use.setTextColor(mList.size() > 0 ? mContext.getResources().getColor(R.color.color_text_blue) : mContext.getResources().getColor(R.color.color_text_gray));
		tv_price.setText(Utils.decimalFormat(price, ",##0.00"));
		tv_price_original.setText(Utils.decimalFormat(price, ",##0.00"));
		// keep the strike-through line as wide as the original price text
		v_delete_line.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so the line keeps following the text width whenever
				// the price text is re-measured.
				RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) v_delete_line.getLayoutParams();
				ps.width = tv_price_original.getWidth();
				v_delete_line.setLayoutParams(ps);
			}
		});

		view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showStopDialog();
			}
		});

		view.findViewById(R.id.ll_arrow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row and the arrow share one toggle because the row forwards its click.
				iv_arrow.performClick();
			}
		});

		iv_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no coupons, the list cannot be expanded.
				if(mList.size() == 0){
					return;
				}
				if(listView.getVisibility() == View.VISIBLE){
					listView.setVisibility(View.GONE);
					iv_arrow.setImageResource(R.drawable.coupon_zhankai);
				}else{
					listView.setVisibility(View.VISIBLE);
					iv_arrow.setImageResource(R.drawable.coupon_shouqi);
				}
			}
		});

		view.findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs. The listener receives whatever the
				// adapter reports as selected.
				mDialog.dismiss();
				if(mListener != null){
					mListener.onChoice(adapter.getSelectCoupon());
				}
			}
		});
		
		adapter.setOnSelectChangeListener(new ChoiceCouponAdapter.OnSelectChangeListener() {
			
			@Override
			public void onSelect(int position) {
				// A negative position means no coupon is selected. The plain price is shown again,
				// the original-price row is hidden and the count label comes back.
				if(position < 0){
					tv_price.setText(Utils.decimalFormat(price, ",##0.00"));
					rl_price.setVisibility(View.GONE);
					tv_use.setText(mList.size() > 0 ? String.format("有可用(%d)", mList.size()) : "无可用");
				}else{
					rl_price.setVisibility(View.VISIBLE);
					// Starts from the full price. A coupon type other than 1, 2 or 3 leaves the
					// price unchanged and keeps the previous label.
					double price2 = price;
					// Types 1 and 3 both subtract value, and type 1 also shows max in its label.
					// For example, price 100 with value "20" gives 80.00. A value that is not a
					// number makes Float.valueOf throw.
					if(mList.get(position).type == 1){
						price2 = price - Float.valueOf(mList.get(position).rule.solution.value);
						tv_use.setText(String.format("满%s减%s", mList.get(position).rule.solution.max,mList.get(position).rule.solution.value));
					}
					if(mList.get(position).type == 3){
						price2 = price - Float.valueOf(mList.get(position).rule.solution.value);
						tv_use.setText(String.format("立减%s", mList.get(position).rule.solution.value));
					}
					if(mList.get(position).type == 2){
						// Type 2 multiplies by value / 10, so value "8" on price 100 gives 80.00.
						price2 = price * (Float.valueOf(mList.get(position).rule.solution.value) / 10);
						tv_use.setText(String.format("%s折", mList.get(position).rule.solution.value));
					}
					// Discounts larger than the price are clamped. For example, price 30 with
					// value "50" gives -20, which is shown as 0.00.
					price2 = price2 < 0 ? 0 : price2;
					tv_price.setText(Utils.decimalFormat(price2, ",##0.00"));
				}
			}
		});
	}

	public void setTitle(String title){
		if(tv_title != null){
			tv_title.setText(title);
		}
	}

	/**
	 * The positive button dismisses this dialog without notifying the choice listener. The
	 * negative button only closes the confirmation.
	 */
	private void showStopDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(mContext);
		dialog.setMessage("终止本次支付?");
		dialog.setPositiveButton("确定");
		dialog.setNegativeButton("取消");
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				mDialog.dismiss();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
			}
		});
		dialog.show();
	}

	public void show(){
		mDialog.show();
	}

	public void setOnChoiceListener(OnChoiceListener listener){
		mListener = listener;
	}

	public interface OnChoiceListener{
		void onChoice(Coupon coupon);
	}

}
