/*
 * Lets the user edit an existing circle's name, description, logo and background image, then
 * submits the changes. Current info is fetched by the circle id and filled into the form. The
 * confirm button stays disabled until both name and description are non-blank. Chosen or
 * photographed images are kept as local paths in avatar and bgImg, and logo images pass through a
 * clipping screen first. On confirm, a worker thread uploads any changed images to OSS and posts
 * the resulting URLs with the text fields; on success a confirmation screen opens, and its result
 * decides this activity's result before it finishes.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gz.lian.BaseActivity;
import com.gz.lian.OSSProviderManager;
import com.gz.lian.R;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RouterAct
public class EditCircleActivity extends BaseActivity{
    /**
     * Circle identifier injected by the router; used both to load the current info and as the
     * target of the edit request.
     */
    @RouterValue(key = "circleID")
    private String id;
    private ImageView iv_bg, iv_avatar;
    private EditText et_name, et_desc;
    private TextView tv_right, tv_domain;


    @Override
    protected int getContentView() {
        return R.layout.activity_create_circle_final;
    }

    @Override
    protected void findViews() {
        initTitleBar("", true);
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        tv_right = getViewById(R.id.tv_right);
        iv_bg = getViewById(R.id.iv_bg);
        iv_avatar = getViewById(R.id.iv_avatar);
        et_name = getViewById(R.id.et_name);
        et_desc = getViewById(R.id.et_desc);
        tv_domain = getViewById(R.id.tv_domain);
        tv_right.setText("完成");
        // Disabled until the text watchers see a non-blank name and description, so an empty form
        // cannot be submitted.
        tv_right.setEnabled(false);
        tv_right.setTextColor(getResources().getColorStateList(R.color.color_selector_text_white));
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindData() {
        getBaseInfo();
    }

    @Override
    protected void bindListener() {
        // Passing false selects the background flow (request codes 103/104), and true selects the
        // logo flow (101/102).
        findViewById(R.id.ll_choose_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog(false);
            }
        });

        findViewById(R.id.iv_choose_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog(true);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });

        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks both fields, because a change to either one can flip the
                // result; e.g. name "a" with description "  " stays disabled because the trimmed
                // description is empty.
                tv_right.setEnabled(et_desc.getText().toString().trim().length() > 0 && et_name.getText().toString().trim().length() > 0);
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_right.setEnabled(et_desc.getText().toString().trim().length() > 0 && et_name.getText().toString().trim().length() > 0);
            }
        });
    }

    /**
     * Fills the form from the server copy; the logo and background are only displayed here, and
     * avatar and bgImg stay null, so an unchanged image is not uploaded again.
     */
    private void setData(BaseCircle baseCircle) {
        tv_domain.setText(baseCircle.domain);
        Glide.with(this).load(baseCircle.logo).placeholder(R.drawable.default_avatar).dontAnimate().into(iv_avatar);
        Glide.with(this).load(baseCircle.bgimg).placeholder(R.drawable.default_avatar).dontAnimate().into(iv_bg);
        et_name.setText(baseCircle.name);
        // Puts the cursor after the loaded name, so typing appends to it.
        et_name.setSelection(baseCircle.name.length());
        et_desc.setText(baseCircle.desc);
    }

    private void getBaseInfo() {
        Api.getCircleBaseInfo(new ResponListener<Response<BaseCircle>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<BaseCircle> response) {
                // On a failed result the server message is shown and the form stays unfilled.
                if (response.isResult()) {
                    setData(response.getData());
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    /**
     * Local file paths of newly chosen images; null means the current one is kept, so edit() skips
     * the upload and postData() omits the field.
     */
    private String avatar = null;
    private String bgImg =  null;

    private void showSelectPhotoDialog(final boolean isAvatar) {
        BottomMenuDialog dialog = new BottomMenuDialog(EditCircleActivity.this, new String[]{"从相册选择", "照相机", "取消"});
        dialog.show();
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String itemText) {
                // Menu positions: 0 is gallery and 1 is camera; 2 (cancel) matches neither check,
                // so nothing is started.
                if (position == 1) {
                    // Without camera access, a permission-denied dialog is shown instead of
                    // launching the capture.
                    if (!Utils.isCameraCanUse()) {
                        PermissionUtil.showDenieDialog(EditCircleActivity.this, "拍照");
                        return;
                    }
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture writes to a fixed file name for each flow, so onActivityResult
                    // rebuilds the same path instead of reading it from the returned intent.
                    Uri imageUri = Uri.fromFile(new File(FileUtil.getImageDir(), isAvatar ? "avatar.jpg" : "temp.jpg"));
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, isAvatar ? 101 : 103);
                }
                if (position == 0) {
                    Intent intent = new Intent();
                    // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices use
                    // ACTION_GET_CONTENT.
                    if (Build.VERSION.SDK_INT < 19) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    }
                    intent.setType("image/*");
                    startActivityForResult(intent, isAvatar ? 102 : 104);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 101/102 logo from camera/gallery, 103/104 background from camera/gallery,
        // 105 clipped logo, 106 success screen.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            bgImg = FileUtil.getImageDir() + File.separator + "temp.jpg";
            // Caching is turned off because every camera shot reuses temp.jpg; a cached copy would
            // show the previous photo.
            Glide.with(this).load(bgImg).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv_bg);
        }
        if (requestCode == 104 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The gallery returns a content URI, which is converted to a file path so the OSS
            // upload can read the file.
            String path = FileUtil.getRealPathFromURI(getApplicationContext(), uri);
            bgImg = path;
            Glide.with(this).load(bgImg).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv_bg);
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String path = FileUtil.getImageDir() + File.separator + "avatar.jpg";
            // Logo photos are not used directly; they go to the clipping screen, and its result
            // arrives as request 105.
            Router.with(this).toClipAvatarActivity(path).requestCode(105).start();
        }
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String path = FileUtil.getRealPathFromURI(getApplicationContext(), uri);
            Router.with(this).toClipAvatarActivity(path).requestCode(105).start();
        }
        if (requestCode == 105 && resultCode == RESULT_OK) {
            // The clipped file's path comes back in the "path" extra and becomes the logo to
            // upload.
            avatar = data.getStringExtra("path");
            Glide.with(this).load(avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv_avatar);
        }
        // This activity closes whatever the success screen returns; only RESULT_OK from that
        // screen is passed on to the caller.
        if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private void edit() {
        showProgressDialog("正在提交...");
        // Uploads run on a background thread because putObject blocks until the transfer ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The logo is uploaded before the background; an exception in either stops the
                    // sequence, so nothing is posted and a failure toast is shown.
                    String avatarUrl = avatar == null ? null : ossPost(avatar);
                    String bgUrl = bgImg == null ? null : ossPost(bgImg);
                    postData(avatarUrl, bgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    dimissProgressDialog();
                    toast("请求失败");
                }
            }
        }).start();
    }

    private void postData(String avatar, String bgimg) {
        Map<String, String> map = new HashMap<>();
        if (avatar != null) {
            map.put("logo", avatar);
        }
        if (bgimg != null) {
            map.put("bgimg", bgimg);
        }
        // Name and description are always sent trimmed, even when unchanged.
        map.put("edit_name", et_name.getText().toString().trim());
        map.put("edit_desc", et_desc.getText().toString().trim());
        Api.editCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // Success opens the confirmation screen with code 106 instead of finishing
                    // here; onActivityResult finishes once that screen returns.
                    Router.with(EditCircleActivity.this).toEditCircleSuccessActivity().requestCode(106).start();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, this.id, map);
    }

    // Uploads the image to OSS and returns its CDN URL
    private String ossPost(String imagePath) throws Exception {
        String compressPath = imagePath;
        // The millisecond timestamp and the user id go into the object key, so each upload is
        // stored under its own name.
        String id = System.currentTimeMillis() + "";
        String name = FileUtil.buildFileName("temp_" + id, String.valueOf(getUid())) + ".jpg";
        // A new client is built for each upload, with credentials from the shared provider; the
        // file is sent as is, without compression.
        OSSClient ossClient = new OSSClient(getApplicationContext(), "http://oss-cn-shenzhen.aliyuncs.com", OSSProviderManager.getInstance().getOSSCredentialProvider());
        ossClient.putObject(new PutObjectRequest("guan-article-img", name, compressPath));
        // The returned address is a fixed prefix followed by the same key used for the upload.
        return "http://cdn1.circle-cdn.example/" + name;
    }
}
