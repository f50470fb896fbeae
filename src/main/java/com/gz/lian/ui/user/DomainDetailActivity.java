/*
 * Shows the details of one domain, whose name arrives through the router under the key "domain".
 * bindData shows the name at once and fetches the rest. Until that reply stores myDomain, taps on
 * renew, avatar and blockchain do nothing. Only the logged-in owner can edit the avatar: a bottom
 * menu picks camera or gallery, the chosen image goes to the avatar editor, and the editor's
 * result is loaded into the image view. onActivityResult routes every child screen by request
 * code: 101 is the camera, 102 the gallery, 103 the avatar editor and 111 renewal.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.io.File;

@RouterAct
public class DomainDetailActivity extends BaseActivity {
    private TextView tv_domain;
    private TextView tv_category;
    private TextView tv_time;
    private TextView tv_modify_avatar;
    private TextView tv_expire_time;
    private LinearLayout ll_dead_time;
    private ImageView iv_item_avatar;
    private TextView tv_blockchain;

    private MyDomain myDomain;

    @RouterValue(key = "domain")
    private String domain;

    @Override
    protected int getContentView() {
        return R.layout.activity_domain_detail;
    }

    @Override
    protected void findViews() {
        initTitleBar("域名详情", true);
        tv_domain = getViewById(R.id.tv_domain);
        tv_category = getViewById(R.id.tv_category);
        tv_time = getViewById(R.id.tv_time);
        tv_modify_avatar = getViewById(R.id.tv_modify_avatar);
        tv_expire_time = getViewById(R.id.tv_expire_time);
        iv_item_avatar = getViewById(R.id.iv_item_icon);
        ll_dead_time = getViewById(R.id.ll_dead_time);
        tv_blockchain = getViewById(R.id.tv_blockchain);
    }

    @Override
    protected void bindData() {
        tv_domain.setText(domain);
        getDomainBase();
    }

    @Override
    protected void bindListener() {
        ll_dead_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myDomain != null){
                    // Request code 111 ties the renewal result to onActivityResult, which closes
                    // this screen when renewal reports RESULT_OK.
                    Router.with(DomainDetailActivity.this).toDomainRenewActivity(myDomain.domain, true).requestCode(111).start();
                }
            }
        });

        iv_item_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myDomain stays null until getDomainBase succeeds, so taps before then, or after
                // a failed load, are dropped.
                if(myDomain == null) return;
                showSelectPhotoDialog();
            }
        });

        tv_blockchain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myDomain == null) return;
                Router.with(DomainDetailActivity.this).toBlockChainWebActivity(myDomain.blockUrl).start();
            }
        });
    }

    private void getDomainBase(){
        Api.getDomainBase(new ResponListener<Response<MyDomain>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
            }

            @Override
            public void onResponse(Response<MyDomain> myDomainResponse) {
                if(myDomainResponse.isResult()){
                    myDomain = myDomainResponse.getData();

                    tv_category.setText(Utils.domainTypeToStr(myDomainResponse.getData().type));
                    tv_time.setText(Utils.timeFormat(myDomainResponse.getData().createTime, "yyyy-MM-dd HH:mm:ss"));
                    tv_expire_time.setText(Utils.timeFormat(myDomainResponse.getData().expireTime, "yyyy-MM-dd"));

                    // Owner check: the user is logged in and the current uid equals the domain's
                    // ouid. Both the edit label and avatar tapping follow this check, so
                    // non-owners see the logo but cannot start a change.
                    tv_modify_avatar.setVisibility(isLogined() && getUid() == myDomainResponse.getData().ouid ? View.VISIBLE : View.GONE);
                    iv_item_avatar.setEnabled(isLogined() && getUid() == myDomainResponse.getData().ouid);
                    // The placeholder fills the view until the logo arrives, and dontAnimate skips
                    // the transition when the image is swapped in.
                    Glide.with(DomainDetailActivity.this)
                            .load(myDomainResponse.getData().logo)
                            .placeholder(R.drawable.default_image)
                            .dontAnimate()
                            .into(iv_item_avatar);
                }else {
                    toast(myDomainResponse.getErrmsg());
                }
            }
        }, domain);
    }

    private void showSelectPhotoDialog() {
        // Menu positions are 0 for gallery, 1 for camera and 2 for cancel. Position 2 matches
        // neither branch below, so choosing it starts nothing.
        BottomMenuDialog dialog = new BottomMenuDialog(this, new String[]{"从相册选择", "照相机", "取消"});
        dialog.show();
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String t) {
                if (position == 1) {
                    // If the camera cannot be used, a denial dialog is shown instead of a capture.
                    // The return also skips the gallery check below.
                    if (!Utils.isCameraCanUse()) {
                        //已禁止权限
                        PermissionUtil.showDenieDialog(DomainDetailActivity.this, "拍照");
                        return;
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes into the fixed file avatar.jpg in the image directory.
                        // onActivityResult rebuilds that same path for code 101, because the code
                        // reads the photo from that file and not from the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getImageDir(), "avatar.jpg")));
                        startActivityForResult(intent, 101);
                    }
                }
                if (position == 0) {
                    Intent intent = new Intent();
                    // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices fall back to
                    // ACTION_GET_CONTENT.
                    if (Build.VERSION.SDK_INT < 19) {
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

    /**
     * Each branch is a separate check on both the request code and RESULT_OK, so a cancelled child
     * screen leaves this screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String path = FileUtil.getImageDir() + File.separator + "avatar.jpg";
            Router.with(this).toModifyAvatarActivity(path, domain).requestCode(103).start();
        }

        if (requestCode == 102 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The gallery returns a content Uri. It is turned into a file path because the avatar
            // editor, as in the camera branch, is opened with a path.
            String path = FileUtil.getRealPathFromURI(getApplicationContext(), uri);
            Router.with(this).toModifyAvatarActivity(path, domain).requestCode(103).start();
        }

        if (requestCode == 103 && resultCode == RESULT_OK) {
            // The editor hands back the new avatar under the extra "avatar". Loading it here
            // updates the image without fetching the domain again.
            final String avatar = data.getStringExtra("avatar");
            Glide.with(this)
                    .load(avatar)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_item_avatar);
        }

        if(requestCode == 111 && resultCode == RESULT_OK){
            finish();
        }
    }
}
