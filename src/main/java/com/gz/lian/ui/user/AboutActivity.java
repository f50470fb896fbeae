/*
 * Shows an about screen with the app version and a phone number that opens the dialer when tapped.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class AboutActivity extends BaseActivity {
    private TextView tv_version;
    private TextView tv_phone;

    @Override
    protected void findViews() {
        initTitleBar("关于链网", true);
        tv_version = getViewById(R.id.tv_version);
        tv_phone = getViewById(R.id.tv_phone);
    }

    @Override
    protected void bindData() {
        // The version name is read from the application at runtime and shown with a "V" prefix.
        tv_version.setText("V" + Utils.getVersionName(getApplication()));
    }

    @Override
    protected void bindListener() {
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the number shown in tv_phone, so the user
                // still places the call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }
}
