/*
 * Renders text as a QR code bitmap. ZXing's QRCodeWriter builds a module matrix at the requested
 * pixel size, each matrix cell becomes one opaque black or white ARGB pixel, and an optional logo
 * is then scaled into a centred square over the code.
 */
package com.renvirel.android.open.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class EncodeUtils {

    /**
     * A black-on-white QR code of the content, width x height pixels, with the logo (when given)
     * drawn logoSize pixels square in its centre. Null when it can't be encoded.
     */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo, int logoSize) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Without this hint ZXing uses ISO-8859-1, which cannot carry text such as Chinese.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The index is row-major: with width 200, the cell at x 3, y 2 lands at 2*200+3 =
                // 403.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            // A null source rectangle scales the whole logo into the destination. With width 300
            // and logoSize 60, left is 120 and the logo covers 120 to 180.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
