/*
 * Lets the user write a text post with up to 9 images and publish it to one circle. Images come
 * back from the image chooser (request 101), are kept in imageList and shown in a grid by Adapter,
 * each with a remove button. The publish button is enabled when the trimmed text is non-empty or
 * at least one image is chosen, and that same flag decides whether leaving asks for confirmation.
 * Publishing uploads each image to OSS in order on a worker thread and then sends the text and the
 * resulting URLs to the server; success returns RESULT_OK.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.OSSProviderManager;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class PublishTopicActivity extends BaseActivity {

    @RouterValue(key = "circleID")
    private String id;
    @RouterValue(key = "circleName")
    private String circleName;

    private EditText et_content;
    private GridView gridView;
    private TextView tv_limit;
    private TextView tv_right;

    private Adapter mAdapter;
    /**
     * Local paths of the chosen images; their order is the order in which they are uploaded and
     * sent.
     */
    private List<String> imageList = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar(circleName, true);
        et_content = getViewById(R.id.et_content);
        gridView = getViewById(R.id.gridView);
        tv_limit = getViewById(R.id.tv_limit);
        tv_right = getViewById(R.id.tv_right);
        // Publishing starts disabled because there is no text and no image yet.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发表");
        tv_right.setEnabled(false);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        gridView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Storage permission is checked before anything else. The chooser gets the current
                // count and the cap of 9, so it can limit how many more images may be picked.
                if (!PermissionUtil.verifyStoragePermissions(PublishTopicActivity.this))
                    PermissionUtil.showDenieDialog(PublishTopicActivity.this, "存储空间");
                else if (imageList.size() == 9) {
                    toast("最多选择9张图片");
                } else Router.with(PublishTopicActivity.this)
                        .toChooseImageActivity(false, imageList.size(), 9)
                        .requestCode(101)
                        .start();
            }
        });
        et_content.addTextChangedListener(new LimitTextChangeListener(et_content, 10000));
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the length from Utils.getCharLen, not the raw string length,
                // against 10000.
                tv_limit.setText(String.format("%d/10000", Utils.getCharLen(et_content.getText().toString())));
                // Whitespace-only text with no images keeps publishing disabled; any image enables
                // it even with empty text.
                tv_right.setEnabled(et_content.getText().toString().trim().length() > 0 || imageList.size() > 0);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Uploads run one at a time on a background thread because putObject blocks. If any upload
     * returns null, publishing stops with no request sent; an exception dismisses the progress
     * dialog and reports failure.
     */
    private void publish() {
        showProgressDialog("正在发表...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> pics = new ArrayList<>();
                    for (String string : imageList) {
                        String pic = ossPost(BitmapUtil.compressImage(string));
                        if (pic == null) {
                            toast("发表失败");
                            return;
                        }
                        pics.add(pic);
                    }
                    post(pics);
                } catch (Exception e) {
                    e.printStackTrace();
                    dimissProgressDialog();
                    toast("发表失败");
                }
            }
        }).start();
    }

    /**
     * Sends the trimmed text and the uploaded image URLs, in imageList order, for this circle; an
     * empty list means a text-only post.
     */
    private void post(List<String> pics) {
        Api.publishCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse pBaseResponse) {
                dimissProgressDialog();
                if (pBaseResponse.isResult()) {
                    toast("发表成功");
                    setResult(RESULT_OK);
                    finish();
                } else toast(pBaseResponse.getErrmsg());
            }
        }, id, et_content.getText().toString().trim(), pics);
    }

    /**
     * The object name is built from "temp_" plus the current milliseconds, passed through
     * FileUtil.buildFileName with the user id, and given a .jpg suffix. putObject uploads
     * synchronously, and the returned URL is the CDN host followed by that same name.
     */
    private String ossPost(String filePath) throws Exception {
        filePath = BitmapUtil.compressImage(filePath);
        String name = "temp_" + System.currentTimeMillis();
        name = FileUtil.buildFileName(name, "" + getUid()) + ".jpg";
        String path = "http://oss-cn-shenzhen.aliyuncs.com";
        String article_img_bucket = "guan-article-img";
        String host = "http://cdn1.cdn.example/";
        OSSClient oss = new OSSClient(getApplicationContext(), path, OSSProviderManager.getInstance().getOSSCredentialProvider());
        PutObjectRequest put = new PutObjectRequest(article_img_bucket, name, filePath);
        oss.putObject(put);
        return host + name;
    }

    private void showExitDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否退出此次编辑？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View pView) {
                finish();
            }

            @Override
            public void onNegativeButtonClick(View pView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unsaved text or images make back ask for confirmation instead of leaving.
        if (tv_right.isEnabled()) showExitDialog();
        else super.onBackPressed();
    }

    @Override
    protected void onBack() {
        // Applies the same confirmation rule as the system back key.
        if (tv_right.isEnabled()) showExitDialog();
        else super.onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the chooser (request 101) adds images; the new paths are
        // appended after those already chosen.
        if (resultCode == RESULT_OK)
            if (requestCode == 101) {
                ArrayList<String> imgs = data.getStringArrayListExtra("images");
                imageList.addAll(imgs);
                mAdapter.notifyDataSetChanged();

                // Adding images does not trigger the text watcher, so the enabled state is
                // recomputed here.
                tv_right.setEnabled(et_content.getText().toString().trim().length() > 0 || imageList.size() > 0);
            }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_publish_circle;
    }

    /**
     * Each grid cell shows one imageList entry, with its remove button always visible.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell every time rather than reusing convertView.
            return getLayoutInflater().inflate(R.layout.item_feedback_image, null);
        }

        @Override
        public int getDataCount() {
            return imageList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            ImageView imageView = getViewById(convertView, R.id.imageView);
            ImageView removeView = getViewById(convertView, R.id.iv_remove);
            removeView.setVisibility(View.VISIBLE);
            Glide.with(PublishTopicActivity.this)
                    .load(imageList.get(position))
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(imageView);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; notifyDataSetChanged rebinds
                    // every cell, so the remaining buttons get their new positions.
                    imageList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    // Removing the last image with empty text disables publishing again.
                    tv_right.setEnabled(et_content.getText().toString().trim().length() > 0 || imageList.size() > 0);
                }
            });
        }
    }
}
