package cn.dallavo.edu.app.ui.publishshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local image at about the given size, to keep the picker's memory small.
 */
class Thumbnails {

    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
