/*
 * Lists the user's delivery addresses, loaded in one request by Api.listAddrs, with an extra "add"
 * row after the last address. From each row the user can make that address the default, edit it,
 * or delete it after confirming. Add and edit both open AddOrEditAddrActivity with request code
 * 101, and the list reloads when it returns RESULT_OK. When opened with the router flag "select",
 * tapping an address returns it to the caller. mList is shared by the adapter and the network
 * callbacks, which change it and then notify the adapter.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.Address;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RouterAct
public class AddressManagerActivity extends BaseActivity {
	private RefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * The adapter shows one row per entry here plus one trailing add row.
	 */
	private List<Address> mList = new ArrayList<>();
	private Adapter mAdapter;
	/**
	 * When true, tapping an address row returns that address as the result instead of doing
	 * nothing.
	 */
	@RouterValue(key = "select")
	private boolean isSelect = false;

	@Override
	protected void findViews() {
		initTitleBar("收货地址", true);
		refreshLayout = getViewById(R.id.refreshLayout);
		listView = getViewById(R.id.listView);
		// Pull-to-refresh is turned off and the layout is marked fully loaded, since listAddrs
		// fetches the whole list with no paging.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setLoadAll(true);
	}

	@Override
	protected void bindData() {
		mAdapter = new Adapter();
		listView.setAdapter(mAdapter);
		listAddrs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is used by both the add launch and the edit launch, so any successful save triggers
		// a reload.
		if (resultCode == RESULT_OK && requestCode == 101) {
			listAddrs();
		}
	}

	private void listAddrs() {
		showProgressDialog("正在获取数据...");
		Api.listAddrs(new ResponListener<ListResponse<Address>>() {
			@Override
			public void onErrorResponse(VolleyError e) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(ListResponse<Address> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					// On success the contents are replaced, and on failure the old list stays. The
					// adapter is notified in both cases.
					mList.clear();
					mList.addAll(response.getData().getList());
				} else {
					toast(response.getErrmsg());
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void bindListener() {
	}

	/**
	 * Only the positive button deletes, and the negative button does nothing.
	 */
	private void showDeleteDialog(final int position) {
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("确认删除该地址？");
		dialog.setPositiveButton("确定");
		dialog.setNegativeButton("取消");
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {

			@Override
			public void onPositiveButtonClick(View dialogView) {
				delete(position);
			}

			@Override
			public void onNegativeButtonClick(View dialogView) {

			}
		});
		dialog.show();
	}

	private void setDefault(final int position) {
		showProgressDialog("正在设置...");
		Api.setDefaultAddress(new ResponListener<BaseResponse>() {
			@Override
			public void onErrorResponse(VolleyError e) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();
				if (response.isResult()) {
					// Only the tapped address gets isDefault 1 and it moves to the front. For
					// example, [A, B, C] with position 2 tapped becomes [C, A, B] with C as the
					// default.
					for (int i = 0; i < mList.size(); i++) {
						mList.get(i).isDefault = i == position ? 1 : 0;
					}
					Address addr = mList.get(position);
					mList.remove(position);
					mList.add(0, addr);
					mAdapter.notifyDataSetChanged();
				} else {
					toast(response.getErrmsg());
				}
			}
		}, mList.get(position).id);
	}

	private void delete(final int position) {
		showProgressDialog("正在删除...");
		Api.deleteAddress(new ResponListener<BaseResponse>() {
			@Override
			public void onErrorResponse(VolleyError e) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();
				if (response.isResult()) {
					// Removes the entry locally by the position captured when the row was bound,
					// without reloading from the server.
					mList.remove(position);
					mAdapter.notifyDataSetChanged();
				} else {
					toast(response.getErrmsg());
				}
			}
		}, mList.get(position).id);
	}

	/**
	 * The row at index mList.size() is the add row (type 0), and every lower index is an address
	 * row (type 1).
	 */
	private class Adapter extends CommonAdapter {

		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new view of the right type.
			return getItemViewType(position) == 0 ? getLayoutInflater().inflate(R.layout.item_addr_add, null)
					: getLayoutInflater().inflate(R.layout.item_addr, null);
		}

		@Override
		public int getDataCount() {
			return mList.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == mList.size() ? 0 : 1;
		}

		@Override
		public void bindData(int position, View view) {
			if (getItemViewType(position) == 0) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No more than ten addresses can be added, and the add row refuses once
						// ten exist.
						if (mList.size() >= 10) {
							toast("地址已经添加满啦");
							return;
						}
						Router.with(AddressManagerActivity.this).toAddOrEditAddrActivity(null).requestCode(101).start();
					}
				});
			} else {
				bindAddrData(position, view);
			}
		}

		public void bindAddrData(final int position, View view) {
			TextView tv_name = getViewById(view, R.id.tv_name);
			TextView tv_phone = getViewById(view, R.id.tv_phone);
			TextView tv_addr = getViewById(view, R.id.tv_addr);
			CheckBox cb_default = getViewById(view, R.id.cb_default);
			TextView tv_edit = getViewById(view, R.id.tv_edit);
			TextView tv_delete = getViewById(view, R.id.tv_delete);
			tv_name.setText(mList.get(position).receiver);
			tv_phone.setText(mList.get(position).phone);
			tv_addr.setText(mList.get(position).address);
			cb_default.setChecked(mList.get(position).isDefault == 1);
			tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Router.with(AddressManagerActivity.this).toAddOrEditAddrActivity(mList.get(position))
							.requestCode(101).start();
				}
			});

			// Returning true consumes every touch, so the checkbox never toggles by itself. Its
			// checked state only changes when setDefault succeeds and the list is bound again.
			cb_default.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						setDefault(position);
					}
					return true;
				}
			});

			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position);
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position check keeps the add row, whose index is mList.size(), from
					// being returned as an address.
					if(isSelect && position < mList.size()){
						Intent intent = new Intent();
						intent.putExtra("addr", (Serializable) mList.get(position));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_address_manager;
	}
}
