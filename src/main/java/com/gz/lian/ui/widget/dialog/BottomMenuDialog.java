/*
 * Shows a list of strings as a bottom-anchored menu in a dialog and reports which entry was
 * tapped. The constructor builds the dialog and its list once from the given array. show()
 * displays it stretched to full width. A tap closes the menu and then calls the registered
 * listener with the row index and its string.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;

public class BottomMenuDialog {

	private Context mContext;
	private Dialog mDialog;
	private ListView listView;
	/**
	 * Menu labels. The adapter's row count and the text passed back on a tap both come from this
	 * array, so it must be non-null.
	 */
	private String[] items;
	private Adapter mAdapter;
	private OnItemClickListener mListener;

	public BottomMenuDialog(Context context,String[] items){
		this.items = items;
		this.mContext = context;
		init();
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.mListener = listener;
	}

	/**
	 * Called from the constructor, so the dialog exists before any show() call. With no listener
	 * set, a tap only closes the menu.
	 */
	protected void init(){
		mDialog = new Dialog(mContext,R.style.Dialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_menu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		mDialog.setContentView(view);
		mAdapter = new Adapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissal comes first, so the menu is already closed by the time the listener
				// runs.
				mDialog.dismiss();
				if(mListener != null){
					mListener.onItemClick(position, items[position]);
				}
			}
			
		});
	}

	public void show(){
		if(mDialog != null){
			if(!mDialog.isShowing()){
				mDialog.show();
				// Width and height are set after show(), so the window spans the screen width and
				// its height fits the list.
				WindowManager.LayoutParams ps =  mDialog.getWindow().getAttributes();
				ps.width = WindowManager.LayoutParams.MATCH_PARENT;
				ps.height = WindowManager.LayoutParams.WRAP_CONTENT;
				mDialog.getWindow().setAttributes(ps);
			}
		}
	}

	private class Adapter extends CommonAdapter{

		@Override
		public View getContentView(int i, View view, ViewGroup arg2) {
			// A fresh row is inflated on every call, and the passed-in view is not reused.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_menu, null);
			return view;
		}

		@Override
		public int getDataCount() {
			return items.length;
		}

		@Override
		public void bindData(int index, View view) {
			TextView textView = getViewById(TextView.class, view, R.id.textView);
			textView.setText(items[index]);
			// A label equal to "取消" is drawn in the blue text color and every other label in the
			// normal color. Setting the color in both branches resets it for each row as it is
			// bound.
			if(items[index].equals("取消")){
				textView.setTextColor(mContext.getResources().getColor(R.color.color_text_blue));
			}else{
				textView.setTextColor(mContext.getResources().getColor(R.color.color_text_normal));
			}
		}

	}

	public static interface OnItemClickListener{
		public void onItemClick(int position,String item);
	}

}
