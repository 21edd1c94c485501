/*
 * Composes a post. The add button opens the folder picker with a callback that appends the picked
 * images as 64 dp thumbnails. The publish menu item checks the text, encodes each picked image as
 * a Base64 JPEG form field and posts everything with the signed-in token. The static selectedCount
 * mirrors the number of picked images for the picker and is reset in onCreate. The static finish
 * callback fires only when the server answers with code 0, right before this screen finishes.
 */
package cn.dallavo.edu.app.ui.publishshare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ServerResponse;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.ViewUtils;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a post with up to 6 images for the activity in "extra_oid" and publishes it. On success
 * the screen that set the finish message callback closes too.
 */
public class PublishShareActivity extends BaseActivity {

    /** Images picked so far; the picker counts them against its 6-image cap. */
    public static int selectedCount;

    /**
     * Called at most once per publish, and only after the server accepts the post.
     */
    public interface FinishMessageCallback {
        void onAcceptFinishMessage();
    }

    /**
     * Static, so it outlives this activity instance and stays set until it is replaced or cleared
     * with null.
     */
    private static FinishMessageCallback finishMessageCallback;

    /**
     * Picks in arrival order. The index of each pick becomes its field name: image0, image1 and so
     * on.
     */
    private final List<ImageItem> mImages = new ArrayList<>();
    /**
     * Sent as the aid field. A missing extra leaves it null, and String.valueOf then sends the
     * text "null".
     */
    private String mOid;
    private EditText mText;
    private LinearLayout mImagesHolder;
    private ProgressDialog mProgressDialog;

    public static void setFinishMessageCallback(FinishMessageCallback callback) {
        finishMessageCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_share_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mOid = getIntent().getStringExtra("extra_oid");
        mText = (EditText) findViewById(R.id.et_text);
        mImagesHolder = (LinearLayout) findViewById(R.id.ll_images);
        // The counter is static, so a previous compose screen may have left it nonzero.
        selectedCount = 0;

        findViewById(R.id.btn_addImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered just before the picker starts, so the picked list reaches this
                // instance's addImages.
                ImageBucketActivity.setImagesCallback(new ImageBucketActivity.ImagesCallback() {
                    @Override
                    public void onPicked(List<ImageItem> list) {
                        addImages(list);
                    }
                });
                startActivity(new Intent(PublishShareActivity.this, ImageBucketActivity.class));
            }
        });
    }

    private void addImages(List<ImageItem> list) {
        // Thumbnails are 64 dp squares. The same pixel size goes to the decoder so it samples the
        // file down no further than needed.
        int size = ViewUtils.dpToPx(64, this);
        for (ImageItem item : list) {
            mImages.add(item);
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Example at density 3, size 192: a 4000 × 3000 photo halves while both halves stay at
            // least 192. That gives 2000 × 1500, then 1000 × 750, then 500 × 375, and stops before
            // 250 × 187. The result is inSampleSize 8.
            thumb.setImageBitmap(Thumbnails.decode(item.getImagePath(), size));
            mImagesHolder.addView(thumb, new LinearLayout.LayoutParams(size, size));
        }
        // Counts every pick, earlier batches included, so the picker sees the running total
        // against its cap.
        selectedCount = mImages.size();
    }

    private void publish() {
        // Trimmed, so text made only of whitespace counts as empty and returns here before any
        // request is built.
        final String text = mText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("aid", String.valueOf(mOid));
        params.put("text", text);
        // Each image is decoded at full size and re-encoded as JPEG at quality 80. NO_WRAP keeps
        // each Base64 value on one line.
        for (int i = 0; i < mImages.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(mImages.get(i).getImagePath());
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            params.put("image" + i, Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        // Kept in a field so both response listeners can dismiss it.
        mProgressDialog = ProgressDialog.show(this, null, "正在发布...");
        AuthedStringRequest request = new AuthedStringRequest(Request.Method.POST,
                Config.getApiHost() + "/mobile/v1/campus/publish",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        // The body is parsed as a ServerResponse with a JsonObject payload. Its
                        // msg is toasted whatever the code.
                        ServerResponse<JsonObject> answer = new Gson().fromJson(response,
                                new TypeToken<ServerResponse<JsonObject>>() {}.getType());
                        Toast.makeText(PublishShareActivity.this, answer.msg, Toast.LENGTH_SHORT).show();
                        // Only code 0 means success. Any other code leaves the screen open with
                        // its text and images for another try.
                        if (answer.code == 0) {
                            if (finishMessageCallback != null) {
                                finishMessageCallback.onAcceptFinishMessage();
                            }
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        Toast.makeText(PublishShareActivity.this, "发布错误", Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley form-encodes this map as the POST body when it sends the request.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eva_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the publish item is handled here; up navigation and the other items go to the base
        // class.
        if (item.getItemId() == R.id.action_publish) {
            publish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
