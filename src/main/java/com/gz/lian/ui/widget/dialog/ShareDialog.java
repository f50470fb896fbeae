/*
 * Builds a bottom-anchored share sheet whose four channel buttons each dismiss it and then send
 * the current ShareContent: WeChat and QQ through their SDKs, Weibo through a send intent aimed at
 * its app. setContent must be called before a button is tapped, since every channel reads
 * mContent. Outcomes funnel into onShareResult; a QQ share reports through mIUiListener, which the
 * host hands to the QQ SDK along with its activity result.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gz.lian.R;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bottom sheet sharing a link (title, description, url, thumbnail) or an image file to WeChat
 * friends or moments, QQ or Weibo. The result of a QQ or Weibo share goes to the hosting screen
 * when it implements RequestListener, otherwise it is shown as a toast.
 */
public class ShareDialog {

    private static final String WX_APP_ID = "WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /**
     * Pixel side of the square WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 120;

    private Context mContext;
    private Dialog mDialog;
    private ShareContent mContent;

    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // A null response counts as success with an empty message.
            onShareResult(true, response == null ? "" : response.toString());
        }

        @Override
        public void onError(UiError error) {
            onShareResult(false, error.errorMessage);
        }

        @Override
        public void onCancel() {
            // Cancel only shows a toast and is not passed to onShareResult.
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    public ShareDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.Dialog);
        // Gravity pins the sheet to the bottom; its width is set in show.
        mDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        mDialog.setContentView(view);
        view.findViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                shareToWeChat(SendMessageToWX.Req.WXSceneSession);
            }
        });
        view.findViewById(R.id.tv_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        view.findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                shareToQQ();
            }
        });
        view.findViewById(R.id.tv_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                shareToWeibo();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void setContent(ShareContent content) {
        mContent = content;
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
            // Attributes are changed after show so the sheet spans the full screen width and wraps
            // its content in height.
            WindowManager.LayoutParams ps = mDialog.getWindow().getAttributes();
            ps.width = WindowManager.LayoutParams.MATCH_PARENT;
            ps.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setAttributes(ps);
        }
    }

    /**
     * Listener to pass to Tencent.onActivityResultData, so a QQ share reports back here.
     */
    public IUiListener getIUiListener() {
        return mIUiListener;
    }

    private void shareToWeChat(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        // A missing WeChat app ends here with a failure result; otherwise the app id is registered
        // before the request is sent.
        if (!api.isWXAppInstalled()) {
            onShareResult(false, "未安装微信");
            return;
        }
        api.registerApp(WX_APP_ID);
        WXMediaMessage message;
        Bitmap thumb;
        // An image path wins over the link fields: the file itself is shared and also decoded as
        // the thumbnail source, while a link share uses title, description, url and thumbImage.
        if (mContent.imagePath != null) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(mContent.imagePath);
            message = new WXMediaMessage(imageObject);
            thumb = BitmapFactory.decodeFile(mContent.imagePath);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mContent.url;
            message = new WXMediaMessage(webpage);
            message.title = mContent.title;
            message.description = mContent.description;
            thumb = mContent.thumbImage;
        }
        if (thumb != null) {
            // WeChat refuses thumbnails over 32 KB, so a small scaled JPEG is sent.
            Bitmap small = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The square scale stretches non-square pictures; quality 85 trades size for detail.
            small.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is echoed back in WeChat's response, letting the host match it to
        // this share.
        req.transaction = mContent.transaction;
        req.message = message;
        req.scene = scene;
        // The call only hands off the request; no WeChat result comes back through onShareResult.
        api.sendReq(req);
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        // Mirrors the WeChat split: a local image path alone, or a default share of title, summary
        // and target url.
        if (mContent.imagePath != null) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mContent.imagePath);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, mContent.title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mContent.description);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mContent.url);
        }
        // The cast requires the dialog to have been built with an Activity context; results reach
        // mIUiListener.
        Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext())
                .shareToQQ((Activity) mContext, params, mIUiListener);
    }

    private void shareToWeibo() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which serves
            // as the install check.
            mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            onShareResult(false, "未安装微博");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        if (mContent.imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mContent.imagePath)));
        } else {
            intent.setType("text/plain");
            // Text shares join title, description and url with single spaces into one line.
            intent.putExtra(Intent.EXTRA_TEXT, mContent.title + " " + mContent.description + " " + mContent.url);
        }
        mContext.startActivity(intent);
        // Success is reported as soon as the Weibo screen is launched, without waiting for the
        // post.
        onShareResult(true, "");
    }

    private void onShareResult(boolean success, String message) {
        // A failure message becomes the WeiboException's message; a success toast ignores the
        // message.
        if (mContext instanceof RequestListener) {
            if (success) {
                ((RequestListener) mContext).onComplete(message);
            } else {
                ((RequestListener) mContext).onWeiboException(new WeiboException(message));
            }
        } else {
            Toast.makeText(mContext, success ? "分享成功" : message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * What to share: either a link (title, description, url, thumbImage) or, when imagePath is
     * set, that image file alone.
     */
    public static class ShareContent {
        public String title;
        public String description;
        public String url;
        public String transaction;
        public Bitmap thumbImage;
        /**
         * Any non-null path switches every channel to an image share, and the link fields go
         * unused.
         */
        public String imagePath;
    }
}
