/*
 * Collects a ban appeal (name, card number, phone, email and a text of up to 400 characters) along
 * with up to three images picked from the device, then submits it. The post button is enabled only
 * while all five text fields are non-blank, and the email format is checked when it is clicked. On
 * submit, a background thread compresses each image, uploads it to object storage and collects the
 * resulting URLs in pick order. Those URLs and the form fields then go to Api.appeal. The image
 * grid shows the picked images and, while fewer than three are picked, a trailing add cell that
 * launches the picker. The picker's result returns through onActivityResult.
 */
package com.gz.lian.ui.circle;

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

@RouterAct()
public class AppealActivity extends BaseActivity {
    private GridView gridView;
    private EditText et_content;
    private TextView tv_limit;
    private TextView tv_post;
    private EditText et_name;
    private EditText et_cardnum;
    private EditText et_phone;
    private EditText et_email;

    /**
     * Local file paths of the picked images, in pick order; both the grid adapter and the upload
     * loop read it, so picList ends up in the same order.
     */
    private List<String> imageList=new ArrayList<>();
    /**
     * Filled by the router from the "id" extra and sent as the first form argument of Api.appeal.
     */
    @RouterValue(key = "id")
    private String id;
    @Override
    protected int getContentView() {
        return R.layout.activity_appeal;
    }

    @Override
    protected void findViews() {
        initTitleBar("申诉解除封禁",true);
        gridView=getViewById(R.id.gridView);
        et_content=getViewById(R.id.et_content);
        tv_limit=getViewById(R.id.tv_limit);
        tv_post=getViewById(R.id.tv_post);
        et_name=getViewById(R.id.et_name);
        et_cardnum=getViewById(R.id.et_cardnum);
        et_phone=getViewById(R.id.et_phone);
        et_email=getViewById(R.id.et_email);
    }

    /**
     * Created in bindData; onActivityResult and the delete dialog call notifyDataSetChanged on it,
     * so it must exist before either can run.
     */
    private Adapter mAdapter;
    @Override
    protected void bindData() {
        mAdapter=new Adapter();
        gridView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {
        // The shared watcher re-evaluates the post button after every edit to any of the five
        // fields.
        et_name.addTextChangedListener(watcher);
        et_cardnum.addTextChangedListener(watcher);
        et_phone.addTextChangedListener(watcher);
        et_email.addTextChangedListener(watcher);
        et_content.addTextChangedListener(watcher);
        // Caps the text at 400; the counter below reports against the same limit, so both numbers
        // must change together.
        et_content.addTextChangedListener(new LimitTextChangeListener(et_content,400));
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts with Utils.getCharLen rather than String.length, so the shown count
                // follows that helper's measure, for example "12/400".
                tv_limit.setText(String.format("%d/400",Utils.getCharLen(et_content.getText().toString())));
            }
        });
        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email format is validated here; the other fields need only be
                // non-blank, which checkPostStatus already enforces through the button state.
                if (!Utils.isEmail(et_email.getText().toString())){
                    toast("请填写正确的邮箱地址");
                }else {
                    post();
                }
            }
        });
    }

    private TextWatcher watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPostStatus();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 matches the request code used by the add cell; other results, or a cancelled pick,
        // are ignored. The content Uri is resolved to a file path before being stored, because the
        // path is what later gets compressed and uploaded.
        if (requestCode==102&&resultCode==RESULT_OK){
            Uri uri=data.getData();
            String path= FileUtil.getRealPathFromURI(getApplicationContext(),uri);
            imageList.add(path);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Trimming means a field containing only spaces counts as empty and keeps the button disabled.
     */
    private void checkPostStatus(){
        tv_post.setEnabled(et_cardnum.getText().toString().trim().length()>0
        &&et_name.getText().toString().trim().length()>0
        &&et_email.getText().toString().trim().length()>0
        &&et_phone.getText().toString().trim().length()>0
        &&et_content.getText().toString().trim().length()>0);
    }

    /**
     * Any exception from compression or upload aborts the whole submission, so nothing is sent
     * unless every image was uploaded. In that case the progress dialog is dismissed and a failure
     * toast is shown.
     */
    private void post(){
        showProgressDialog("正在提交...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    List<String> picList=new ArrayList<>();
                    // Images are processed one at a time, so entry i of picList is the URL of
                    // imageList entry i; with no images, postData receives an empty list.
                    for (String temp:imageList){
                        temp= BitmapUtil.compressImage(temp);
                        String news=ossPost(temp);
                        picList.add(news);
                    }
                    postData(picList);
                }catch (Exception e){
                    e.printStackTrace();
                    dimissProgressDialog();
                    toast("提交失败");
                }
            }
        }).start();
    }

    /**
     * The form text is read when the request is built. A successful result opens
     * AppealSuccessActivity and closes this screen; a failed result shows the server's errmsg; a
     * network error shows the generic failure text.
     */
    private void postData(List<String> picList){
        Api.appeal(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                toast("提交失败");
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if (response.isResult()){
                    Router.with(AppealActivity.this).toAppealSuccessActivity().start();
                    finish();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id,et_name.getText().toString(),et_cardnum.getText().toString(),et_phone.getText().toString(),et_email.getText().toString(),
                et_content.getText().toString(),picList);
    }

    /**
     * The object key is built by FileUtil.buildFileName from the "temp_" prefix and the user id,
     * plus ".jpg". The returned URL is a fixed host prefix plus that same key, so the uploaded key
     * and the returned address always match. A new client is created on every call, and upload
     * errors propagate to post's catch.
     */
    private String ossPost(String local) throws Exception{
        String savePath="temp_";
        String fileName= FileUtil.buildFileName(savePath,String.valueOf(getUid()))+".jpg";
        OSSClient client = new OSSClient(getApplicationContext(),"http://oss-cn-shenzhen.aliyuncs.com",
                OSSProviderManager.getInstance().getOSSCredentialProvider());
        PutObjectRequest request=new PutObjectRequest("example-article-img",fileName,local);
        client.putObject(request);
        return "http://cdn4.sample.example/"+fileName;
    }

    private class Adapter extends CommonAdapter{
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_feedback_image,null);
        }

        @Override
        public int getDataCount() {
            // Worked cases: with 0 images it returns 1 (add cell only), with 2 it returns 3 (two
            // images plus the add cell), and with 3 it returns 3 (no add cell), so at most three
            // images can be picked.
            if (imageList.size()==0){
                return 1;
            }else if (imageList.size()>=3){
                return 3;
            }else {
                return imageList.size()+1;
            }
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView imageView=getViewById(view,R.id.imageView);
            ImageView iv_remove=getViewById(view,R.id.iv_remove);
            // Any position at or past the list size is the add cell: it loads an empty source so
            // only the add placeholder shows, and its remove icon is hidden.
            if (position>=imageList.size()){
                Glide.with(AppealActivity.this).load("").placeholder(R.drawable.yijianfankui_tianjiatupian)
                        .dontAnimate().into(imageView);
                iv_remove.setVisibility(View.GONE);
            }else{
                iv_remove.setVisibility(View.VISIBLE);
                Glide.with(AppealActivity.this).load(imageList.get(position))
                        .placeholder(R.drawable.default_image).dontAnimate().into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the add cell opens the picker; tapping an existing image does nothing.
                    if (position>=imageList.size()){
                        Intent intent=new Intent();
                        // ACTION_OPEN_DOCUMENT exists from API 19, so older devices fall back to
                        // ACTION_GET_CONTENT.
                        if (Build.VERSION.SDK_INT<19){
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        }else {
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        intent.setType("image/*");
                        startActivityForResult(intent,102);
                    }
                }
            });
            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remove icon is visible only on image cells, so the position passed here
                    // always indexes imageList.
                    showDeleteDialog(position);
                }
            });
        }
    }

    /**
     * On confirmation the image is removed by position and the grid is refreshed, so the add cell
     * reappears once fewer than three remain. Cancelling leaves the list unchanged.
     */
    private void showDeleteDialog(final int position){
        CommonMessageDialog dialog=new CommonMessageDialog(this);
        dialog.setMessage("是否确认删除?");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                imageList.remove(position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
        dialog.show();
    }
}
