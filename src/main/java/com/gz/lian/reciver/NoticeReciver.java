/*
 * Opens the message center when the broadcast arrives. If MainActivity.IS_ALIVE is set it goes
 * straight to MessageCenterActivity; otherwise it starts SplashActivity with extra "action" =
 * "message".
 */
package com.gz.lian.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.SplashActivity;
import com.gz.lian.ui.user.MessageCenterActivity;

public class NoticeReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent wantIntent = new Intent();
        if (MainActivity.IS_ALIVE) {
            wantIntent.setClass(context, MessageCenterActivity.class);
        } else {
            wantIntent.setClass(context, SplashActivity.class);
            wantIntent.putExtra("action", "message");
        }
        // Needed because the receiver's Context is not an Activity, and starting an activity from
        // such a context requires a new task.
        wantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wantIntent);
    }
}
