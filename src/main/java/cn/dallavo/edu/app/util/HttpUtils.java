/*
 * Downloads one image over HttpURLConnection with 10-second connect and read timeouts. It decodes
 * the stream directly, at full size.
 */
package cn.dallavo.edu.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Blocking download and decode of an image; null on any failure.
     */
    public static Bitmap getNetworkBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream itself returns null for bytes that are not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs whether reading succeeded or threw, so the connection is always released.
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("HttpUtils", "download failed: " + url, e);
            return null;
        }
    }
}
