/*
 * Lets the user search the country code list by name and return the chosen Config.CRCode to the
 * caller as the item extra. A search runs only on the keyboard search action. It rebuilds the list
 * field, which the adapter reads directly for its count and rows, and shows an empty-state label
 * when nothing matches. Tapping a row finishes with RESULT_OK and the entry at that row.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class SearchNationCodeActivity extends BaseActivity{
	private ListView listView;
	private EditText et_search;
	private TextView tv_none;
	/**
	 * Shared by the adapter and the click listener, so row positions always index this list;
	 * search replaces the reference instead of changing the old list.
	 */
	private List<Config.CRCode> list=new ArrayList<Config.CRCode>();
	private Adapter mAdapter;
	
	@Override
	public void findViews() {
		listView=(ListView) findViewById(R.id.listView);
		et_search=(EditText) findViewById(R.id.et_search);
		tv_none=(TextView) findViewById(R.id.tv_none);
	}

	@Override
	public void bindData() {
		mAdapter=new Adapter();
		listView.setAdapter(mAdapter);
	}

	@Override
	public void bindListener() {
		et_search.addTextChangedListener(new LimitTextChangeListener(et_search,100));
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId== EditorInfo.IME_ACTION_SEARCH){
					String key=et_search.getText().toString();
					// An empty query keeps the previous results, but the action is still consumed
					// by returning true.
					if(key.length()!=0){
						search(key);
					}
					return true;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("item", list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void search(String key){
		list=listCodeByKeyword(key);
		mAdapter.notifyDataSetChanged();
		tv_none.setVisibility(list.size()==0 ? View.VISIBLE: View.GONE);
	}
	
	private List<Config.CRCode> listCodeByKeyword(String keyword){
		List<Config.CRCode> list=new ArrayList<Config.CRCode>();
		// The loop starts at index 9, so the first nine entries of CRCODE_LIST can never match.
		// Matching is a case-sensitive substring test on name, and each entry is added at most
		// once.
		for(int i=9;i<Config.CRCODE_LIST.size();i++){
			Config.CRCode crCode=Config.CRCODE_LIST.get(i);
			if(crCode.name.contains(keyword)){
				list.add(Config.CRCODE_LIST.get(i));
			}
		}
		return list;
	}
	private class Adapter extends CommonAdapter{

		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			View view=getLayoutInflater().inflate(R.layout.item_search_crcode, null);
			return view;
		}

		@Override
		public int getDataCount() {
			return list.size();
		}

		@Override
		public void bindData(int position, View contentView) {
			TextView tv_name=(TextView) contentView.findViewById(R.id.tv_name);
			tv_name.setText(list.get(position).name);
		}
		
	}

	@Override
	public int getContentView() {
		return R.layout.activity_search_nation;
	}
	

}
