/*
 * Loads the user's invite code with its remaining and total invite counts once, when the screen
 * binds its data. A copy button puts a promotional message that includes the code on the
 * clipboard. The title-bar share icon renders the ll_share panel into a PNG in the cache directory
 * and opens a share dialog with that file.
 */
package com.gz.lian.ui.wabao;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.InviteCode;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.ShareDialog;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 邀请码
 */
@RouterAct
public class MyInviteCodeActivity extends BaseActivity {

    private TextView tv_code, tv_left_count, tv_total;
    private LinearLayout ll_share;
    private ImageView iv_right;

    @Override
    public void findViews() {
        initTitleBar("邀请码", true);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_left_count = (TextView) findViewById(R.id.tv_left_count);
        tv_total = (TextView) findViewById(R.id.tv_total);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // The title bar's right-hand image is turned into the share button by swapping in the
        // share icon and making it visible.
        iv_right.setImageResource(R.drawable.iv_share);
        iv_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindData() {
        getCode();
    }

    @Override
    public void bindListener() {
        findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code text stays empty until a successful response fills it, so copying
                // before then, or after a failed load, does nothing.
                if (tv_code.getText().toString().length() == 0) return;
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", String.format("Hi，我是小链，期待您加入到链网APP，在这里可以免费获取链钻兑换惊喜礼品哦！邀请码：%s，我的邀请次数有限，赶快加入哦~http://app.example/download", tv_code.getText()));
                cm.setPrimaryClip(mClipData);
                toast("复制成功");
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the panel at its current laid-out size and content, so the image
                // contains whatever code and counts are on screen.
                Bitmap bitmap = Bitmap.createBitmap(ll_share.getWidth(), ll_share.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                ll_share.draw(canvas);

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                //第二个参数是图片质量，可以压缩图片大小
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                // The file name is fixed, so each share overwrites the previous image in the cache
                // directory.
                String path = FileUtil.getCacheDir() + File.separator + "share_temp.png";
                BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);

                ShareDialog dialog = new ShareDialog(MyInviteCodeActivity.this);
                ShareDialog.ShareContent shareContent = new ShareDialog.ShareContent();
                // Only the image path is set on the share content; the dialog receives no text or
                // link.
                shareContent.imagePath = path;

                dialog.setContent(shareContent);
                dialog.show();
            }
        });
    }

    private void getCode() {
        // A network error goes to connectError; a failed result shows the server message and
        // leaves the fields empty.
        Api.getTreasureInviteCode(new ResponListener<Response<InviteCode>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<InviteCode> response) {
                if (response.isResult()) {
                    tv_code.setText(response.getData().code);
                    // The remaining and total counts are inserted into fixed phrases, for example
                    // a remaining count of 3 reads "剩余邀请次数3次".
                    tv_left_count.setText("剩余邀请次数" + response.getData().left + "次");
                    tv_total.setText("您的邀请码总次数" + response.getData().total + "次");

                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_my_invite_code;
    }
}
