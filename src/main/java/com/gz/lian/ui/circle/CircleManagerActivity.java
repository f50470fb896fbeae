/*
 * Shows and edits the management settings of one circle, whose ID comes in through the router key.
 * bindData loads a CircleManager from the server into mManager, and setData copies it onto the
 * views. Each toggle or menu choice sends one field to editInfo, writes the same value into
 * mManager and redraws. A failed edit triggers a fresh load, so the screen falls back to the
 * server's state. mManager stays null until the first load succeeds, and the handlers that use it
 * are guarded by a null check.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.CircleManager;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.util.HashMap;
import java.util.Map;

@RouterAct
public class CircleManagerActivity extends BaseActivity {

    @RouterValue(key = "circleID")
    private String id;

    private ImageView iv_logo;
    private TextView tv_name;
    private TextView tv_join_type;
    private TextView tv_publish_permission;
    private CheckBox cb_search;
    private CheckBox cb_member;

    /**
     * Null until getInfo gets a successful response, then replaced as a whole on every reload.
     */
    private CircleManager mManager;

    @Override
    protected void findViews() {
        initTitleBar("圈子管理", true);

        iv_logo = getViewById(R.id.iv_logo);
        tv_name = getViewById(R.id.tv_name);
        tv_join_type = getViewById(R.id.tv_join_type);
        tv_publish_permission = getViewById(R.id.tv_publish_permission);
        cb_search = getViewById(R.id.cb_search);
        cb_member = getViewById(R.id.cb_member);
    }

    @Override
    protected void bindData() {
        getInfo();
    }

    @Override
    protected void bindListener() {
        cb_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mManager == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                // A checked box is sent as "0" and an unchecked one as "1". For example, ticking
                // search sends search_permission=0, and setData reads 0 back as checked.
                map.put("search_permission", isChecked ? "0" : "1");
                editInfo(map);
                // The local model is updated right away, without waiting for the server. If the edit
                // fails, editInfo reloads the info from the server.
                mManager.search_permission = isChecked ? 0 : 1;
                setData();
            }
        });
        cb_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mManager == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("member_permission", isChecked ? "0" : "1");
                editInfo(map);
                mManager.member_permission = isChecked ? 0 : 1;
                setData();
            }
        });
        // The null check here also covers the publish menu's item handler, which uses mManager
        // without checking it.
        findViewById(R.id.ll_publish_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mManager == null) {
                    return;
                }
                showPublishPermissionMenu();
            }
        });
        findViewById(R.id.ll_join_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mManager == null) {
                    return;
                }
                // Request code 101 is not matched in onActivityResult, so returning from this
                // screen always reloads the info.
                Router.with(CircleManagerActivity.this).toJoinTypeActivity(mManager).requestCode(101).start();
            }
        });
        findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(CircleManagerActivity.this).toEditCircleActivity(id).requestCode(102).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit (request 102 with RESULT_OK) closes this screen and passes
        // RESULT_OK up. Any other result, including a cancelled edit, reloads the info.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            getInfo();
        }
    }

    /**
     * On a network error this calls connectError and leaves mManager as it was. On result=false it
     * shows the server's error message.
     */
    private void getInfo() {
        Api.getCircleManagerInfo(new ResponListener<Response<CircleManager>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<CircleManager> response) {
                if (response.isResult()){
                    mManager = response.getData();
                    setData();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    private void showPublishPermissionMenu() {
        // The position of each label is its publish_permission code. Positions 0, 1 and 2 are sent
        // as the value and match the cases in setData's switch.
        String[] items = {"所有人", "仅圈主", "圈主和管理员"};
        BottomMenuDialog dialog = new BottomMenuDialog(this, items);
        dialog.show();
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String item) {
                Map<String, String> map = new HashMap<>();
                // For example, picking the third label sends "2".
                map.put("publish_permission", String.valueOf(position));
                editInfo(map);
                mManager.publish_permission = position;
                setData();
            }
        });
    }

    /**
     * Needs a non-null mManager; callers reach it only after a successful load or behind a null
     * check.
     */
    private void setData() {
        tv_name.setText(mManager.name);
        Glide.with(this).load(mManager.logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
        // A charge_type of 0 shows the first label, and any other value shows the second.
        tv_join_type.setText(mManager.charge_type == 0 ? "免费" : "付费");
        cb_search.setChecked(mManager.search_permission == 0);
        cb_member.setChecked(mManager.member_permission == 0);
        // A publish_permission outside 0 to 2 matches no case and leaves the previous label text
        // in place.
        switch (mManager.publish_permission){
            case 0:
                tv_publish_permission.setText("所有人");
                break;
            case 1:
                tv_publish_permission.setText("仅圈主");
                break;
            case 2:
                tv_publish_permission.setText("圈主和管理员");
                break;
        }
    }

    /**
     * Only failures are handled, because callers have already written the new value into mManager.
     * Both the network error and result=false reload the info, which undoes the local change.
     */
    private void editInfo(Map<String, String> map) {
        Api.editCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
                getInfo();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (!response.isResult()){
                    toast(response.getErrmsg());
                    getInfo();
                }
            }
        }, id, map);
    }

    @Override
    protected int getContentView() {
        // This layout must contain every view id looked up in findViews and bindListener.
        return R.layout.activity_circle_manager;
    }
}
