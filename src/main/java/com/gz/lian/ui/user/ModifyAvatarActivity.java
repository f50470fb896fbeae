/*
 * Lets the user move and scale a picture, crops it, uploads the crop to OSS object storage and
 * then registers the resulting CDN URL with the server. The image path and an optional domain
 * arrive as router values. With no domain, the user's own avatar changes and is saved into the
 * local User. Otherwise the domain avatar changes and the URL goes back to the caller in the
 * result Intent. The finish button starts the chain: crop and cache the file, call ossPost, then
 * call uploadAvatar or uploadDomainAvatar, with one progress dialog covering every step.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.OSSProviderManager;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.ClipImageView;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.io.File;

/**
 * 修改头像/域名头像
 */
@RouterAct
public class ModifyAvatarActivity extends BaseActivity {

	/**
	 * Path of the picture to crop; MineCenterActivity passes the camera file or the picker's
	 * resolved path here.
	 */
	@RouterValue(key = "avatar")
	private String avatarPath;
	
	/**
	 * A null domain selects the user's own avatar in ossPost's success branch.
	 */
	@RouterValue(key = "domain")
	private String domain;
	
	private ClipImageView mClipImageView;

	@Override
	public void findViews() {
		initTitleBar("移动和缩放", true);
		mClipImageView = (ClipImageView) findViewById(R.id.clip_image_view);
	}

	@Override
	public void bindData() {
		mClipImageView.setImageBitmap(BitmapUtil.decodeBitmapFromFile(avatarPath));
	}

	@Override
	public void bindListener() {
		this.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The name is built from "avatar_" and the uid and ends in ".jpg". One name serves
				// as the cached file name, the OSS object key and the tail of the final URL.
				String ossFileName = FileUtil.buildFileName("avatar_", getUid() + "");
				ossFileName = ossFileName + ".jpg";

				String updateFilePath = BitmapUtil.saveBitmap(mClipImageView.clip(), FileUtil.getCacheDir() + File.separator + ossFileName);
				// A null path means the crop could not be saved. Nothing is uploaded then, and no
				// progress dialog has been shown yet.
				if (updateFilePath == null) {
					return;
				}

				ossPost(updateFilePath, ossFileName);
			}
		});
	}

	/**
	 * Only a server success stores the URL in the local User, which MineCenterActivity and
	 * MineFragment read when they resume. On any failure the screen stays open.
	 */
	private void uploadAvatar(final String url) {
		Api.modifyAvatar(new ResponListener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();

				if (response.isResult()) {
					toast("上传成功");

					User user = getLogindUser();
					user.avatar = url;
					user.save();

					setResult(RESULT_OK);

					finish();
				} else {
					toast(response.getErrmsg());
				}
			}

			@Override
			public void onErrorResponse(VolleyError e) {
				dimissProgressDialog();
				connectError();
			}
		}, url);
	}

	/**
	 * Unlike uploadAvatar, this leaves the local User untouched and returns the new URL to the
	 * caller as the "avatar" extra.
	 */
	private void uploadDomainAvatar(String domain, final String url) {
		Api.modifyDomainAvatar(new ResponListener<BaseResponse>() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();

				if(response.isResult()) {
					toast("上传成功");
					
					Intent intent = new Intent();
					intent.putExtra("avatar", url);
					setResult(RESULT_OK, intent);

					finish();
				} else {
					toast(response.getErrmsg());
				}
			}
		}, domain, url);
	}

	private void ossPost(final String updateFilePath, final String ossFileName) {
		// The dialog stays up through both the OSS upload and the server call. Each failure and
		// response path dismisses it.
		showProgressDialog("正在上传...");

		OSS oss = new OSSClient(getApplicationContext(), "http://oss-cn-shenzhen.aliyuncs.com", OSSProviderManager.getInstance().getOSSCredentialProvider());
		PutObjectRequest put = new PutObjectRequest("guan-user-img", ossFileName, updateFilePath);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
			}
		});  

		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The public URL is a fixed CDN base followed by the same object name used as the
				// OSS key.
				String url = "http://cdn4.avatars.example/" + ossFileName;
				if(domain != null) {
					uploadDomainAvatar(domain, url);
				} else {
					uploadAvatar(url);
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				dimissProgressDialog();
				toast("头像上传失败");
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_modify_avatar;
	}
}
