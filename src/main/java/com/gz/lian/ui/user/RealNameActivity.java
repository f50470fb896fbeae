/*
 * Lets the user submit a real-name identity check made of a name, an ID number, and front and rear
 * photos of the ID card. bindData branches on the cached user's realNameStatus. For status -1 it
 * fetches the last submission, updates and saves the cached user, and when the state is still -1
 * it prefills the form and shows the refusal reason. frontPath and rearPath hold either picked
 * local paths or values from that fetch, and checkPostStatus enables submit only once both are set
 * and the text fields are filled. Submitting uploads the photos on a worker thread through
 * ossPost, then sends the form with the returned URLs through postInfo.
 */
package com.gz.lian.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.OSSProviderManager;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.IdentifyInfoResp;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

/**
 * 描述:实名认证
 */
@RouterAct
public class RealNameActivity extends BaseActivity {

    private TextView tv_post;
    private EditText et_name;
    private EditText et_no;

    private LinearLayout ll_info;
    private TextView tv_name;
    private TextView tv_id_no;


    private ImageView iv_front;
    private ImageView iv_rear;

    private LinearLayout ll_shade_front;
    private LinearLayout ll_shade_rear;
    private LinearLayout ll_auditing;

    /**
     * Null until a photo is picked or prefilled, and a null value keeps submit disabled. Values
     * starting with "http" are not uploaded again by ossPost.
     */
    private String frontPath;
    private String rearPath;


    @Override
    protected int getContentView() {
        return R.layout.activity_realname;
    }

    @Override
    protected void findViews() {
        initTitleBar("实名认证", true);
        tv_post = getViewById(R.id.tv_post);
        et_name = getViewById(R.id.et_name);
        et_no = getViewById(R.id.et_no);
        iv_front = getViewById(R.id.iv_front);
        iv_rear = getViewById(R.id.iv_rear);
        ll_shade_front = getViewById(R.id.ll_shade_front);
        ll_shade_rear = getViewById(R.id.ll_shade_rear);
        ll_auditing = getViewById(R.id.ll_auditing);
        ll_info = getViewById(R.id.ll_info);
        tv_name = getViewById(R.id.tv_name);
        tv_id_no = getViewById(R.id.tv_id_no);
    }

    @Override
    protected void bindData() {
        // -1: 未认证或被拒绝, 0: 审核中, 1: 已认证
        switch (getLogindUser().realNameStatus) {
            // Only this branch contacts the server. The other states render from the cached login
            // user, and any other value changes nothing.
            case -1:
                getUserIdentifyInfo();
                break;
            case 0:
                ll_auditing.setVisibility(View.VISIBLE);
                break;
            case 1:
                ll_info.setVisibility(View.VISIBLE);
                // The name and ID number are masked by Utils helpers before they are displayed.
                tv_name.setText(Utils.secretName(getLogindUser().realName));
                tv_id_no.setText(Utils.secretIDCard(getLogindUser().idcardNo));
                break;
            default:

                break;
        }


    }

    @Override
    protected void bindListener() {

        // These watchers run alongside the filtering watchers below, with 20 passed as the limit
        // for the name and 18 for the ID number.
        et_name.addTextChangedListener(new LimitTextChangeListener(et_name, 20));
        et_no.addTextChangedListener(new LimitTextChangeListener(et_no, 18));


        et_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Replaces the text with its letters-and-digits-only form and moves the cursor to
                // the end. setText fires this watcher again, and that second pass runs
                // checkPostStatus on the filtered text, so returning here only skips a check on
                // the stale text.
                if (et_no.getText().toString().length() > 0 && !Utils.isNumOrLetter(et_no.getText().toString())) {
                    et_no.setText(Utils.numOrLetterFilter(et_no.getText().toString()));
                    et_no.setSelection(et_no.getText().toString().length());
                    return;
                }
                checkPostStatus();
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every name edit re-evaluates whether submit is allowed.
                checkPostStatus();
            }
        });

        findViewById(R.id.fl_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is checked first. Without it the pick is abandoned and a
                // denial dialog is shown.
                if (!PermissionUtil.verifyStoragePermissions(RealNameActivity.this)) {
                    PermissionUtil.showDenieDialog(RealNameActivity.this, "读取相册和拍照");
                    return;
                }
                Intent intent = new Intent();
                // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices fall back to
                // ACTION_GET_CONTENT. Request code 101 marks the front photo.
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                intent.setType("image/*");    //选择图片
                startActivityForResult(intent, 101);
            }
        });

        findViewById(R.id.fl_rear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.verifyStoragePermissions(RealNameActivity.this)) {
                    PermissionUtil.showDenieDialog(RealNameActivity.this, "读取相册和拍照");
                    return;
                }
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                intent.setType("image/*");    //选择图片
                // Request code 102 routes the result to the rear photo.
                startActivityForResult(intent, 102);
            }
        });

        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks are ignored, leaving any earlier path in place. Otherwise the
        // content URI is resolved to a file path and previewed, the shade overlay is revealed, and
        // submit is re-checked.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // 通过Uri获取到该图片的路径filePath
            frontPath = FileUtil.getRealPathFromURI(getApplicationContext(), uri);

            Glide.with(this).load(frontPath).dontAnimate().into(iv_front);
            iv_front.setVisibility(View.VISIBLE);
            ll_shade_front.setVisibility(View.VISIBLE);

            checkPostStatus();
        }

        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // 通过Uri获取到该图片的路径filePath
            rearPath = FileUtil.getRealPathFromURI(getApplicationContext(), uri);

            Glide.with(this).load(rearPath).dontAnimate().into(iv_rear);
            iv_rear.setVisibility(View.VISIBLE);
            ll_shade_rear.setVisibility(View.VISIBLE);

            checkPostStatus();
        }

    }


    /**
     * 获取用户身份信息
     */
    private void getUserIdentifyInfo() {
        // Called only for status -1. The cached user is overwritten with the server's state, name
        // and ID number and then saved, even when the state is no longer -1. The form is prefilled
        // only when the state is still -1.
        Api.getIdentity(new ResponListener<Response<IdentifyInfoResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<IdentifyInfoResp> response) {
                if (response.isResult() && response.getData() != null) {
                    User user = getLogindUser();
                    if (user == null) {
                        return;
                    }
                    user.realNameStatus = response.getData().state;
                    user.realName = response.getData().realname;
                    user.idcardNo = response.getData().idcard_no;
                    user.save();
                    // The server's photo values are stored as frontPath and rearPath so the form
                    // can be resubmitted without picking again. ossPost passes them through
                    // unchanged when they start with "http".
                    if (response.getData().state == -1) {
                        showRefuseDialog(response.getData().audit_remark);
                        et_name.setText(response.getData().realname);
                        // Places the cursor after the prefilled name.
                        et_name.setSelection(response.getData().realname.length());
                        et_no.setText(response.getData().idcard_no);
                        rearPath = response.getData().idcard_back;
                        frontPath = response.getData().idcard_face;

                        Glide.with(RealNameActivity.this).load(rearPath).dontAnimate().into(iv_rear);
                        Glide.with(RealNameActivity.this).load(frontPath).dontAnimate().into(iv_front);

                        iv_front.setVisibility(View.VISIBLE);
                        ll_shade_front.setVisibility(View.VISIBLE);
                        iv_rear.setVisibility(View.VISIBLE);
                        ll_shade_rear.setVisibility(View.VISIBLE);

                        // The text setters above fire checkPostStatus before the photo paths are
                        // assigned. This final call is what can enable submit once both paths are
                        // set.
                        checkPostStatus();

                    }
                }
            }
        });


    }

    /**
     * 提示实名认证状态
     */
    private void showRefuseDialog(String reason) {

        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this, R.layout.dialog_realname_refuse);
        commonMessageDialog.setTitle("实名认证状态");
        commonMessageDialog.setLittleTitle("实名认证申请失败！");
        commonMessageDialog.setMessage("失败原因: " + reason);
        commonMessageDialog.setPositiveButton("确定");
        commonMessageDialog.show();
    }

    /**
     * 检测提交状态
     */
    private void checkPostStatus() {
        // Submit is enabled only with a non-blank name, a trimmed ID number of at least 18
        // characters, and both photo paths set.
        tv_post.setEnabled(et_name.getText().toString().trim().length() > 0
                && et_no.getText().toString().trim().length() > 17
                && rearPath != null && frontPath != null);
    }


    private void post() {
        showProgressDialog("正在提交...");
        // Uploads run on a new thread because OSSClient.putObject is a blocking network call. The
        // front photo is uploaded first, and a null result from either upload stops the attempt
        // before the form is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String frontUrl = ossPost(frontPath);
                    if (frontUrl == null) {
                        toast("照片上传失败");
                        return;
                    }
                    String rearUrl = ossPost(rearPath);
                    if (rearUrl == null) {
                        toast("照片上传失败");
                        return;
                    }
                    postInfo(frontUrl, rearUrl);
                } catch (Exception e) {
                    // Any exception from an upload or from postInfo ends the attempt, with the
                    // progress dialog dismissed.
                    e.printStackTrace();
                    dimissProgressDialog();
                    toast("提交失败");
                }
            }
        }).start();
    }

    /**
     * Sends the trimmed name and ID number with both photo URLs. Each callback dismisses the
     * progress dialog, and success shows the auditing panel.
     */
    private void postInfo(String frontUrl, String rearUrl) {
        Api.postIdentity(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("提交成功");
                    ll_auditing.setVisibility(View.VISIBLE);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, et_name.getText().toString().trim(), et_no.getText().toString().trim(),
                frontUrl, rearUrl);
    }

    private String ossPost(String path) throws Exception {
        // 已是网络地址的图片无需再上传
        if (path.startsWith("http"))
            return path;
        // Paths starting with "http" have already been returned above. For others, the object name
        // is built from the "avatar_" prefix and the user id, with a ".jpg" suffix.
        String fileName = FileUtil.buildFileName("avatar_", String.valueOf(getUid())) + ".jpg";
        // A new client is created for each upload, using the credential provider from
        // OSSProviderManager's singleton.
        OSSClient ossClient = new OSSClient(getApplicationContext(), "https://oss-cn-shenzhen.aliyuncs.com", OSSProviderManager.getInstance().getOSSCredentialProvider());
        ossClient.putObject(new PutObjectRequest("example-article-img", fileName, path));
        // The returned URL is built from a fixed prefix and the object name rather than read from
        // the upload result.
        return "http://cdn1.example/" + fileName;
    }

}
