/*
 * A Glide bitmap transformation that sizes a crop with the output's aspect ratio to fit inside the
 * source bitmap; when the aspect-scaled side would exceed the bitmap, the other side is shrunk
 * instead.
 */
package com.calvenia.uikit.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public class CornerTransform implements Transformation<Bitmap> {
    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        int realWidth, realHeight;
        Bitmap bitmap = (Bitmap) resource.get();
        if(outWidth > outHeight) {
            realWidth = bitmap.getWidth();
            float rate = (float) outHeight / outWidth;
            realHeight = (int) (bitmap.getWidth() * rate);

            // Example: a 100x50 bitmap with a 200x120 output gives rate 0.6 and height 60, which
            // is over 50, so height becomes 50 and width (int)(50/0.6) = 83.
            if(realHeight > bitmap.getHeight()) {
                realHeight = bitmap.getHeight();
                realWidth = (int) (bitmap.getHeight() / rate);
            }

        } else if(outWidth < outHeight) {

            realHeight = bitmap.getHeight();
            float rate = (float) outWidth / outHeight;
            realWidth = (int) (bitmap.getHeight() * rate);
            if(realWidth > bitmap.getWidth()) {
                realWidth = bitmap.getWidth();
                realHeight = (int) (bitmap.getWidth() / rate);
            }
        } else {
            // A square output uses the bitmap height for both sides.
            realWidth = realHeight = bitmap.getHeight();
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        throw null;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
