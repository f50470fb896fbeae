package com.gz.lian.ui.widget.subscaleview;

import android.graphics.Bitmap;

/**
 * What a SubsamplingScaleImageView shows: here always an already decoded bitmap.
 */
public final class ImageSource {

    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
