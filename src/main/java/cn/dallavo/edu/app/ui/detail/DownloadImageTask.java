/*
 * Downloads one bitmap off the main thread and hands it to a callback on the main thread.
 * doInBackground fetches the first URL argument with HttpUtils.getNetworkBitmap into the bitmap
 * field. onPostExecute then passes that field to the ImageCallback. The Boolean result is always
 * true and carries no status.
 */
package cn.dallavo.edu.app.ui.detail;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.dallavo.edu.app.util.HttpUtils;

/**
 * Download image task
 */
public class DownloadImageTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    private Bitmap bitmap;
    private ImageCallback imageCallback;

    public DownloadImageTask(ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first argument is used; any further URLs are ignored.
        bitmap = HttpUtils.getNetworkBitmap(params[0]);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        imageCallback.onDownloadedImage(bitmap);
    } // end onPostExecute

    /**
     * @description 下载完图片后的回调接口
     */
    public interface ImageCallback {
        void onDownloadedImage(Bitmap bitmap);
    } // end ImageCallback

}
