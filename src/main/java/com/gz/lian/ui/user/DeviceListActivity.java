/*
 * Lists the devices signed in to the user's account. One request fills a header with the current
 * device and its last login time, and fills a ListView with the other devices. The inner Adapter
 * reads the activity's mList field on every call, so the response handler only has to swap that
 * field and notify the adapter. A progress dialog covers the request and is dismissed on both
 * success and error.
 */
package com.gz.lian.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.Device;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.DeviceListResp;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class DeviceListActivity extends BaseActivity {
    private TextView tv_device;
    private TextView tv_time;
    private TextView tv_none;
    private ListView listView;
    /**
     * Starts empty because the adapter is attached before the request returns, so it reports zero
     * rows until data arrives.
     */
    private List<Device> mList = new ArrayList<>();
    private Adapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void findViews() {
        initTitleBar("设备管理", true);
        tv_device = getViewById(R.id.tv_device);
        tv_time = getViewById(R.id.tv_time);
        tv_none = getViewById(R.id.tv_none);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listDevices();
    }

    @Override
    protected void bindListener() {
    }

    private void listDevices() {
        showProgressDialog("正在获取数据...");
        Api.listDevices(new ResponListener<Response<DeviceListResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<DeviceListResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    tv_device.setText(response.getData().currentDevice.device);
                    tv_time.setText("最近登录: " + Utils.timeFormat(response.getData().currentDevice.time));

                    // The "none" label shows only when there are no other devices. The current
                    // device is shown separately in the header above.
                    tv_none.setVisibility(response.getData().otherList.size() == 0 ? View.VISIBLE : View.GONE);

                    // Replacing the reference is enough, because getDataCount and bindData read
                    // the mList field each time rather than holding their own copy.
                    mList = response.getData().otherList;
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    /**
     * Rows are inflated from item_device by getContentView and filled by bindData for position i.
     * Both read the outer activity's mList, and getDataCount reports its size.
     */
    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int i, View view, ViewGroup viewGroup) {
            return getLayoutInflater().inflate(R.layout.item_device, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int i, View view) {
            TextView tv_device = getViewById(view, R.id.tv_device);
            TextView tv_time = getViewById(view, R.id.tv_time);

            // Uses the same "last login" label format as the current-device time in the header.
            tv_time.setText("最近登录: " + Utils.timeFormat(mList.get(i).time));
            tv_device.setText(mList.get(i).device);
        }
    }
}
