/*
 * Shows the logged-in user's profile: nickname, avatar, real-name verification status and gender,
 * read from the locally stored User and refreshed from the server. bindData fills the views from
 * getLogindUser(), then getUserIdentifyInfo fetches identity data, copies it into that same User
 * and saves it. Gender changes also write through the shared User. For the avatar,
 * showSelectPhotoDialog starts the camera (request 101) or an image picker (request 102), and
 * onActivityResult passes the resulting file path to the avatar-cropping screen.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.IdentifyInfoResp;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;

import java.io.File;

/**
 * 个人中心
 */
@RouterAct
public class MineCenterActivity extends BaseActivity {

	private TextView tv_nickname;
	private TextView tv_realname_status;
	private ImageView iv_avatar;
	private RadioGroup rg_gender;
	private String tag;

	@Override
	protected void findViews() {
		tv_nickname = getViewById(R.id.tv_nickname);
		tv_realname_status = getViewById(R.id.tv_realname_status);
		iv_avatar = getViewById(R.id.iv_avatar);
		rg_gender = getViewById(R.id.rg_gender);
	}

	@Override
	protected void bindData() {
		initTitleBar("个人中心", true);
		tv_nickname.setText(getLogindUser().nickname);
		Glide.with(this)
				.load(getLogindUser().avatar)
				.placeholder(R.drawable.default_avatar)
				.dontAnimate()
				.into(iv_avatar);
		
		// Each of the four known realNameStatus codes maps to its label; any other value leaves
		// the label text as it was.
		switch(getLogindUser().realNameStatus) {
		case -2:
			tv_realname_status.setText("未认证");
			break;
		case -1:
			tv_realname_status.setText("未通过");
			break;
		case 0:
			tv_realname_status.setText("审核中");
			break;
		case 1:
			tv_realname_status.setText("已认证");
			break;
		}
		
		// Gender 0 checks the man button and any other value checks the women button, the same 0/1
		// mapping that modifyGender sends back.
		rg_gender.check(getLogindUser().gender == 0 ? R.id.rb_man : R.id.rb_women);
		
		// The cached status set above is shown first and is overwritten once the server reply
		// arrives.
		getUserIdentifyInfo();
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		// tv_nickname is null until findViews has run, so this guard stops onResume from binding
		// before the views exist. Later resumes rebind, so a nickname or avatar saved to the User
		// by another screen shows up on return.
		if(tv_nickname != null) {
			bindData();
		}
	}

	@Override
	protected void bindListener() {
		getViewById(R.id.ll_real_name).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(MineCenterActivity.this).toRealNameActivity().start();
			}
		});
		
		getViewById(R.id.ll_nickname).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(MineCenterActivity.this).toModifyNicknameActivity().start();
			}
		});
		
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When verifyStoragePermissions returns false, the photo menu is not shown and the
				// user has to tap the avatar again.
				if (!PermissionUtil.verifyStoragePermissions(MineCenterActivity.this)) {
					return;
				}
				
				showSelectPhotoDialog();
			}
		});
		
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_man is sent as 1.
				modifyGender(checkedId == R.id.rb_man ? 0 : 1);
			}
		});
	}
	
	/**
	 * The local User's gender is changed and saved only after the server reports success, so the
	 * stored value follows what the server accepted.
	 */
	private void modifyGender(final int gender) {
		Api.modifyGender(new ResponListener<BaseResponse>() {
			
			@Override
			public void onErrorResponse(VolleyError e) {
				connectError();
			}
			
			@Override
			public void onResponse(BaseResponse response) {
				if(response.isResult()) {
					User user = getLogindUser();
					user.gender = gender;
					user.save();
				}
			}
		}, gender);
	}

	/**
	 * 获取用户实名认证状态
	 */
	private void getUserIdentifyInfo() {
		// A successful reply with no data is shown as unverified and leaves the stored User
		// untouched. With data, state, realname and idcard_no are copied into the User and saved,
		// and the label is redrawn from the saved state. Network errors are ignored, which keeps
		// the cached label.
		Api.getIdentity(new ResponListener<Response<IdentifyInfoResp>>() {

			@Override
			public void onResponse(Response<IdentifyInfoResp> response) {

				if (response.isResult()) {
					if(response.getData() == null) {
						tv_realname_status.setText("未认证");
						return;
					}
					
					User user = getLogindUser();
					// A logged-out session yields a null user, and nothing is stored or redrawn in
					// that case.
					if (user == null) {
						return;
					}
					user.realNameStatus = response.getData().state;
					user.realName = response.getData().realname;
					user.idcardNo = response.getData().idcard_no;
					user.save();

					switch (user.realNameStatus) {
					case -2:
						tv_realname_status.setText("未认证");
						break;
					case -1:
						tv_realname_status.setText("未通过");
						break;
					case 0:
						tv_realname_status.setText("审核中");
						break;
					case 1:
						tv_realname_status.setText("已认证");
						break;
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}

	private void showSelectPhotoDialog() {
		// Menu positions are 0 for the gallery, 1 for the camera and 2 for cancel; position 2
		// matches neither branch below, so it starts nothing.
		BottomMenuDialog dialog = new BottomMenuDialog(this, new String[] { "从相册选择", "照相机", "取消" });
		dialog.show();
		dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int position, String item) {
				if (position == 1) {
					// If the camera cannot be opened, a permission-denied dialog is shown instead
					// of starting the capture.
					if (!Utils.isCameraCanUse()) {
						PermissionUtil.showDenieDialog(MineCenterActivity.this, "拍照");
						return;
					}

					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// The camera writes its photo to avatar.jpg in the image directory, and
					// onActivityResult rebuilds that same path for request 101 rather than reading
					// the returned Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getImageDir(), "avatar.jpg")));
					startActivityForResult(intent, 101);
				}

				if (position == 0) {
					Intent intent = new Intent();
					// ACTION_OPEN_DOCUMENT is only available from KITKAT onward, so older versions
					// use ACTION_GET_CONTENT.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent.setAction(Intent.ACTION_GET_CONTENT);
					} else {
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					}
					intent.setType("image/*");
					startActivityForResult(intent, 102);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The captured file goes to the cropping screen with a null domain, which makes
		// ModifyAvatarActivity update the user's own avatar.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String avatarPath = FileUtil.getImageDir() + File.separator + "avatar.jpg";
			Router.with(this).toModifyAvatarActivity(avatarPath, null).start();
		}

		if (requestCode == 102 && resultCode == RESULT_OK) {

			Uri selectedImage = data.getData();

			// The picker returns a content Uri, and FileUtil turns it into a file path because the
			// cropping screen decodes its image from a path.
			String filePath = FileUtil.getRealPathFromURI(getApplicationContext(), selectedImage);
			Router.with(this).toModifyAvatarActivity(filePath, null).start();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_mine_center;
	}
}
