/*
 * Scans the device's JPEG and PNG images on a background thread, groups their paths by parent
 * folder name, and shows one grid cell per folder. When the scan ends, a main-thread Handler
 * reverses each folder's list so the newest image comes first, builds sorted folder beans and sets
 * the adapter. Tapping a folder opens ImageSelectActivity with that folder's paths. A callback
 * registered in onCreate receives the picked images, forwards them to the static callback set
 * through setImagesCallback, and closes this screen too.
 */
package cn.dallavo.edu.app.ui.publishshare;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dallavo.edu.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBucketActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ImageBucketActivity";
    private GridView gridView;
    /**
     * Message code the scan thread sends once grouping is done, or at once when the query returns
     * no cursor.
     */
    private static final int SCAN_OK = 1;
    //imagePath自动排到了最上面，所以这里选择部分图片的地址选择反转
    private Map<String, List<String>> mImageBucketMap = new HashMap<>();

    /**
     * After the scan it holds the same list objects as mImageBucketMap, because the reversal
     * happens in place; onItemClick reads folder paths from here.
     */
    private Map<String, List<String>> mReverseMap = new HashMap<>();

    private ProgressDialog mProgressDialog;
    private ImageBucketAdapter mImageBucketAdapter;
    private List<ImageBucketBean> imageBucketList;

    public interface ImagesCallback {
        void onPicked(List<ImageItem> list);
    }
    private static ImagesCallback imagesCallback;
    private List<ImageItem> selectedImages;

    /**
     * Created on the main thread, so SCAN_OK from the scan thread is handled there, where
     * dismissing the dialog and setting the GridView adapter are allowed.
     */
    private Handler mHandler = new Handler() {//handler机制
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK://显示相册
                    mProgressDialog.dismiss();

                    // Reversal must come before setupImageBucketList, because the cover image is
                    // taken from index 0 of each list.
                    mReverseMap = reverseImageList(mImageBucketMap);
                    imageBucketList = setupImageBucketList(mReverseMap);

                    mImageBucketAdapter = new ImageBucketAdapter(ImageBucketActivity.this, imageBucketList);
                    gridView.setAdapter(mImageBucketAdapter);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"---->onCreate()");
        setContentView(R.layout.activity_image_bucket);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        getImages();
        // Registered on ImageSelectActivity's static field on every create. On confirm, the picked
        // list is forwarded to this class's callback and this screen finishes as well, so both
        // pickers close; setImagesCallback must have been called by then.
        ImageSelectActivity.setImagesCallback(new ImageSelectActivity.ImagesCallback() {
            @Override
            public void onPicked(List<ImageItem> list) {
                selectedImages = list;
                Log.i(TAG, "---->selectedImages.size(): " + selectedImages.size());
                imagesCallback.onPicked(list);
                finish();
            }
        });
    }

    /**
     * Collections.reverse reorders each list in place, so the input map's lists change too; only
     * the map itself is new. Example: a folder scanned as [a (oldest), b, c (newest)] becomes [c,
     * b, a].
     */
    private Map<String, List<String>> reverseImageList(Map<String, List<String>> map) {
        Map<String, List<String>> reverseMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            List<String> list = entry.getValue();
            Collections.reverse(list);
            reverseMap.put(entry.getKey(), list);
        }
        return reverseMap;
    }

    /**
     * The dialog shown here is dismissed by the SCAN_OK handler; the thread fills mImageBucketMap
     * completely before posting that message.
     */
    private void getImages() {
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {//利用ContentProvider扫描手机中的相片，有点费时
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();
                // DATE_MODIFIED with no direction sorts ascending in SQL, so each folder's list is
                // built oldest first.
                Cursor cursor = cr
                        .query(mImageUri, null,
                                MediaStore.Images.Media.MIME_TYPE + "=? or "
                                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                                new String[]{"image/jpeg", "image/png"},
                                MediaStore.Images.Media.DATE_MODIFIED);
                // With no cursor the scan finds nothing, and SCAN_OK shows the empty folder list.
                if (cursor == null) {
                    mHandler.sendEmptyMessage(SCAN_OK);
                    return;
                }
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The key is only the folder's last name component: /sdcard/DCIM/Camera/1.jpg
                    // goes under "Camera", and any two folders with that name share one entry.
                    File parentFile = new File(imagePath).getParentFile();
                    String parentName = parentFile.getName();
                    if (!mImageBucketMap.containsKey(parentName)) {
                        List<String> childList = new ArrayList<>();
                        childList.add(imagePath);
                        mImageBucketMap.put(parentName, childList);
                    }else{
                        mImageBucketMap.get(parentName).add(imagePath);
                    }
                }
                mHandler.sendEmptyMessage(SCAN_OK);
                cursor.close();
            }
        }).start();
    }

    /**
     * Returns null instead of an empty list when no folder was found, and that value goes straight
     * to the adapter. Each bean takes the folder name, its image count and the first path of the
     * already reversed list as cover; sorting uses ImageBucketBean.compareTo, so smaller folders
     * come first.
     */
    private List<ImageBucketBean> setupImageBucketList(Map<String, List<String>> map) {
        List<ImageBucketBean> list;
        if (map.size() == 0) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                ImageBucketBean imageBucketBean = new ImageBucketBean();
                String imageBucketName = entry.getKey();
                List<String> childList = entry.getValue();
                imageBucketBean.setImageBucketName(imageBucketName);
                imageBucketBean.setImageCount(childList.size());
                imageBucketBean.setTopImagePath(childList.get(0));
                list.add(imageBucketBean);
            }
            Collections.sort(list);
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_bucket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Closes this screen without calling any callback.
            case R.id.cancel:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the sorted bean list, so the folder name comes from there and keys into
        // mReverseMap; the cast holds because each list was created as an ArrayList in getImages.
        List<String> imagePaths = mReverseMap.get(imageBucketList.get(position).getImageBucketName());
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putStringArrayListExtra("imagePaths", (ArrayList<String>) imagePaths);
        startActivity(intent);
    }

    /**
     * Static, so it outlives any one instance; the forwarding callback calls it without a null
     * check.
     */
    public static void setImagesCallback(ImagesCallback callback) {
        imagesCallback = callback;
    }
}
