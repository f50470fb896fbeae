/*
 * Lets the user create a new delivery address, or edit the one injected under the router key
 * "addr", and submits it through Api.postAddress. The form holds receiver, phone and detail text,
 * plus a default-address checkbox. A panel of three chained wheels (province, city, county) is
 * filled from DeliveryAddressManager, and a wheel's change listener reloads the wheel below it.
 * The chosen regions are kept in mProvince, mCity and mCounty. bindData fills these from the
 * stored codes when editing, and the picker's finish button replaces them. The save handler reads
 * them, validates the form, copies everything into mAddress and posts it.
 */
package com.gz.lian.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.DeliveryAddressManager;
import com.gz.lian.DeliveryAddressManager.Region;
import com.gz.lian.R;
import com.gz.lian.adapter.RegionWheelAdapter;
import com.gz.lian.adapter.StreetWheelAdapter;
import com.gz.lian.mode.Address;
import com.gz.lian.mode.Street;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.wheel.OnWheelChangedListener;
import com.gz.lian.ui.widget.wheel.WheelView;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增或者编辑地址界面
 */
@RouterAct
public class AddOrEditAddrActivity extends BaseActivity {

	/**
	 * tv_addr shows the chosen province, city and county names run together, and the save handler
	 * also puts that same text in front of the detail address.
	 */
	private TextView tv_right, tv_addr1, tv_addr;
    private EditText et_reciver;
	private EditText et_phone;
	private EditText et_address;
	private RegionWheelAdapter mProvinceAdapter;
	private RegionWheelAdapter mCityAdapter;
	private RegionWheelAdapter mCountyAdapter;
	private StreetWheelAdapter mStreetAdapter;
	/**
	 * These lists hold the regions currently shown in the city and county wheels. The finish
	 * button indexes them by wheel position, so they are replaced every time the matching adapter
	 * is rebuilt.
	 */
	private List<Region> listCity = new ArrayList<Region>();
	private List<Region> listCounty = new ArrayList<Region>();
	private List<Street> listStreet = new ArrayList<Street>();
	private WheelView wv_province, wv_city, wv_area, wv_street;
	private LinearLayout ll_street;

	/**
	 * A null value means add mode. bindData swaps null for a fresh Address, so the save handler
	 * can always write into it.
	 */
	@RouterValue(key = "addr")
	private Address mAddress;

	/**
	 * These stay null in add mode until the picker's finish button is pressed. Saving is refused
	 * while any of the three is null.
	 */
	private Region mProvince = null, mCity = null, mCounty = null;

	private CheckBox cb_default;
	
	/**
	 * ll_region is the container of the region wheels, and showing or hiding it opens or closes
	 * the picker.
	 */
	private LinearLayout ll_region;
	
	@Override
	protected void findViews() {
		// mAddress is read here, so whether it is null picks the add title or the edit title.
		initTitleBar(mAddress == null ? "新增地址" : "编辑地址", true);
		tv_right = getViewById(R.id.tv_right);
		tv_right.setText("保存");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setTextColor(getResources().getColor(R.color.color_text_normal));
		et_reciver = getViewById(R.id.et_reciver);
		et_phone = getViewById(R.id.et_phone);
		et_address = getViewById(R.id.et_address);
		tv_addr = getViewById(R.id.tv_addr);
		tv_addr1 = getViewById(R.id.tv_addr1);
		cb_default = getViewById(R.id.cb_default);
		wv_province = (WheelView) findViewById(R.id.wv_province);
		wv_city = (WheelView) findViewById(R.id.wv_city);
		wv_area = (WheelView) findViewById(R.id.wv_area);
		wv_street = (WheelView) findViewById(R.id.wv_street);
		ll_region = (LinearLayout) findViewById(R.id.ll_region);
		ll_street = (LinearLayout) findViewById(R.id.ll_street);
	}

	@Override
	protected void bindData() {
		if (mAddress == null) {
			mAddress = new Address();
		} else {
			et_reciver.setText(mAddress.receiver);
			et_phone.setText(mAddress.phone);
			et_address.setText(mAddress.detail);

			// Each lookup falls back to an empty string for an unknown code. If the county code is
			// not found, for example, the label is just the province name followed by the city
			// name.
			String city = DeliveryAddressManager.getInstance().getRegionByCode(mAddress.city) == null ? ""
					: DeliveryAddressManager.getInstance().getRegionByCode(mAddress.city).getName();
			String addr = (DeliveryAddressManager.getInstance().getRegionByCode(mAddress.province) == null ? ""
					: DeliveryAddressManager.getInstance().getRegionByCode(mAddress.province).getName()) + city
					+ (DeliveryAddressManager.getInstance().getRegionByCode(mAddress.county) == null ? ""
							: DeliveryAddressManager.getInstance().getRegionByCode(mAddress.county).getName());
			tv_addr.setText(addr);
			tv_addr1.setText(" ");
			// Restoring the regions from the stored codes lets an edit be saved without reopening
			// the picker. Any code that is not found leaves its field null, which blocks saving
			// until a region is picked.
			mProvince = DeliveryAddressManager.getInstance().getRegionByCode(mAddress.province);
			mCity = DeliveryAddressManager.getInstance().getRegionByCode(mAddress.city);
			mCounty = DeliveryAddressManager.getInstance().getRegionByCode(mAddress.county);
			// Places the cursor at the end of the prefilled receiver name.
			et_reciver.setSelection(et_reciver.getText().toString().length());
		}
	}

	@Override
	protected void bindListener() {
		findViewById(R.id.ll_select_area).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCityDialog();
			}
		});

		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_region.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_region.setVisibility(View.GONE);
				// The province comes from the full province list, but city and county come from
				// listCity and listCounty. The wheel listeners keep those two lists in step with
				// the current province and city.
				mProvince = DeliveryAddressManager.getInstance().listProvince().get(wv_province.getCurrentItem());
				mCity = listCity.get(wv_city.getCurrentItem());
				mCounty = listCounty.get(wv_area.getCurrentItem());
				tv_addr.setText(mProvince.getName() + mCity.getName() + mCounty.getName());
				tv_addr1.setText(" ");
			}
		});

		findViewById(R.id.v_shadow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_region.setVisibility(View.GONE);
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Checks run in order and the first failure toasts and returns. The trimmed
                // receiver must be 2 to 20 characters, so "A" fails. The phone only needs to be
                // non-empty. The detail must be 5 to 60 characters, and a region must be chosen.
                String reciver = et_reciver.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String address = et_address.getText().toString().trim();
				if (TextUtils.isEmpty(reciver)){
                    toast("请先输入收货人");
                    return;
                }
                if (reciver.length() < 2 || reciver.length() > 20){
                    toast("填写错误，最少2个字，最多20个字");
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    toast("请先输入手机号码");
                    return;
                }

                if (TextUtils.isEmpty(address)) {
                    toast("请先输入详细地址");
                    return;
                }

                if (address.length() < 5 || address.length() > 60){
                    toast("填写错误，最少5个字，最多60个字");
                    return;
                }

				if (mProvince == null || mCity == null || mCounty == null) {
					toast("请先选择地区");
					return;
				}

                // These writes go into the passed-in address when editing, or into the new one
                // when adding.
                mAddress.receiver = reciver;
                mAddress.phone = phone;
                mAddress.detail = address;
				mAddress.province = mProvince.getId();
				mAddress.city = mCity.getId();
				mAddress.county = mCounty.getId();
				// The stored full address is the region label plus the detail text, joined with no
				// separator.
				mAddress.address = tv_addr.getText().toString() + address;
				postAddress();
			}
		});
	}

	// 显示省市区选择器
	private void showCityDialog() {
		// Hides the keyboard for all three inputs so it does not cover the wheels.
		hideSoftInput(et_address);
		hideSoftInput(et_phone);
		hideSoftInput(et_reciver);
		ll_region.setVisibility(View.VISIBLE);
		// The adapters are rebuilt on every opening and each wheel is set back to item 0, so an
		// earlier pick is not shown again.
		mProvinceAdapter = new RegionWheelAdapter(DeliveryAddressManager.getInstance().listProvince());
		wv_province.setAdapter(mProvinceAdapter);
		wv_province.setCyclic(true);// 可循环滚动
		wv_province.setCurrentItem(0);// 初始化时显示的数据
		wv_province.TEXT_SIZE = Utils.dp2px(getApplicationContext(), 14);
		// When the province changes, the cities of the new province are loaded and the city wheel
		// goes back to its first entry.
		wv_province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				listCity = DeliveryAddressManager.getInstance()
						.listCity(DeliveryAddressManager.getInstance().listProvince().get(newValue).getId());
				mCityAdapter = new RegionWheelAdapter(listCity);
				wv_city.setAdapter(mCityAdapter);
				wv_city.setCurrentItem(0);
				wv_city.invalidate();
			}
		});
		
		// The city wheel is filled for province 0 to match the province wheel's starting item.
		listCity = DeliveryAddressManager.getInstance().listCity(DeliveryAddressManager.getInstance().listProvince().get(0).getId());
		mCityAdapter = new RegionWheelAdapter(listCity);
		wv_city.setAdapter(mCityAdapter);
		wv_city.setCyclic(false);// 不可循环滚动
		wv_city.setCurrentItem(0);// 初始化时显示的数据
		wv_city.TEXT_SIZE = Utils.dp2px(getApplicationContext(), 14);
		wv_city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// This reads the listCity field, which the province listener replaces, so the
				// counties always belong to a city of the current province.
				listCounty = DeliveryAddressManager.getInstance().listCounty(listCity.get(newValue).getId());
				mCountyAdapter = new RegionWheelAdapter(listCounty);
				wv_area.setAdapter(mCountyAdapter);
				wv_area.setCurrentItem(0);
				wv_area.invalidate();
			}
		});
		
		// The county wheel starts with the counties of the first city in the list.
		listCounty = DeliveryAddressManager.getInstance().listCounty(listCity.get(0).getId());
		mCountyAdapter = new RegionWheelAdapter(listCounty);
		wv_area.setAdapter(mCountyAdapter);
		wv_area.setCyclic(true);
		wv_area.setCurrentItem(0);
		wv_area.TEXT_SIZE = Utils.dp2px(getApplicationContext(), 14);
		wv_area.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}

	/**
	 * Shows a progress dialog, then posts mAddress with the checkbox state as the default flag,
	 * and both callbacks dismiss the dialog. On success the screen returns RESULT_OK and closes,
	 * so the caller can reload. A server refusal shows its message and keeps the form open.
	 */
	private void postAddress() {
		showProgressDialog("正在提交");
		Api.postAddress(new ResponListener<BaseResponse>() {
			@Override
			public void onErrorResponse(VolleyError e) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();
				if (response.isResult()) {
					toast("保存成功");
					setResult(RESULT_OK);
					finish();
				} else {
					toast(response.getErrmsg());
				}

			}
		}, mAddress, cb_default.isChecked());
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_add_or_edit_addr;
	}

}
