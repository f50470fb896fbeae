/*
 * Feeds image URLs to a list-style view, and clicking an image opens the preview at that image.
 * Exactly four images are spread over six cells, with cells 2 and 5 left invisible; every other
 * count gets one cell per image.
 */
package com.gz.lian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gz.lian.R;
import com.gz.router.Router;

import java.util.ArrayList;

public class CircleImageAdapter extends CommonAdapter {
    private ArrayList<String> images;
    private Context mContext;

    public CircleImageAdapter(Context context, ArrayList<String> images) {
        mContext = context;
        this.images = images;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(
                R.layout.item_circle_homepage_image, null);
    }

    @Override
    public int getDataCount() {
        return images.size() == 4 ? 6 : images.size();
    }

    @Override
    public void bindData(int position, View view) {
        ImageView imageView = getViewById(view, R.id.imageView);

        //处理4张的情况
        if (images.size() == 4) {
            // Cell-to-image mapping for four images: cells 0 and 1 show images 0 and 1, and cells
            // 3 and 4 show images 2 and 3.
            if (position == 2 || position == 5) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                if (position > 2) {
                    position -= 1;
                }
                imageView.setVisibility(View.VISIBLE);
                // The resize query is appended only for this thumbnail; the preview still receives
                // the unchanged URLs.
                Glide.with(mContext)
                        .load(images.get(position)+ "?x-oss-process=image/resize,w_300")
                        .placeholder(R.drawable.default_image)
                        .dontAnimate()
                        .into(imageView);
            }
        }

        //常规处理
        else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(images.get(position)+ "?x-oss-process=image/resize,w_300")
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(imageView);

        }
        // index is the image index after the shift above, so cell 4 opens the preview at image 3.
        final int index = position;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with((Activity) mContext)
                        .toImagePreViewActivity(images,index)
                        .start();
            }
        });
    }
}
