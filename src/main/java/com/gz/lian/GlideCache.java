/*
 * Configures Glide when it starts: decoded images prefer ARGB_8888, downloaded images go to a disk
 * LRU cache in the app's cache directory, and decoded images stay in a memory LRU cache whose size
 * scales with the memory the system gives each app. No extra components are registered.
 */
package com.gz.lian;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.gz.lian.utils.FileUtil;

public class GlideCache implements GlideModule{
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置图片解析器的格式
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        //设置硬盘缓存 200M
        builder.setDiskCache(new DiskLruCacheFactory(FileUtil.getCacheDir(), 200000000));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //设置内存缓存 ActivityManager 这个目的是为了获取每个应用程序被分配到的内存
        int memoryClass = am.getMemoryClass();
        // 这里设置它的八分之一
        int memoryCatchSize = 1024 * 1024 * memoryClass / 8;
        builder.setMemoryCache(new LruResourceCache(memoryCatchSize));
    }

    /**
     * Left empty, so Glide keeps its default loaders and decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
