/*
 * Shows the settings screen for one circle, loaded from the server by the circle id the router
 * injects. getCircleInfo fetches a CircleSetupResp, and setData stores it in mResp and fills the
 * views, picking owner or member controls from detail.is_owner. Every click handler returns early
 * until mResp is set. Child screens report back through onActivityResult, which either closes this
 * screen after the manager screen returns OK, or reloads the data and passes the result to the QQ
 * share callback. A broadcast receiver, registered in bindListener and released in onDestroy,
 * handles being kicked from a circle or leaving one, and Weibo share results arrive through the
 * RequestListener callbacks.
 */
package com.gz.lian.ui.circle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;
import com.gz.lian.db.impl.ShareOptionImpl;
import com.gz.lian.mode.ShareOption;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CircleSetupResp;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.Response;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.Tencent;

@RouterAct
public class CircleSetupActivity extends BaseActivity implements RequestListener {

    /**
     * Router-injected circle id. It is sent with every API call here and compared against the id
     * carried by kick broadcasts.
     */
    @RouterValue(key = "circleID")
    private String id;

    private TextView tv_owner_name;
    private TextView tv_circle_name;
    private TextView tv_domain;
    private ImageView iv_logo;
    private View ll_member_info;
    private ImageView iv_member_avatar;
    private TextView tv_member_name;
    private TextView tv_join_time;
    private TextView tv_member_cardname;
    private View ll_manger;
    private View ll_circle_desc;
    private TextView tv_circle_name_1;
    private TextView tv_user_count;
    private TextView tv_btn;
    private View ll_setup_menu;
    /**
     * Built only in showShareDialog and kept so that onActivityResult can hand its IUiListener to
     * the QQ SDK. It stays null until the user has shared once.
     */
    private ShareDialog mShareDialog;

    private BroadcastReceiver mReceiver;

    /**
     * Last successful server response. It is null until the first load succeeds, and the click
     * guards test exactly that. Each successful reload replaces it.
     */
    private CircleSetupResp mResp;

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_setup;
    }

    @Override
    protected void findViews() {
        initTitleBar("圈子详情", true);
        tv_owner_name = getViewById(R.id.tv_owner_name);
        tv_circle_name = getViewById(R.id.tv_circle_name);
        tv_domain = getViewById(R.id.tv_domain);
        iv_logo = getViewById(R.id.iv_logo);
        ll_member_info = getViewById(R.id.ll_member_info);
        iv_member_avatar = getViewById(R.id.iv_member_avatar);
        tv_member_name = getViewById(R.id.tv_member_name);
        tv_join_time = getViewById(R.id.tv_join_time);
        tv_member_cardname = getViewById(R.id.tv_member_cardname);
        tv_circle_name_1 = getViewById(R.id.tv_circle_name_1);
        tv_user_count = getViewById(R.id.tv_user_count);
        ll_manger = getViewById(R.id.ll_manger);
        ll_circle_desc = getViewById(R.id.ll_circle_desc);
        tv_btn = getViewById(R.id.tv_btn);
        ll_setup_menu = getViewById(R.id.ll_setup_menu);
    }

    @Override
    protected void bindData() {
        // Loads circle data as soon as the screen binds. The setup menu is made visible only once
        // setData runs.
        getCircleInfo();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mResp == null) return;
                // The role passed on is member_info.role when the user has a member record, and 2
                // when the response carries no member info. Charge type and apply permission come
                // from detail.
                Router.with(CircleSetupActivity.this)
                        .toCircleMembersActivity(id,mResp.member_info==null?2:mResp.member_info.role,mResp.detail.charge_type,mResp.detail.apply_permission)
                        .start();
            }
        });

        ll_circle_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mResp == null) return;
                Router.with(CircleSetupActivity.this)
                        .toCircleDescActivity(mResp.detail)
                        .start();
            }
        });

        findViewById(R.id.ll_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mResp == null) return;
                showCardDailog();
            }
        });

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mResp == null) return;
                showShareDialog();
            }
        });

        findViewById(R.id.ll_manger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mResp == null) return;
                // Request code 102 links this launch to onActivityResult, where an OK result also
                // closes this screen.
                Router.with(CircleSetupActivity.this)
                        .toCircleManagerActivity(id)
                        .requestCode(102)
                        .start();
            }
        });

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A kicked_circle broadcast opens the kicked screen only when its id extra matches
                // this screen's circle, so kicks from other circles are ignored.
                if(action.equals("kicked_circle")) {
                    String id = intent.getStringExtra("id");
                    String circleName = intent.getStringExtra("circle_name");
                    // The local id shadows the field, so the field is reached through
                    // CircleSetupActivity.this to compare against this screen's circle.
                    if(CircleSetupActivity.this.id.equals(id)) {
                        Router.with(CircleSetupActivity.this).toKickedCircleActivity(circleName).start();
                    }
                }

                if(action.equals("exit_circle")) {
                    // exit_circle reads no extra and closes this screen whatever circle it
                    // concerns.
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("kicked_circle");
        filter.addAction("exit_circle");
        // This is registered here and released in onDestroy, and the two must stay paired.
        // unregisterReceiver throws if the receiver was never registered.
        // Not exported where Android allows it, so only this app's broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in bindListener before the base class tears down.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the manager screen (102) is passed up and this screen finishes. Any other
        // result, including a cancelled manager screen or a share return, reloads the circle data
        // so edits made in child screens show up.
        if(requestCode == 102 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }else {
            getCircleInfo();

            // The QQ SDK delivers share results through onActivityResultData. Results are
            // forwarded only after a share dialog exists, using that dialog's listener.
            if(mShareDialog != null) {
                Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                Tencent.onActivityResultData(requestCode, resultCode, data , mShareDialog.getIUiListener());
            }
        }
    }

    private void setData(final CircleSetupResp resp) {
        // Stored before any view is touched, so the click handlers and dialogs read the same data
        // the views show.
        mResp = resp;

        ll_setup_menu.setVisibility(View.VISIBLE);

        tv_owner_name.setText("圈主: "+resp.detail.cardname);
        // This first gets the owner's card name and is overwritten further down with
        // member_info.cardname when a member record exists.
        tv_member_cardname.setText(resp.detail.cardname);
        tv_circle_name.setText(resp.detail.name);
        tv_circle_name_1.setText(resp.detail.name);
        tv_domain.setText(resp.detail.domain);
        tv_user_count.setText(resp.detail.user_count+"个成员");

        Glide.with(this)
                .load(resp.detail.logo)
                .placeholder(R.drawable.default_image)
                .dontAnimate()
                .into(iv_logo);

        // is_owner 1 shows the manager entry and hides the description entry, 0 does the reverse,
        // and any other value hides both.
        ll_manger.setVisibility(resp.detail.is_owner == 1? View.VISIBLE : View.GONE);
        ll_circle_desc.setVisibility(resp.detail.is_owner == 0 ? View.VISIBLE : View.GONE);

        // With no member record, the whole member block is hidden and its fields keep their
        // previous text.
        ll_member_info.setVisibility(resp.member_info == null ? View.GONE : View.VISIBLE);
        if(resp.member_info != null) {
            Glide.with(this)
                    .load(resp.member_info.avatar)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_member_avatar);
            tv_member_name.setText("成员："+resp.member_info.cardname);
            tv_join_time.setText(Utils.dateFormat(resp.member_info.create_time));
            tv_member_cardname.setText(resp.member_info.cardname);
        }

        /***********************成员权限**********************************/

        if(mResp.detail.member_permission == 1 && resp.detail.is_owner == 0) {
            // The members entry is disabled and its arrow hidden when member_permission is 1 and
            // the viewer is not the owner. Every other combination sets it back to enabled, which
            // matters because setData runs again on each reload.
            findViewById(R.id.ll_members).setEnabled(false);
            findViewById(R.id.iv_arrow_member).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_members).setEnabled(true);
            findViewById(R.id.iv_arrow_member).setVisibility(View.VISIBLE);
        }

        /***********************退圈，出售**********************************/

        tv_btn.setVisibility(View.VISIBLE);

        // For the owner, the button's label follows is_sale and a click goes to saleListener. For
        // everyone else, the button leaves the circle through quitListener.
        if(resp.detail.is_owner == 1) {
            if(resp.detail.is_sale == 1) {
                tv_btn.setText("出售中");
            }else {
                tv_btn.setText("转让圈子及域名");
            }
            tv_btn.setOnClickListener(saleListener);
        }else {
            tv_btn.setText("退出圈子");
            tv_btn.setOnClickListener(quitListener);
        }

    }

    /**
     * Asks for confirmation first; only the positive button calls quite.
     */
    private View.OnClickListener quitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showQuitDialog();
        }
    };

    private View.OnClickListener saleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the circle is on sale, sale_type 0 opens the fixed-price detail for sale_id
            // and any other value opens the auction detail. When it is not on sale, the
            // sale-listing screen opens instead.
            if(mResp.detail.is_sale == 1) {
                if(mResp.detail.sale_type == 0) {//定价
                    Router.with(CircleSetupActivity.this).toFixedPriceDetailActivity(mResp.detail.sale_id).start();
                }else {
                    Router.with(CircleSetupActivity.this).toAuctionDetailActivity(mResp.detail.sale_id).start();
                }
            }else {
                Router.with(CircleSetupActivity.this).toSaleDomainActivity().start();
            }
        }
    };

    private void showShareDialog() {
        // The share text template comes from the share option stored under this key. If no option
        // is stored, nothing is shown.
        final ShareOption option = ShareOptionImpl.getOption("lian_app_zone");
        if(option == null) return;
        // The thumbnail is made from the logo URL on a background thread. The dialog itself is
        // built afterwards on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = option.title;
                String content = option.content;

                /*******************圈子名称**************************************/

                String titleCircle = title.replace("%圈子名称%",mResp.detail.name);

                /*******************用户名片**************************************/

                String titleMember;
                // Replaces the user-card placeholder with the member's card name, or with
                // detail.cardname when there is no member record. For example, with circle name
                // "A" and member card "B", a title "%圈子名称% by %用户名片%" becomes "A by B".
                if(mResp.member_info == null) {
                    titleMember = titleCircle.replace("%用户名片%",mResp.detail.cardname);
                }else {
                    titleMember = titleCircle.replace("%用户名片%",mResp.member_info.cardname);
                }

                /*******************圈主名片**************************************/

                String titleOwner = titleMember.replace("%圈主名片%",mResp.detail.cardname);

                /*******************圈子名称**************************************/

                String contentCircle = content.replace("%圈子名称%",mResp.detail.name);

                /*******************用户名片**************************************/

                String contentMember;
                // Applies the same three substitutions to the description, in the same order as
                // for the title.
                if(mResp.member_info == null) {
                    contentMember = contentCircle.replace("%用户名片%",mResp.detail.cardname);
                }else {
                    contentMember = contentCircle.replace("%用户名片%",mResp.member_info.cardname);
                }

                /*******************圈主名片**************************************/

                String contentOwner = contentMember.replace("%圈主名片%",mResp.detail.cardname);

                final ShareDialog.ShareContent shareContent = new ShareDialog.ShareContent();
                shareContent.title = titleOwner;
                shareContent.description = contentOwner;
                shareContent.url = mResp.detail.url;
                shareContent.transaction = "share_app";
                // Appends an image-resize query asking for width 200 to the logo URL, so the
                // thumbnail is built from a small image.
                shareContent.thumbImage = BitmapUtil.bitmapFromURL(mResp.detail.logo+"?x-oss-process=image/resize,w_200");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the thumbnail was loading. In that
                        // case no dialog is built or shown.
                        if (isFinishing()) {
                            return;
                        }
                        // Kept in the field so that a later onActivityResult can route the QQ
                        // result to this dialog's listener.
                        mShareDialog = new ShareDialog(CircleSetupActivity.this);
                        mShareDialog.setContent(shareContent);
                        mShareDialog.show();
                    }
                });
            }
        }).start();
    }

    private void showQuitDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("退出后将收不到圈内精彩内容");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                quite();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
        dialog.show();
    }

    /**
     * Shows a progress dialog and dismisses it on both the error and response paths. On success it
     * sets RESULT_OK so the caller learns the user left, then finishes. On a server failure it
     * shows the server's message and stays open.
     */
    private void quite() {
        showProgressDialog("正在退出...");
        Api.quiteCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if(response.isResult()) {
                    toast("退出成功");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id);
    }

    /**
     * Called from bindData and after each child result other than a manager OK. On success it
     * replaces mResp through setData; otherwise it shows the server message or a connection error.
     * It also dismisses any open progress dialog on both paths.
     */
    private void getCircleInfo() {
        Api.getCircleSetup(new ResponListener<Response<CircleSetupResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<CircleSetupResp> response) {
                dimissProgressDialog();
                if(response.isResult()) {
                    setData(response.getData());
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id);
    }

    private void showCardDailog() {
        // Repeats the caller's guard, since the dialog reads mResp for its pre-filled text.
        if(mResp == null) return;
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_modify_circle_card ,null);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        // Limits the card-name input through LimitTextChangeListener with a limit of 20.
        et_name.addTextChangedListener(new LimitTextChangeListener(et_name,20));

        dialog.setContentView(view);
        dialog.show();

        String cardname;
        // The pre-filled name is the member's card name when a member record exists, and
        // detail.cardname otherwise.
        if(mResp.member_info == null) {
            cardname = mResp.detail.cardname;
        }else {
            cardname = mResp.member_info.cardname;
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that trims to empty is rejected with a toast and the dialog stays open.
                // Otherwise the dialog closes and the trimmed name is sent.
                if(et_name.getText().toString().trim().length() == 0) {
                    toast("请先输入名片");
                    return;
                }
                dialog.dismiss();
                editCardName(et_name.getText().toString().trim());
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // OK is enabled only while the trimmed text is non-empty. The watcher is added before
        // setText below, so the pre-filled text sets the starting state, and an empty card name
        // leaves OK disabled.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_ok.setEnabled(et_name.getText().toString().trim().length() > 0);
            }
        });

        et_name.setText(cardname);
        // Puts the cursor at the end of the pre-filled name.
        et_name.setSelection(cardname.length());
    }

    /**
     * On success it updates the shown card name in place without reloading, and also updates the
     * owner label when is_owner is 1. A failure shows the server message. No progress dialog is
     * used here.
     */
    private void editCardName(final String name) {
        Api.editCardName(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if(response.isResult()) {
                    tv_member_cardname.setText(name);
                    if(mResp.detail.is_owner == 1) {
                        tv_owner_name.setText("圈主: "+name);
                    }
                }else {
                    toast(response.getErrmsg());
                }
            }
        },id,name);
    }

    @Override
    public void onComplete(String s) {
        toast("分享成功");
        ((LApplication)getApplication()).shareTotal++;
    }

    @Override
    public void onWeiboException(WeiboException e) {
        toast("分享失败");
    }
}
