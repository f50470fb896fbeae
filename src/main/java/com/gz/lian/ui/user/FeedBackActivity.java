/*
 * Collects a feedback report with a required description (counted against 200), a required
 * contact, a category from a radio group, and up to three images picked from the device. Picked
 * images come back through onActivityResult into imageList, which the grid adapter shows with a
 * trailing add cell. Submitting runs on a worker thread that compresses and uploads each image in
 * turn, then sends the text, the category and the resulting image URLs through Api.feedback. Both
 * back routes ask for confirmation before leaving.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class FeedBackActivity extends BaseActivity {

    private GridView gridView;
    private EditText et_phone;
    private RadioGroup radioGroup;
    private EditText et_content;
    private TextView tv_limit;
    private TextView tv_post;
    private Adapter mAdapter;

    /**
     * Local file paths of picked images, in pick order. The upload order, and so the order of URLs
     * sent to the server, follows this list.
     */
    private List<String> imageList = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar("意见反馈",true);
        gridView = getViewById(R.id.gridView);
        et_phone = getViewById(R.id.et_phone);
        radioGroup = getViewById(R.id.radioGroup);
        et_content = getViewById(R.id.et_content);
        tv_limit = getViewById(R.id.tv_limit);
        tv_post = getViewById(R.id.tv_post);


    }

    @Override
    protected void bindData() {

        mAdapter = new Adapter();
        gridView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {

        // Two watchers sit on the description: this one is given the 200 limit, and the next one
        // redraws the counter after each edit.
        et_content.addTextChangedListener(new LimitTextChangeListener(et_content, 200));

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count comes from Utils.getCharLen rather than String.length, so the shown
                // number follows that helper's way of counting; a count of 37 shows as 37/200.
                tv_limit.setText(String.format("%d/200", Utils.getCharLen(et_content.getText().toString())));
            }
        });

        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks trim first, so whitespace-only input counts as empty. The
                // description is checked before the contact, so with both empty only the
                // description message shows. Images are optional.
                if (et_content.getText().toString().trim().length()==0){
                    toast("请输入反馈描述再提交");
                    return;
                }else if (et_phone.getText().toString().trim().length()==0){
                    toast("请输入联系方式");
                    return;
                }
                post();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 is the request code the grid's add cell starts the picker with. Other codes and
        // cancelled picks are ignored, so nothing is added.
        if (requestCode == 102 && resultCode == RESULT_OK){
            final Uri uri = data.getData();
            // The picker returns a content URI, which is turned into a file path because the
            // compress step works from a path.
            String imagePath = FileUtil.getRealPathFromURI(getApplicationContext(),uri);
            imageList.add(imagePath);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void post(){
        showProgressDialog("正在提交...");
        // Compression and the storage upload in ossPost are blocking calls, so the whole chain
        // runs off the main thread, and the progress dialog stays up until postData's callback or
        // the catch below closes it.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> urlList = new ArrayList<String>();
                    // Images upload one after another. The first exception skips every later image
                    // and the feedback request itself, so nothing partial is sent.
                    for (String path:imageList){
                        String authPath = BitmapUtil.compressImage(path);
                        urlList.add(ossPost(authPath));
                    }
                    postData(urlList);
                } catch (Exception e) {
                    e.printStackTrace();
                    dimissProgressDialog();
                    toast("提交失败");
                }
            }
        });
        thread.start();
    }

    private void postData(List<String> imageList){
        // The category is 1 or 2 for the two known radio buttons, and stays 0 when the checked id
        // matches neither, including when nothing is checked and the id is -1.
        int type = 0;

        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.rb_gongneng:
                type = 1;
                break;

            case R.id.rb_tiyan:
                type =2;
                break;
        }
        // After the listener come the category, the raw description, the uploaded image URLs and
        // the raw contact. Only the emptiness checks trim, so the sent text keeps its surrounding
        // whitespace.
        Api.feedback(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                // A refusal from the server keeps the screen open with the server's message, so
                // the user can submit again.
                if (response.isResult()){
                    toast("提交成功");
                    FeedBackActivity.this.finish();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },type,et_content.getText().toString(),imageList,et_phone.getText().toString());
    }

    /**
     * Uploads one compressed image and returns the URL it will be served from, built from the same
     * object key. Any upload failure is thrown on to post.
     */
    private String ossPost(String authPath) throws Exception {

        String fileName = "temp_";

        // The key joins the temp_ prefix with the user id through FileUtil.buildFileName and
        // always ends in .jpg.
        final String objectKey = FileUtil.buildFileName(fileName, String.valueOf(getUid()))+".jpg";
        // 构造上传请求。
        String endpoint = "http://oss-cn-shenzhen.aliyuncs.com";
        String bucket = "guan-article-img";

        OSSClient oss = new OSSClient(getApplicationContext(),endpoint, OSSProviderManager.getInstance().getOSSCredentialProvider());
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, authPath);
        oss.putObject(put);

        return "http://cdn4.media.example/"+objectKey;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }

    /**
     * position is the cell index captured at bind time, which equals the imageList index for image
     * cells. Removing it shifts later images down, and the refresh rebinds them with their new
     * positions.
     */
    private void showDeleteDialog(final int position){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否确认删除?");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                imageList.remove(position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Shown from both back routes even when nothing has been typed. Only the positive button
     * leaves, and unsent input is then discarded.
     */
    private void showExistDialog(){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("您反馈的内容还未提交，确定离开吗？");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");

        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                FeedBackActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showExistDialog();
    }

    @Override
    protected void onBack() {
        showExistDialog();
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_feedback_image,null);
        }

        @Override
        public int getDataCount() {
            // one extra "add" slot, at most three cells
            if (imageList.size()==0){
                return 1;
            }else if (imageList.size()>=3){
                // With no images the grid shows only the add cell. With 1 or 2 images it shows
                // size+1 cells, so 2 images give 3 cells, the third being the add cell. From 3
                // images on it stays at 3, so the add cell disappears.
                return 3;
            }else {
                return imageList.size()+1;
            }
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView imageView = getViewById(view,R.id.imageView);
            final ImageView removeView = getViewById(view,R.id.iv_remove);

            // Positions at or past the image count are the add cell. Loading an empty string
            // leaves Glide showing the add-image placeholder, and the remove button is hidden.
            if (position >= imageList.size()){
                Glide.with(FeedBackActivity.this)
                        .load("")
                        .placeholder(R.drawable.yijianfankui_tianjiatupian)
                        .dontAnimate()
                        .into(imageView);

                removeView.setVisibility(View.GONE);
            }else {
                removeView.setVisibility(View.VISIBLE);
                Glide.with(FeedBackActivity.this)
                        .load(imageList.get(position))
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= imageList.size()){
                        Intent intent = new Intent();
                        // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices use
                        // ACTION_GET_CONTENT instead. Either way the pick is limited to images,
                        // and tapping an image cell does nothing.
                        if (Build.VERSION.SDK_INT<19){
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        }
                        else {
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        intent.setType("image/*");
                        startActivityForResult(intent,102);
                    }
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
        }
    }
}
