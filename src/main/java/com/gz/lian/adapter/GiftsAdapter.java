/*
 * Shows gifts in a list, each row with its logo loaded by Glide and a countdown to its end time.
 * setGifts replaces the data, getContentView inflates a new item layout on every call, and
 * bindData fills in the logo and the time text.
 */
package com.gz.lian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gz.lian.R;
import com.gz.lian.mode.Gift;
import com.gz.lian.ui.widget.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class GiftsAdapter extends CommonAdapter {
    private Context mContext;
    private List<Gift> mList = new ArrayList<>();
    public GiftsAdapter(Context context){
        super();
        mContext = context;
    }

    public void setGifts(List<Gift> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_gift, null);
    }

    @Override
    public int getDataCount() {
        return mList.size();
    }

    public List<Gift> getGifts(){
        return mList;
    }

    @Override
    public void bindData(int position, View convertView) {

        ImageView ivLibao = (ImageView)convertView.findViewById(R.id.iv_libao);
        StrokeTextView tvTime = (StrokeTextView)convertView.findViewById(R.id.tv_time);

        // Logos whose URL ends in "gif" or "GIF" load as animated GIFs. Other casings, such as
        // "Gif", go through the normal image load.
        if(mList.get(position).logo.endsWith("gif") || mList.get(position).logo.endsWith("GIF")){
            Glide.with(mContext).load(mList.get(position).logo).asGif().into(ivLibao);
        }else{
            Glide.with(mContext).load(mList.get(position).logo).into(ivLibao);
        }

        // end_time is in seconds, since convertTime compares it with the current milliseconds
        // divided by 1000. Zero or a negative value means no limit.
        if(mList.get(position).end_time > 0){
            tvTime.setText(convertTime(mList.get(position).end_time));
        }else{
            tvTime.setText("不限");
        }
    }

    /**
     * With a gap of 90000 the result is "剩余1天", and with 7200 it is "剩余2小时". Under an hour it
     * shows minutes and seconds without padding, so 125 gives "剩余 2:5". A past time gives
     * "已过期".
     */
    private String convertTime(long time){
        long currentTime = System.currentTimeMillis()/1000;
        long gapTime = time - currentTime;
        if(gapTime < 0)
            return "已过期";
        if(gapTime >= 86400)
            return String.format("剩余%d天", gapTime/86400);
        else if(gapTime >= 3600)
            return String.format("剩余%d小时", gapTime/3600);

        return String.format("剩余 %d:%d", gapTime/60, gapTime%60);
    }
}
