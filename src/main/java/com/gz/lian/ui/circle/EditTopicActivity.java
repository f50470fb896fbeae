/*
 * Edits an existing topic's text and images and submits the result. The router supplies the circle
 * name, topic id, current text and current image list. That list mixes already-hosted URLs with
 * local paths added from the image picker, and it is shown in a grid where each image can be
 * removed. On publish, a worker thread compresses and uploads only the local entries to OSS, keeps
 * the rest as they are, and sends the text with the final URL list. While the publish button is
 * enabled, leaving asks for confirmation.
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
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class EditTopicActivity extends BaseActivity {
    @RouterValue(key = "circleName")
    private String circleName;
    /**
     * Starts with the topic's existing images from the router; entries beginning with "http" are
     * treated as already uploaded, and anything else as a local file.
     */
    @RouterValue(key = "images")
    private List<String> imageList = new ArrayList<>();
    @RouterValue(key = "content")
    private String content;
    /**
     * Identifier of the topic being edited; passed unchanged to the edit request.
     */
    @RouterValue(key = "topicID")
    private long id;
    private EditText et_content;
    private GridView gridView;
    private TextView tv_limit, tv_right;
    private Adapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_publish_circle;
    }

    @Override
    protected void findViews() {
        initTitleBar(circleName, true);
        et_content = getViewById(R.id.et_content);
        gridView = getViewById(R.id.gridView);
        tv_limit = getViewById(R.id.tv_limit);
        tv_right = getViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setTextColor(getResources().getColor(R.color.color_text_blue));
        tv_right.setText("发表");
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        gridView.setAdapter(mAdapter);
        if (content != null) {
            et_content.setText(content);
            et_content.setSelection(content.length());
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nine images is the cap; the picker receives the current count and the cap so it
                // can limit how many more may be chosen.
                if (imageList.size() == 9) {
                    toast("最多选择9张图片");
                } else {
                    Router.with(EditTopicActivity.this).toChooseImageActivity(false, imageList.size(), 9).requestCode(101).start();
                }
            }
        });
        // Limits the content to 10000, the same limit the counter below displays.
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
                tv_limit.setText(String.format("%d/10000", Utils.getCharLen(et_content.getText().toString())));
                // The button tracks whether there is anything to publish: either non-blank text or
                // at least one image.
                tv_right.setEnabled(et_content.getText().toString().trim().length() > 0 || imageList.size() > 0);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing still requires text, even when images alone enabled the button.
                if (et_content.getText().toString().trim().length() == 0) {
                    toast("请先输入主题内容");
                } else {
                    publish();
                }
            }
        });
    }

    private void publish() {
        showProgressDialog("正在发表...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the final list in the same order as imageList; e.g. [hosted URL,
                    // local a.jpg] becomes [hosted URL, uploaded URL of a.jpg].
                    List<String> list = new ArrayList<>();
                    for (String path : imageList) {
                        if (path.startsWith("http")) {
                            list.add(path);
                        } else {
                            String url = ossPost(path);
                            // A null URL stops the publish without posting anything.
                            if (url == null) {
                                toast("发表失败");
                                return;
                            } else {
                                list.add(url);
                            }
                        }
                    }
                    post(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    dimissProgressDialog();
                    toast("发表失败");
                }
            }
        }).start();
    }

    private void post(List<String> imgs) {
        Api.editTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                // On success, RESULT_OK goes back to the caller and the editor closes.
                if (response.isResult()) {
                    toast("编辑成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, et_content.getText().toString().trim(), imgs);
    }

    // Compresses and uploads the image to OSS, returns its CDN URL
    private String ossPost(String imagePath) throws Exception {
        // Uploads the compressed copy produced by BitmapUtil rather than the original file.
        String compressPath = BitmapUtil.compressImage(imagePath);
        String id = System.currentTimeMillis() + "";
        String name = FileUtil.buildFileName("temp_" + id, String.valueOf(getUid())) + ".jpg";
        OSSClient ossClient = new OSSClient(getApplicationContext(), "http://oss-cn-shenzhen.aliyuncs.com", OSSProviderManager.getInstance().getOSSCredentialProvider());
        ossClient.putObject(new PutObjectRequest("guan-article-img", name, compressPath));
        return "http://cdn1.circle-cdn.example/" + name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("images");
            // Picked images are appended after the existing ones; the enabled state is recomputed
            // here because adding images does not fire the text watcher.
            imageList.addAll(list);
            mAdapter.notifyDataSetChanged();
            tv_right.setEnabled(et_content.getText().toString().trim().length() > 0 || imageList.size() > 0);
        }
    }

    /**
     * Grid adapter that reads imageList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item view on every call and ignores convertView.
            return getLayoutInflater().inflate(R.layout.item_feedback_image, null);
        }

        @Override
        public int getDataCount() {
            return imageList.size();
        }

        @Override
        public void bindData(final int dataIndex, View contentView) {
            ImageView iv = getViewById(contentView, R.id.imageView);
            ImageView iv_remove = getViewById(contentView, R.id.iv_remove);
            iv_remove.setVisibility(View.VISIBLE);
            Glide.with(EditTopicActivity.this).load(imageList.get(dataIndex)).placeholder(R.drawable.default_image).dontAnimate().into(iv);
            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image at the position captured at bind time, then redraws the
                    // grid so the remaining items rebind with their new positions.
                    imageList.remove(dataIndex);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showExitDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否退出此次编辑？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View button) {
                finish();
            }

            @Override
            public void onNegativeButtonClick(View button) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An enabled publish button is taken to mean unsaved content, so back asks for
        // confirmation instead of leaving.
        if (tv_right.isEnabled()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBack() {
        // Applies the same check to the title bar's back action.
        if (tv_right.isEnabled()) {
            showExitDialog();
        } else {
            super.onBack();
        }
    }
}
