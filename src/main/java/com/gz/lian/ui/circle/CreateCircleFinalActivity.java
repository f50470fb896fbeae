/*
 * Final step of creating a circle: the user types a name and description, may pick an avatar and a
 * background image from the camera or gallery, and then submits the circle together with the
 * domain and charge values that arrive through the router fields. showSelectPhotoDialog starts a
 * camera or gallery screen under request codes 101–104. onActivityResult stores a background path
 * directly, but sends an avatar path through the clip screen (code 105) before storing it. create
 * compresses and uploads each chosen image on a worker thread through ossPost, and then postData
 * sends the form. On success it opens the new circle's detail and finishes with RESULT_OK.
 */
package com.gz.lian.ui.circle;

import android.app.Activity;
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
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.OSSProviderManager;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.IDResponse;

import java.io.File;

@RouterAct
public class CreateCircleFinalActivity extends BaseActivity {

    private TextView tv_right;
    private ImageView iv_bg, iv_avatar;
    private EditText et_name, et_desc;
    private TextView tv_domain;

    /**
     * 圈子领域
     */
    @RouterValue(key = "domain")
    private String domain;

    /**
     * 圈子领域（服务器用,传入是domainId）
     */
    @RouterValue(key = "domainId")
    private String domainId;

    /**
     * 圈子收费类型
     */
    @RouterValue(key = "chargeType")
    private int chargeType;

    /**
     * 圈子收费价格
     */
    @RouterValue(key = "charge")
    private String charge;

    /**
     * 圈子头像(本地图片路径)
     */
    private String avatar = null;

    /**
     * 圈子背景图(本地图片路径)
     */
    private String bgImg = null;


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
        // Done starts disabled. The two TextWatchers in bindListener turn it on once both fields
        // hold non-blank text.
        tv_right.setEnabled(false);
        tv_right.setTextColor(getResources().getColorStateList(R.color.color_selector_text_white));
        tv_right.setVisibility(View.VISIBLE);

    }

    @Override
    protected void bindData() {
        // The readable domain is shown here. postData sends domainId to the server, not this text.
        tv_domain.setText(domain);

        // The preview starts as the logged-in user's avatar. If no avatar is picked, postData
        // sends that same URL, so the preview matches what gets created.
        Glide.with(this).load(getLogindUser().avatar)
                .placeholder(R.drawable.default_avatar)
                .dontAnimate()
                .into(iv_avatar);
    }

    @Override
    protected void bindListener() {
        // 圈子名称最多输入20
        et_name.addTextChangedListener(new LimitTextChangeListener(et_name, 20));
        // 圈子描述最多输入400
        et_desc.addTextChangedListener(new LimitTextChangeListener(et_desc, 400));

        // 选择背景图片
        findViewById(R.id.ll_choose_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPhotoDialog(false);
            }
        });

        // 选择头像
        findViewById(R.id.iv_choose_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPhotoDialog(true);
            }
        });

        // 点击完成
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create();
            }
        });

        // 名称和描述都不为空时才可点击完成
        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed before the check, so a name of only spaces, e.g. "   ",
                // keeps Done disabled.
                if (et_desc.getText().toString().trim().length() > 0 && et_name.getText().toString().trim().length() > 0) {
                    tv_right.setEnabled(true);
                } else {
                    tv_right.setEnabled(false);
                }
            }
        });
        // This is the same check as the one on et_desc, so editing either field re-evaluates both
        // fields.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (et_desc.getText().toString().trim().length() > 0 && et_name.getText().toString().trim().length() > 0) {
                    tv_right.setEnabled(true);
                } else {
                    tv_right.setEnabled(false);
                }
            }
        });

    }

    /**
     * isAvatar picks the camera file name and the request code: camera 101 (avatar) or 103
     * (background), gallery 102 (avatar) or 104 (background). Position 2, "取消", matches neither
     * branch, so no intent is started.
     */
    private void showSelectPhotoDialog(final boolean isAvatar) {
        BottomMenuDialog dialog = new BottomMenuDialog(this, new String[]{"从相册选择", "照相机", "取消"});
        dialog.show();
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String item) {
                if (position == 1) {
                    // If the camera can't be used, a denial dialog for "拍照" is shown and no intent
                    // is sent.
                    if (!Utils.isCameraCanUse()) {
                        PermissionUtil.showDenieDialog(CreateCircleFinalActivity.this, "拍照");
                        return;
                    }

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to a fixed file in the image directory, so every new shot
                    // overwrites the last one. onActivityResult rebuilds the same path from the
                    // same name, so these names must stay in sync with it.
                    Uri uri = Uri.fromFile(new File(FileUtil.getImageDir(), isAvatar ? "avatar.jpg" : "temp.jpg"));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, isAvatar ? 101 : 103);
                }
                if (position == 0) {
                    Intent intent = new Intent();
                    // Below API 19 ACTION_GET_CONTENT is used, otherwise ACTION_OPEN_DOCUMENT.
                    // Either way the picked image comes back as a URI in data.getData().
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

    /**
     * Only RESULT_OK is handled. A cancelled pick leaves the earlier avatar or background
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍照 背景
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // The camera result carries no URI, so the path is rebuilt from the file name passed
            // as EXTRA_OUTPUT.
            bgImg = FileUtil.getImageDir() + File.separator + "temp.jpg";
            // Memory and disk caching are skipped because the same path is reused for every shot.
            // A cache keyed by that path would keep showing the old picture.
            Glide.with(this).load(bgImg)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(iv_bg);
        }
        // 从相册选择 背景
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The content URI is turned into a file path, because create later compresses the
            // image by path.
            bgImg = FileUtil.getRealPathFromURI(getApplicationContext(), uri);
            Glide.with(this).load(bgImg)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(iv_bg);
        }
        // 拍照 头像
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String path = FileUtil.getImageDir() + File.separator + "avatar.jpg";
            // Avatar images are not stored yet. They go to the clip screen, whose result comes
            // back under code 105.
            Router.with(this).toClipAvatarActivity(path).requestCode(105).start();
        }
        // 从相册选择 头像
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = FileUtil.getRealPathFromURI(getApplicationContext(), uri);
            Router.with(this).toClipAvatarActivity(path).requestCode(105).start();
        }
        // 从ClipAvatarActivity返回 头像
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            // avatar is set only here, from the "path" extra of the clip screen, so an unclipped
            // avatar is never uploaded.
            avatar = data.getStringExtra("path");
            Glide.with(this).load(avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(iv_avatar);
        }
    }

    /**
     * 上传图片后请求服务器创建圈子
     */
    private void create() {

        // The dialog is closed by the postData callbacks or by the catch block below.
        showProgressDialog("正在创建...");

        // 先上传图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String avatarUrl = null; // 头像链接
                    // Each image is compressed and uploaded only if the user picked one. A null
                    // URL means nothing was uploaded for it.
                    if (avatar != null) {
                        String avatarFile = BitmapUtil.compressImage(avatar);
                        avatarUrl = ossPost(avatarFile);
                    }

                    String bgUrl = null; // 背景链接
                    if (bgImg != null) {
                        String bgFile = BitmapUtil.compressImage(bgImg);
                        bgUrl = ossPost(bgFile);
                    }
                    // This runs only after both uploads have returned without throwing.
                    postData(avatarUrl, bgUrl);
                } catch (Exception e) {
                    e.printStackTrace();

                    dimissProgressDialog();
                    toast("创建圈子失败");
                }
            }
        }).start();
    }

    /**
     * 请求服务器创建圈子
     *
     * @param avatar 头像链接,为空时使用当前用户头像
     * @param bg     背景链接
     */
    private void postData(String avatar, String bg) {
        // The name is sent as typed, while the description is trimmed. A null avatar falls back to
        // the user's current avatar, and bg may be null.
        Api.createCircle(new ResponListener<IDResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(IDResponse response) {
                dimissProgressDialog();
                // On success the new id from the response opens the circle detail.
                // setResult(RESULT_OK) tells the caller before this screen finishes.
                if (response.isResult()) {
                    toast("创建成功");

                    // 跳转至圈子详情
                    Router.with(CreateCircleFinalActivity.this).toCircleDetailActivity(response.getData().getId()).start();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A refusal shows the server's errmsg and keeps the screen open, so the user
                    // can press Done again.
                    toast(response.getErrmsg());
                }
            }
        }, domainId, et_name.getText().toString(), et_desc.getText().toString().trim(),
                avatar == null ? getLogindUser().avatar : avatar, bg, chargeType, charge);
    }

    /**
     * oss上传图片
     *
     * @param path 本地图片路径
     * @return 上传成功后文件链接
     */
    private String ossPost(String path) throws Exception {
        // The object name joins "temp_" and the current milliseconds through
        // FileUtil.buildFileName with the uid, plus ".jpg". The same name is reused in the
        // returned link.
        String fileName = "temp_" + System.currentTimeMillis();
        String fullFileName = FileUtil.buildFileName(fileName, String.valueOf(getUid())) + ".jpg";
        // A new client is made for each upload. Its credentials come from the OSSProviderManager
        // singleton.
        OSSClient oss = new OSSClient(getApplicationContext(), "http://oss-cn-shenzhen.aliyuncs.com", OSSProviderManager.getInstance().getOSSCredentialProvider());
        PutObjectRequest request = new PutObjectRequest("example-article-img", fullFileName, path);
        // putObject blocks until the upload ends. Its exceptions go up to the catch block in
        // create.
        oss.putObject(request);
        // The link is built from the CDN base and the object name, not read from the upload
        // response.
        return "http://cdn1.media.example/" + fullFileName;
    }
}
