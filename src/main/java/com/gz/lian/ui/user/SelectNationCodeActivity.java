/*
 * Shows the full Config.CRCODE_LIST below a search header row, with a letter index bar for
 * jumping. Adapter position 0 is the header, and every other position p maps to list index p - 1;
 * the click, scroll and jump code all apply this offset. Tapping the header opens
 * SearchNationCodeActivity and relays its result. Tapping an entry returns it as the item extra
 * with RESULT_OK.
 */
package com.gz.lian.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.ui.widget.IndexBar;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;

@RouterAct
public class SelectNationCodeActivity extends BaseActivity{

	private ListView listView;
	private Adapter mAdapter;
	private IndexBar indexBar;
	private TextView tv_char;// 弹框中显示的选择索引
	/**
	 * Created on first use in showSelectedDialog and reused afterwards; tv_char is the text view
	 * inside it.
	 */
	private Dialog mDialog;
	@Override
	public void findViews() {
		initTitleBar("选择国家和地区", true);
		listView=(ListView) findViewById(R.id.listView);
		indexBar=(IndexBar) findViewById(R.id.indexBar);
	}

	@Override
	public void bindData() {
		// Twenty-two letters in order, without I, O, U or V. A letter with no matching entry only
		// shows the dialog and does not scroll.
		ArrayList<String> caseList = new ArrayList<String>(){{
			add("A");add("B");add("C");add("D");add("E");add("F");add("G");add("H");add("J");add("K");add("L");add("M");
			add("N");add("P");add("Q");add("R");add("S");add("T");add("W");add("X");add("Y");add("Z");
		}};
		indexBar.setCaseList(caseList);
		mAdapter=new Adapter();
		listView.setAdapter(mAdapter);
	}

	@Override
	public void bindListener() {
		indexBar.setOnSelectListener(new IndexBar.OnSelectListener() {
			@Override
			public void onSelect(String s) {
				showSelectedDialog(s);
				// The list index is shifted by one for the header. For example, if the first B
				// entry is at index 5, row 6 is selected.
				int position=getPositionByFirstChar(s);
				if (position!=-1) {
					listView.setSelection(position + 1);
				}
			}
			
			@Override
			public void onTouchEnd() {
				if( mDialog!=null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动的条目集合中的第一个条目
			int index = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当界面停止后再处理逻辑
				if (scrollState == SCROLL_STATE_IDLE && index > -1 && index < Config.CRCODE_LIST.size()) {
					indexBar.setSelectedCase(Config.CRCODE_LIST.get(index).firstChar);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.index = firstVisibleItem - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){//搜索
					Router.with(SelectNationCodeActivity.this).toSearchNationCodeActivity().requestCode(101).start();
					return;
				}
				Intent intent=new Intent();
				intent.putExtra("item", Config.CRCODE_LIST.get(position-1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A choice made in the search screen is passed straight through, so the caller gets the
		// same item extra either way.
		if(resultCode==RESULT_OK && requestCode==101){
			setResult(RESULT_OK, data);
			finish();
		}
	}
	private int getPositionByFirstChar(String firstChar){
		for (int i=0;i<Config.CRCODE_LIST.size();i++){
			// Returns the first entry whose firstChar equals the letter, or -1; the scan is linear
			// over the whole list.
			if(Config.CRCODE_LIST.get(i).firstChar.equals(firstChar)){
				return i;
			}
		}
		return -1;
	}
	private void showSelectedDialog( String s){
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.Dialog);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_contact_selected, null);
			mDialog.setContentView(view);
			tv_char = (TextView) view.findViewById(R.id.textView);
			mDialog.setCanceledOnTouchOutside(true);// 点击外部消失
			Window window = mDialog.getWindow();
			window.setDimAmount(0f);//dialog区域外的区域不变暗
		}
		tv_char.setText(s);
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}

	}
	private class Adapter extends CommonAdapter{
		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position)==0){
				return  getLayoutInflater().inflate(R.layout.header_select_crcode, null);
			}else{
				return  getLayoutInflater().inflate(R.layout.item_select_crcode, null);
			}
		}

		@Override
		public int getDataCount() {
			return Config.CRCODE_LIST.size()+1;
		}

		@Override
		public void bindData(int position, View view) {
			if(getItemViewType(position)==0){
				bindHeader();
			}else{
				bindItem(view, position-1);
			}
		}
		private void bindHeader(){

		}
		private void bindItem(View view,int index){
			TextView tv_tag=getViewById(view, R.id.tv_tag);
			TextView tv_name=getViewById(view, R.id.tv_name);
			TextView tv_code=getViewById(view, R.id.tv_code);
			// Entries whose firstChar is # are labelled as common regions instead of showing the
			// character.
			if(Config.CRCODE_LIST.get(index).firstChar.equals("#")){
				tv_tag.setText("常用地区");
			}else{
				tv_tag.setText(Config.CRCODE_LIST.get(index).firstChar);
			}

			tv_name.setText(Config.CRCODE_LIST.get(index).name);
			tv_code.setText(Config.CRCODE_LIST.get(index).code);

			// A tag is shown only at the start of each firstChar group. For firstChar values #, #,
			// A, the tags at indexes 0 and 2 show and the one at index 1 is hidden.
			if(index==0){
				tv_tag.setVisibility(View.VISIBLE);
			}else {
				tv_tag.setVisibility(Config.CRCODE_LIST.get(index).firstChar.equals(Config.CRCODE_LIST.get(index - 1).firstChar) ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types let the header and the country rows use different layouts.
			if(position==0)
				return 0;
			else
				return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

	}
	@Override
	public int getContentView() {
		return R.layout.activity_select_nation_code;
	}
}
