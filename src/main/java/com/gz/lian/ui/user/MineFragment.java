/*
 * Drives the user-center tab: it shows the logged-in user's nickname and avatar or a logged-out
 * placeholder, and routes each menu row to its screen. Most rows check isLogined() first and open
 * the login screen with LoginActivity.TAB_MINE when no one is logged in. Settings, feedback, about
 * and share open without that check. bindData runs again on resume and on login changes, so the
 * header follows the current session. Sharing builds a ShareDialog from the stored "web_download"
 * ShareOption and keeps it in mShareDialog, so onActivityResult can forward QQ share results to
 * its listener.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.router.Router;
import com.tencent.tauth.Tencent;

/**
 * 用户中心
 */
public class MineFragment extends BaseFragment {

	private ImageView iv_avatar;
	private TextView tv_nickname;
	private TextView tv_go_login;
	private ShareDialog mShareDialog;

	@Override
	protected void findViews() {
		initTitleBar("个人中心", true);
		iv_avatar = getViewById(R.id.iv_avatar);
		tv_nickname = getViewById(R.id.tv_nickname);
		tv_go_login = getViewById(R.id.tv_go_login);
	}

	@Override
	protected void bindData() {
		// When logged out, the nickname text and avatar are set explicitly, because the views may
		// still hold the previous user's data after a logout triggers this rebind.
		if (isLogined()) {
			tv_nickname.setText(getLogindUser().nickname);
			Glide.with(getActivity()).load(getLogindUser().avatar).placeholder(R.drawable.default_avatar).dontAnimate().into(iv_avatar);
			tv_go_login.setVisibility(View.GONE);
		} else {
			tv_nickname.setText("未登录");
			iv_avatar.setImageResource(R.drawable.default_avatar);
			tv_go_login.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// tv_nickname is null until findViews has run, so the first resume before the views exist
		// skips binding.
		if (tv_nickname != null) {
			bindData();
		}
	}

	@Override
	protected void bindListener() {
		// Rows that need an account open LoginActivity with TAB_MINE instead of their target
		// screen when isLogined() is false.
		getViewById(R.id.ll_mine_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toMineCenterActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.ll_cart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toCartActivity(0).start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.ll_my_domains).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toMyDomainsActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		// Settings opens whether or not a user is logged in.
		getViewById(R.id.ll_setup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Router.with(getActivity()).toSetupActivity().start();
			}
		});

		getViewById(R.id.ll_mytrade).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toMyTradeListActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.tv_follow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toMyFollowListActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.ll_wallet).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toWalletActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toViewsHistoryActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.ll_feedback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Router.with(getActivity()).toFeedBackActivity().start();
			}
		});

		getViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toMessageCenterActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.ll_about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Router.with(getActivity()).toAboutActivity().start();
			}
		});

		getViewById(R.id.ll_my_circle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined()) {
					Router.with(getActivity()).toMyCircleActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

		getViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs no login; it depends only on the stored share option.
				showShareDialog();
			}
		});
		
		getViewById(R.id.ll_my_cards).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogined()) {
					// 优惠卡页面			
					Router.with(getActivity()).toCouponListActivity().start();
				} else {
					Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
				}
			}
		});

	}

	@Override
	protected void onLoginChange(boolean login) {
		// The login flag is not used, because bindData reads isLogined() itself.
		bindData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only once a share dialog exists. The Tencent instance is created
		// first, and the result is then passed with the current dialog's IUiListener.
		if(mShareDialog != null) {
			Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
			Tencent.onActivityResultData(requestCode, resultCode, data, mShareDialog.getIUiListener());
		}
	}
	
	  private void showShareDialog() {
		  // With no stored option under "web_download" there is nothing to share, so no dialog is
		  // shown.
		  ShareOption option = ShareOptionImpl.getOption("web_download");
		  if(option == null) {
			  return ;
		  }
		  
	        String title = option.title;
	        String description = option.content;
	        ShareDialog.ShareContent content = new ShareDialog.ShareContent();
	        content.title = title;
	        content.description = description;
	        content.url = "http://" + option.url;
	        content.transaction = "share_app";
	        content.thumbImage = BitmapUtil.decodeResource(getResources(), R.drawable.about_logo);

	        // Each tap creates a new dialog and replaces the field, so onActivityResult always
	        // uses the listener of the most recent dialog.
	        mShareDialog = new ShareDialog(getActivity());
	        mShareDialog.setContent(content);
	        mShareDialog.show();
	    }

	@Override
	protected int getContentView() {
		return R.layout.fragment_mine;
	}
}
