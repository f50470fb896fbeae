/*
 * Shows a swipeable, full-screen gallery of the image URLs passed in through the router, starting
 * at checkedPosition, with a row of dot radio buttons that follows the current page. bindData
 * builds one dot per image first, then inflates one page per URL. GIFs load into a plain
 * ImageView, and other images load as bitmaps into a zoomable SubsamplingScaleImageView. Tapping a
 * page closes the screen. Long-pressing opens a menu whose first entry downloads the full image,
 * writes it to the album directory and asks the system to index the new file.
 */
package com.gz.lian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerAdapter;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.lian.ui.widget.subscaleview.ImageSource;
import com.gz.lian.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.DownloadFileResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RouterAct
public class ImagePreViewActivity extends BaseActivity {

    /**
     * Router-injected image URLs. When this is null or empty, bindData returns before any adapter
     * is set, so the pager shows no pages.
     */
    @RouterValue(key = "images")
    private ArrayList<String> images;
    /**
     * Index of the page shown first. It is used both as a pager item and as a dot id, so it has to
     * be below images.size().
     */
    @RouterValue(key = "checkedPosition")
    private int checkedPosition = 0;
    private ViewPager viewPager;
    private RadioGroup rg_dot;

    @Override
    public int getContentView() {
        // Window features must be requested before a content view is set, so the no-title and
        // full-screen flags are applied here, ahead of returning the layout id.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_imagepreview;
    }

    @Override
    public void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rg_dot = getViewById(R.id.rg_dot);
    }

    @Override
    public void bindListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dot ids equal page indexes (see initDot), so the page position selects the
                // matching dot directly.
                rg_dot.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void bindData() {
        // Dots are built first so that the rg_dot.check call at the end finds a button whose id
        // matches checkedPosition.
        initDot();
        List<View> list = new ArrayList<>();
        if (images == null || images.size() == 0) {
            return;
        } else {
            for (final String url : images) {
                View view = getLayoutInflater().inflate(R.layout.item_image_preview, null);
                final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.imageView);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                // Only URLs ending in lowercase or uppercase "gif" take the Glide ImageView path;
                // a mixed-case ending such as "Gif" goes to the bitmap path instead.
                if (url.endsWith("gif") || url.endsWith("GIF")) {
                    iv_image.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    Glide.with(this).load(url).placeholder(R.drawable.default_image).dontAnimate().into(iv_image);
                } else {
                    loadImage(url, imageView);
                }
                list.add(view);
                // Both views get the same long-press and tap handlers, so the behaviour holds
                // whichever one is visible. Returning true consumes the long press, so it is not
                // also delivered as a tap that would finish the screen.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSaveDialog(url);
                        return true;
                    }
                });
                iv_image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSaveDialog(url);
                        return true;
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        // Pages are added in URL order, so page i shows images.get(i) and its dot has id i.
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.setCurrentItem(checkedPosition);
        // The dot is checked directly because selecting the page that is already current, such as
        // index 0 on a fresh pager, does not raise onPageSelected.
        rg_dot.check(checkedPosition);
    }

    /**
     * Adds one dot per image and uses the index as the view id. An empty list or a single image
     * hides the whole group.
     */
    private void initDot() {
        if (images == null) {
            return;
        }
        if (images.size() <= 1) {
            rg_dot.setVisibility(View.GONE);
        }
        for (int i = 0; i < images.size(); i++) {
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.item_banner_dot, null);
            rb.setId(i);
            rg_dot.addView(rb);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rb.getLayoutParams();
            // The params are read only after addView, because the group assigns
            // RadioGroup.LayoutParams when the button is added. The 5 dp margin is converted to
            // pixels for the current density.
            params.leftMargin = Utils.dp2px(getApplicationContext(), 5.0F);
            rb.setLayoutParams(params);
        }
    }

    /**
     * The zoomable view takes an ImageSource rather than a drawable, so Glide delivers a Bitmap to
     * a SimpleTarget that hands it over. The request URL has a resize query appended, while saving
     * uses the plain URL.
     */
    public void loadImage(final String url, final SubsamplingScaleImageView imageView) {
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImage(ImageSource.bitmap(resource));
            }
        };
        Glide.with(this).load(url + "?x-oss-process=image/resize,w_500").asBitmap().placeholder(R.drawable.default_image).into(target);
    }

    private void showSaveDialog(final String url) {
        // Only position 0 triggers a save; the other entry does nothing here.
        final BottomMenuDialog dialog = new BottomMenuDialog(this, new String[]{"保存图片", "取消"});
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String itemString) {
                if (pos == 0) {
                    saveImageToLocal(url);
                }
            }
        });
        dialog.show();
    }

    /**
     * Downloads the plain URL and names the file from the current time in milliseconds plus the
     * suffix Utils.getImageUrlSuffix takes from the response URL. For example, time 123456 with
     * suffix ".png" gives "<album dir>/123456.png". A download error and a failed write each show
     * their own toast.
     */
    private void saveImageToLocal(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Api.DownLoadFile(new ResponListener<DownloadFileResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toast("图片下载失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(DownloadFileResponse response) {
                        String filePath = FileUtil.getAlbumDir() + File.separator +
                                System.currentTimeMillis() + Utils.getImageUrlSuffix(response.getUrl());
                        if (FileUtil.saveDataToSdCard(filePath, response.getData())) {
                            toast("图片已保存到相册", Toast.LENGTH_SHORT);
                            // From API 19 the new file is announced with a media-scanner broadcast
                            // for its file URI. Older versions get a media-mounted broadcast
                            // carrying the same URI.
                            if (Build.VERSION.SDK_INT >= 19) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.parse("file://" + filePath));
                                sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
                                intent.setData(Uri.parse("file://" + filePath));
                                sendBroadcast(intent);
                            }
                        } else {
                            toast("图片保存失败", Toast.LENGTH_SHORT);
                        }
                    }
                }, url);
            }
        });
    }
}
