/*
 * Lets the user pick images from device storage and returns their paths to the caller. Images are
 * grouped into albums by parent folder. getImages queries the media store on a worker thread. On
 * the UI thread it then fills the static IMAGES map and calls refreshData to rebuild the static
 * ALBUM_LIST. The grid shows imagesList with a camera tile at position 0, and the album list shows
 * ALBUM_LIST. Up to maxSize minus start images can be chosen. A camera photo comes back through
 * onActivityResult. IMAGES and ALBUM_LIST are static, shared by every instance, and emptied in
 * onDestroy.
 */
package com.gz.lian.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.ui.widget.FixedItemsListView;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.PermissionUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册文件夹选择图片界面
 */

@RouterAct
public class ChooseImageActivity extends BaseActivity {

    /**
     * File URI of the pending camera shot. It is set before the capture intent is sent and read
     * back in onActivityResult.
     */
    private Uri             imageUri;

    /**
     * Maps an album name to its image paths, with "全部" holding every image. The lists in it are
     * the same objects imagesList points to, so changes through one show in the other.
     */
    public static HashMap<String, ArrayList<String>> IMAGES         = new HashMap<>();
    public static List<Album> ALBUM_LIST = new ArrayList<>();
    private List<String> imagesList = new ArrayList<>();
    /**
     * Paths picked in this session, in pick order. Their order gives the number shown on each
     * badge.
     */
    private ArrayList<String> chooseList = new ArrayList<>();

    @RouterValue(key = "ignoreGIF")
    private boolean  ignoreGIF     = false;
    /**
     * Count of images the caller already holds. It uses up part of maxSize and offsets badge
     * numbers. For example, start 3 with maxSize 9 allows 6 more picks, and the first pick is
     * numbered 4.
     */
    @RouterValue(key = "start")
    private int start          = 0;
    @RouterValue(key = "maxSize")
    private int maxSize        = 9;

    public class Album {
        public String name;
        public String firstImage;
        public int    count;
    }

    private GridView  gridView;
    private TextView  tv_ok;
    private View      ll_album;
    private FixedItemsListView listView;
    private TextView  tv_title;
    private ImageView iv_triangle;

    @Override
    protected void findViews() {
        initTitleBar("全部", true);
        gridView = getViewById(R.id.gridView);
        tv_ok = getViewById(R.id.tv_ok);
        ll_album = getViewById(R.id.ll_album);
        listView = getViewById(R.id.listView);
        tv_title = getViewById(R.id.tv_title);
        iv_triangle = getViewById(R.id.iv_triangle);

        listView.setShowItems(5);
    }

    private Adapter mAdapter;
    private AlbumAdapter mAlbumAdapter;

    @Override
    protected void bindData() {
        // Shows the running total against the limit. For example, start 3 with 2 picks reads 5 /
        // 9.
        tv_ok.setText(String.format("确定（%d / %d）", start + chooseList.size(), maxSize));

        mAdapter = new Adapter();
        gridView.setAdapter(mAdapter);

        mAlbumAdapter = new AlbumAdapter();
        listView.setAdapter(mAlbumAdapter);

        // A populated IMAGES means a load already ran, so its "全部" list is reused without querying
        // again.
        if(IMAGES == null || IMAGES.size() == 0) {
            getImages();
        }else{
            imagesList = IMAGES.get("全部");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindListener() {

        iv_triangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The triangle icon forwards to the title, so both toggle the album panel in the
                // same way.
                tv_title.performClick();
            }
        });

        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ll_album.getVisibility() == View.GONE){
                    ll_album.setVisibility(View.VISIBLE);
                    iv_triangle.setImageResource(R.drawable.xiangce_xuanze1);
                }else {
                    ll_album.setVisibility(View.GONE);
                    iv_triangle.setImageResource(R.drawable.xiangce_xuanze2);
                }
            }
        });

        findViewById(R.id.v_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_album.setVisibility(View.GONE);
                iv_triangle.setImageResource(R.drawable.xiangce_xuanze2);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Switches the grid to the tapped album's list, looked up by the album's name.
                imagesList = IMAGES.get(ALBUM_LIST.get(position).name);
                mAdapter.notifyDataSetChanged();
                ll_album.setVisibility(View.GONE);
                iv_triangle.setImageResource(R.drawable.xiangce_xuanze2);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Position 0 is always the camera tile; image positions are shifted by one.
                if(i == 0){

                    // The limit is checked before the camera opens, because onActivityResult adds
                    // the photo without checking again.
                    if(chooseList.size() >= maxSize - start){
                        toast(String.format("最多选择%d张图片", maxSize));
                        return;
                    }

                    if(!Utils.isCameraCanUse()) {
                        PermissionUtil.showDenieDialog(ChooseImageActivity.this, "拍照");
                        return;
                    }

                    // The timestamp file name gives each shot its own file in the album directory.
                    File file = new File(FileUtil.getAlbumDir(), System.currentTimeMillis()+".jpg");
                    imageUri = Uri.fromFile(file);
                    final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 101 identifies this capture in onActivityResult.
                    startActivityForResult(intent, 101);
                }else{

                    // Undo the one-slot shift from the camera tile. For example, grid position 1
                    // is imagesList index 0.
                    int index = i - 1;
                    if(chooseList.contains(imagesList.get(index))){
                        // A second tap on a chosen image deselects it. Images picked after it then
                        // move up one place and get renumbered.
                        chooseList.remove(imagesList.get(index));
                    }else{
                        // Only adding is limited; deselecting is always allowed.
                        if(chooseList.size() >= maxSize - start){
                            toast(String.format("最多选择%d张图片", maxSize));
                            return;
                        }
                        chooseList.add(imagesList.get(index));
                    }
                    mAdapter.notifyDataSetChanged();
                    tv_ok.setText(String.format("确定（%d / %d）", start + chooseList.size(), maxSize));
                }
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chooseList.size() == 0){
                    toast("请至少选择一张图片");
                    return;
                }

                Intent intent = new Intent();
                // Only the paths picked here are returned, not the start images the caller already
                // has.
                intent.putStringArrayListExtra("images", chooseList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture returns a result other than RESULT_OK, so nothing is added.
        if(resultCode == RESULT_OK && requestCode == 101){
            //通知系统重新扫描文件
            sendBroadcast(new Intent(  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            String imagePath = FileUtil.getRealPathFromURI(getApplicationContext(), imageUri);
            // The new photo is chosen automatically and placed first in the current list. Because
            // that list is shared with IMAGES, the album's list grows too.
            chooseList.add(imagePath);
            imagesList.add(0, imagePath);
            mAdapter.notifyDataSetChanged();
            tv_ok.setText(String.format("确定（%d / %d）", start + chooseList.size(), maxSize));
        }
    }

    private void getImages(){
        showProgressDialog("正在加载...");

        // Asks the system to rescan external storage before the query. KitKat and later use a
        // scan-file broadcast; older versions use a media-mounted broadcast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        } else{
            //4.4以下版本只能通过发广播的方式刷新媒体库
            Intent intentBootUp = new Intent();
            intentBootUp.setAction(Intent.ACTION_MEDIA_MOUNTED);
            intentBootUp.setData(Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
            sendBroadcast(intentBootUp);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String key = MediaStore.Images.Media.DATA;
                Uri imageUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                // Only images of at most 10 * 1024 * 1024 = 10485760 bytes are selected, newest
                // modification first. That order is kept in every album list.
                Cursor mCursor = getContentResolver().query(imageUrl,
                        null,
                        MediaStore.Images.Media.SIZE + " <=? ",
                        new String[]{String.valueOf(10 * 1024 * 1024)},
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                if (mCursor == null) {
                    dimissProgressDialog();
                    return;
                }

                // Results are built in local collections on the worker thread and handed to the UI
                // thread afterwards, so the static fields are only written there.
                final HashMap<String, ArrayList<String>> images = new HashMap<String, ArrayList<String>>();

                final ArrayList<String> array = new ArrayList<>();
                try {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(key));
                        File imgFile = new File(path);
                        // Skips paths whose file no longer exists and files under the app's own
                        // root directory.
                        if (!imgFile.exists()
                                || imgFile.getAbsolutePath().startsWith(FileUtil.getRootDir())
                                ) {
                            continue;
                        }
                        // The GIF check looks only at the path suffix, in lower or upper case.
                        if(ignoreGIF && (path.endsWith("gif") || path.endsWith("GIF"))){
                            continue;
                        }

                        // Albums are keyed by the parent folder's name alone, so folders with the
                        // same name in different places share one album.
                        String folderName = imgFile.getParentFile().getName();
                        ArrayList<String> albumList = images.get(folderName);
                        if (albumList == null) {
                            albumList = new ArrayList<String>();
                        }
                        albumList.add(path);
                        array.add(path);
                        images.put(folderName, albumList);
                    }
                } catch (Exception e) {
                    // An exception stops the scan; the images gathered so far are still published.
                    // The finally block always closes the cursor.
                    e.printStackTrace();
                } finally {
                    mCursor.close();
                }

                Album album = new Album();
                album.count = array.size();
                album.name = "全部";
                album.firstImage = array.isEmpty() ? null : array.get(0);

                // The "全部" list is put in last, so it replaces any earlier entry under that name,
                // such as one built from a folder with that name.
                images.put("全部", array);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (IMAGES != null) {
                            IMAGES.clear();
                        } else {
                            IMAGES = new HashMap<String, ArrayList<String>>();
                        }
                        IMAGES.putAll(images);
                        // ALBUM_LIST is cleared before refreshData rebuilds it, so albums are not
                        // listed twice.
                        ALBUM_LIST.clear();
                        // The grid starts on the full list, the same object stored under "全部".
                        imagesList = array;

                        refreshData();
                        dimissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one Album per IMAGES entry with its name, image count and first image. HashMap order
     * decides where the other albums go.
     */
    private void refreshData(){
        for(Map.Entry<String, ArrayList<String>> entry : IMAGES.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            Album album = new Album();
            album.count = value.size();
            album.name = key;
            // "全部" may be empty when no image is found
            album.firstImage = value.isEmpty() ? null : value.get(0);
            if(key.equals("全部")){
                // "全部" is always put at index 0, ahead of the folder albums.
                ALBUM_LIST.add(0, album);
            }else {
                ALBUM_LIST.add(album);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mAlbumAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static lists are emptied when the screen closes, so the next instance loads images
        // afresh.
        if (IMAGES != null) {
            IMAGES.clear();
        }
        ALBUM_LIST.clear();
    }


    /**
     * Grid adapter with one extra leading cell for the camera. It draws a numbered badge on chosen
     * images.
     */
    public class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_choose_image, null);
        }

        @Override
        public int getDataCount() {
            // The extra 1 is the camera tile, so an empty list still shows one cell.
            return imagesList.size() + 1;
        }

        @Override
        public void bindData(int position, View block) {

            ImageView imageView = (ImageView) block.findViewById(R.id.imageView);
            TextView tv_position = (TextView) block.findViewById(R.id.tv_position);
            if (position == 0) {
                imageView.setImageResource(R.drawable.xiangce_paiyizhang);
                tv_position.setVisibility(View.GONE);
            } else {
                position -= 1;
                tv_position.setVisibility(View.VISIBLE);
                Glide.with(ChooseImageActivity.this).load(imagesList.get(position))
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(imageView);

                if (chooseList.indexOf(imagesList.get(position)) >= 0) {
                    // The badge number is start plus the pick's 1-based position in chooseList.
                    tv_position.setText(String.valueOf(start + chooseList.indexOf(imagesList.get(position)) + 1));
                    tv_position.setBackgroundResource(R.drawable.xiangce_yixuan);
                } else {
                    tv_position.setText("");
                    tv_position.setBackgroundResource(R.drawable.xiangce_weixuan);
                }
            }
        }
    }

    /**
     * Lists albums in ALBUM_LIST order, each with its first image as cover and its name and count.
     */
    public class AlbumAdapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_album, null);
        }

        @Override
        public int getDataCount() {
            return ALBUM_LIST.size();
        }

        @Override
        public void bindData(int position, View block) {
            ImageView imageView = getViewById(block, R.id.imageView);
            TextView tv_albun_name = getViewById(block, R.id.tv_albun_name);
            Glide.with(ChooseImageActivity.this).load(ALBUM_LIST.get(position).firstImage)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(imageView);

            // For example, a folder named Camera with 12 images reads "Camera（12）".
            tv_albun_name.setText(String.format("%s（%d）", ALBUM_LIST.get(position).name, ALBUM_LIST.get(position).count));
        }
    }
}
