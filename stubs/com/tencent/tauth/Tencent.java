// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (SDK not served).
// Without the QQ app installed a share reports a UiError. With it, the share is handed to QQ as
// a plain ACTION_SEND, and coming back from QQ (onActivityResultData) counts as shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

import java.io.File;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static Tencent sInstance;

    private final Context mContext;

    private Tencent(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * appId is ignored here, while the real SDK uses it to identify the app to QQ.
     */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null) {
            sInstance = new Tencent(context);
        }
        return sInstance;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "未安装手机QQ", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL))));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE));
            intent.putExtra(Intent.EXTRA_TEXT, params.getString(QQShare.SHARE_TO_QQ_TITLE) + "\n"
                    + params.getString(QQShare.SHARE_TO_QQ_SUMMARY) + "\n"
                    + params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        }
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /**
     * resultCode and data are not read, so a share cancelled in QQ also calls onComplete(null),
     * where the real SDK can call onCancel or onError.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        listener.onComplete(null);
        return true;
    }
}
