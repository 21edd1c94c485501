/*
 * Shows one folder's images as a grid and lets the user toggle picks, capped at six together with
 * the count carried over from PublishShareActivity.selectedCount. Paths arrive in the "imagePaths"
 * intent extra and are wrapped as unselected ImageItems; init must run before initCtrl because the
 * adapter is built over that list. The complete button hands the selected items to the static
 * callback and finishes.
 */
package cn.dallavo.edu.app.ui.publishshare;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dallavo.edu.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends AppCompatActivity {

    private static final String TAG = "ImageSelectActivity";
    private GridView gridView;

    private ImageAdapter imageAdapter;

    /**
     * Shared with the adapter by reference, so flag changes made here show after
     * notifyDataSetChanged.
     */
    private List<ImageItem> imageItems;
    private List<ImageItem> selectedImages;

    private Button btn_complete;


    public interface ImagesCallback {
        void onPicked(List<ImageItem> list);
    }

    public static ImagesCallback imagesCallback;
    /**
     * Counts earlier picks as well as this screen's, so it can exceed selectedImages.size(); the
     * button label shows this value.
     */
    private int selectCount;

    public ImageSelectActivity() {
        imageItems = new ArrayList<>();
        selectedImages = new ArrayList<>();
        selectCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        init();
        initView();
        initCtrl();
        setListener();
        gridView.setAdapter(imageAdapter);
    }

    private void init() {
        List<String> imagePaths = getIntent().getStringArrayListExtra("imagePaths");
        for (int i = 0; i < imagePaths.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(imagePaths.get(i));
            imageItem.setIsSelected(false);
            imageItems.add(imageItem);
        }
        // With 4 images already picked, only 2 more can be added here.
        selectCount = PublishShareActivity.selectedCount;
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        btn_complete = (Button) findViewById(R.id.btn_complete);
    }

    private void initCtrl() {
        imageAdapter = new ImageAdapter(this, imageItems);
    }


    private void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The state is read from the tapped cell's flag view, so it reflects what the
                // adapter last drew for this position.
                ImageView img_selectFlag = (ImageView) view.findViewById(R.id.img_selectFlag);
                boolean isSelected = img_selectFlag.isSelected();
                if (isSelected) {
                    selectCount--;
                    // Removes the same ImageItem object that was added on selection, found with
                    // indexOf.
                    selectedImages.remove(selectedImages.indexOf(imageItems.get(position)));
                    Log.i(TAG, "---->selectedImages.size(): " + selectedImages.size());
                    imageItems.get(position).setIsSelected(false);
                    btn_complete.setText("完成" + "(" + selectCount + ")");
                } else {
                    // Incremented first and rolled back if over the cap: at 6 a further tap makes
                    // 7, which is undone; a toast says six at most, and return skips the refresh.
                    selectCount++;
                    if (selectCount > 6) {
                        selectCount -= 1;
                        Toast.makeText(ImageSelectActivity.this, "最多可选6张图片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedImages.add(imageItems.get(position));
                        Log.i(TAG, "---->selectedImages.size(): " + selectedImages.size());
                        imageItems.get(position).setIsSelected(true);
                        btn_complete.setText("完成" + "(" + selectCount + ")");
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        });


        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "---->selectedImages.size(): " + selectedImages.size());
                // ImageBucketActivity sets this callback in its onCreate; the same list object is
                // passed on.
                imagesCallback.onPicked(selectedImages);
                finish();
            }
        });

    }

    public static void setImagesCallback(ImagesCallback callback) {
        imagesCallback = callback;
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
            // Leaves without calling the callback, so nothing is picked.
            case R.id.cancel:
                finish();
                break;
        }
        return true;
    }
}
