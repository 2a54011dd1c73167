/*
 * Static helpers for a Context and for bitmaps: the app's label, and scaling or rotating a bitmap
 * through a Matrix. Both bitmap helpers recycle their input when they return a new bitmap, so
 * callers must use only the returned one.
 */
package com.xmcboss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AppUtils {

    /**
     * The application's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        }
        int oWidth = bitmap.getWidth();
        int oHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap pBitmap = Bitmap.createBitmap(bitmap, 0, 0, oWidth, oHeight, matrix, false);
        // createBitmap may hand back the source itself, as with a ratio of 1; recycling it then
        // would free the result too.
        if (pBitmap.equals(bitmap)) {
            return pBitmap;
        }
        bitmap.recycle();
        return pBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        if (bitmap == null) {
            return null;
        }
        int oWidth = bitmap.getWidth();
        int oHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        // The result is sized to the rotated bounds, so 90 degrees turns a 100x50 bitmap into
        // 50x100.
        Bitmap pBitmap = Bitmap.createBitmap(bitmap, 0, 0, oWidth, oHeight, matrix, false);
        if (pBitmap.equals(bitmap)) {
            return pBitmap;
        }
        bitmap.recycle();
        return pBitmap;
    }
}
