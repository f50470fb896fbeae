/*
 * Checks the two storage permissions and, when either is missing, asks for both at once. A
 * separate dialog lets a user who has denied a permission open the app's system settings page and
 * switch it on there by hand.
 */
package com.gz.lian.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permission helpers.
 */
public class PermissionUtil {

    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult
     * receives it back and can tell this request apart by it.
     */
    private static final int REQUEST_STORAGE = 1;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when storage may be used; otherwise asks for it and returns false.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        for (String permission : PERMISSIONS_STORAGE) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested even when only one permission is missing, and the
                // loop stops at the first missing one. A false return means the answer arrives
                // later in the activity's permission callback.
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user the permission for `what` is off and offers the app's settings page.
     */
    public static void showDenieDialog(final Activity activity, String what) {
        new AlertDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("没有" + what + "权限，请在设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
