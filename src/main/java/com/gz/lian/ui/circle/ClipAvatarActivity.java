/*
 * Lets the user move and scale an image read from the router-supplied path, then saves the clipped
 * bitmap as a JPEG in the cache directory. Finish returns the saved path under the "path" extra
 * with RESULT_OK. When saving yields no path, the screen stays open and sets no result.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.ui.widget.ClipImageView;
import com.gz.lian.utils.BitmapUtil;
import com.gz.lian.utils.FileUtil;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

import java.io.File;

@RouterAct
public class ClipAvatarActivity extends BaseActivity {

    @RouterValue(key = "avatar")
    private String avatarPath;

    private ClipImageView mClipImageView;

    @Override
    public int getContentView() {
        return R.layout.activity_modify_avatar;
    }


    @Override
    public void findViews() {
        initTitleBar("移动和缩放",true);
        mClipImageView = (ClipImageView) findViewById(R.id.clip_image_view);
    }

    @Override
    public void bindData() {
        mClipImageView.setImageBitmap(BitmapUtil.decodeBitmapFromFile(avatarPath));
    }

    @Override
    public void bindListener() {
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is built from the "avatar_" prefix and the logged-in user's id, with
                // ".jpg" appended.
                String fileName = FileUtil.buildFileName("avatar_", getUid()+"")+".jpg";
                String path = BitmapUtil.saveBitmap(mClipImageView.clip() ,FileUtil.getCacheDir()+ File.separator+fileName);
                if(path == null) return;
                Intent data = new Intent();
                data.putExtra("path",path);
                setResult(RESULT_OK ,data);
                finish();
            }
        });
    }
}
