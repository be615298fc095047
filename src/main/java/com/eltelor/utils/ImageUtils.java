package com.eltelor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG = "ImageUtils";
    /** Longest side a picked image keeps before it is decoded or uploaded. */
    private static final int MAX_SIDE = 1280;

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Scales the bitmap so its longest side is at most 1280 px, keeping the aspect ratio. Smaller
     * bitmaps (and null) are returned as they are.
     */
    public static Bitmap scaleDownLargeBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longest = Math.max(w, h);
        if (longest <= MAX_SIDE) return bitmap;
        float ratio = (float) MAX_SIDE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache under the given file name and returns its
     * file Uri, or null when it cannot be written.
     */
    public static Uri saveBitmapAndGetUri(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) return null;
        File file = new File(context.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapAndGetUri: " + e.getMessage());
            return null;
        }
    }
}
