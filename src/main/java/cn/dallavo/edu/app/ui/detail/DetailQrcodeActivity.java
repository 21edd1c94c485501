/*
 * Shows a sign-in QR code for a campus activity and refreshes it on a countdown the server
 * chooses. onCreate checks the activity id and calls loadQrcode, which sends an authenticated
 * Volley GET. The response's signinurl is encoded into a 600×600 bitmap on a worker thread and
 * shown on the UI thread. The response's seconds value seeds mReloadSeconds. loadQrcodeTask, run
 * on the main-thread Handler, counts it down once a second and calls loadQrcode again at zero.
 * onDestroy removes pending ticks so the loop stops with the screen.
 */
package cn.dallavo.edu.app.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ServerResponse;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvirel.android.open.feed.util.LogUtils;
import com.renvirel.android.open.qrcode.EncodeUtils;

import java.lang.reflect.Type;

public class DetailQrcodeActivity extends AppCompatActivity {

    private String mOid;
    private String mOUid;
    /**
     * Seconds left before the next reload. Only a successful response sets it, and only
     * loadQrcodeTask lowers it, both on the main thread.
     */
    private int mReloadSeconds;
    private TextView mTipsView;
    /**
     * Created while the activity is constructed on the main thread, so posted ticks run on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler();
    Runnable loadQrcodeTask = new Runnable() {
        @Override
        public void run() {
            // Example with seconds = 3: the runs show 3, 2 and 1 a second apart, lowering the
            // count each time. The fourth run sees 0, clears the tip and reloads, which sets a
            // fresh count.
            if (mReloadSeconds == 0) {
                mTipsView.setText("");
                loadQrcode();
            } else {
                mTipsView.setText(String.valueOf(mReloadSeconds) + "秒后自动刷新");
                mTipsView.setVisibility(View.VISIBLE);
                // Scheduling before the decrement is fine because the next run can't start until
                // this one returns on the same thread.
                handler.postDelayed(this, 1000);
                mReloadSeconds--;
            }
        }
    };

    public static Intent makeIntent(String ouid, String oid, Context context) {
        return new Intent(context, DetailQrcodeActivity.class)
                .putExtra(FeedFragment.EXTRA_OUID, ouid)
                .putExtra(FeedFragment.EXTRA_OID, oid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detial_qrcode_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("活动二维码");

        Intent intent = getIntent();
        if (intent != null) {
            mOid = intent.getStringExtra(FeedFragment.EXTRA_OID);
            mOUid = intent.getStringExtra(FeedFragment.EXTRA_OUID);
        }

        // Null or empty id: the screen closes without a request, so loadQrcodeTask is never posted
        // while mTipsView is unset.
        if (TextUtils.isEmpty(mOid)) {
            Toast.makeText(this, "无法获取活动ID,请重试", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mTipsView = (TextView) findViewById(R.id.tips);
            loadQrcode();
        }


    }

    private void loadQrcode() {
        final ImageView imageView = (ImageView) findViewById(R.id.image);
        final TextView loadingView = (TextView) findViewById(R.id.loading);
        final String url = Config.getApiHost() + "/mobile/v1/campus/getSigninCode?aid=" + mOid;
        // Each reload hides the old image and shows the loading text until the new bitmap is
        // ready.
        imageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText("正在载入...");
        LogUtils.d("loading Qrcode " + url);
        final AuthedStringRequest authedStringRequest = new AuthedStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.d(url + response);
                            Type type = new TypeToken<ServerResponse<JsonObject>>() {
                            }.getType();
                            // The body is parsed as a ServerResponse with a JsonObject payload;
                            // any code other than 0 is treated as failure.
                            final ServerResponse<JsonObject> serverResponse = new Gson().fromJson(response, type);
                            JsonObject data = serverResponse.getData();
                            if (serverResponse.code != 0) {
                                // This return, and the one for an empty code below, leaves
                                // onResponse before the countdown block, so a failed response
                                // stops auto-refresh.
                                loadingView.setText("获取二维码失败,请重新尝试");
                                return;
                            } else {
                                // A missing or non-string signinurl throws here and is handled by
                                // the catch below.
                                final String qrcode = data.get("signinurl").getAsString();
                                if (TextUtils.isEmpty(qrcode)) {
                                    loadingView.setText("获取二维码失败,请稍后重新尝试");
                                    return;
                                } else {
                                    mReloadSeconds = data.get("seconds").getAsInt();
                                    // Encoding runs off the main thread. If it yields null,
                                    // nothing is posted and the loading text stays visible.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Bitmap bitmap = EncodeUtils.createQRImage(qrcode, 600, 600, null, 50);
                                            if (bitmap != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingView.setVisibility(View.GONE);
                                                        imageView.setVisibility(View.VISIBLE);
                                                        //设置ImageView对象
                                                        imageView.setImageBitmap(bitmap);
                                                    }
                                                });
                                            }
                                        }
                                    }).start();

                                }
                            }

                        } catch (Exception e) {
                            // After this catch the countdown block still runs, using whatever
                            // mReloadSeconds already holds.
                            LogUtils.e(e.getMessage());
                            loadingView.setText("获取二维码失败,请稍后重新尝试");
                        }
                        // Removing before posting keeps one countdown running even if several
                        // responses arrive. A response after onDestroy starts none.
                        if (mReloadSeconds > 0 && !isDestroyed()) {
                            handler.removeCallbacks(loadQrcodeTask);
                            handler.postDelayed(loadQrcodeTask, 0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.e(error.getMessage());
                        loadingView.setText("获取二维码失败,请重新尝试");
                    }
                });
        authedStringRequest.setShouldCache(true);
        VolleyHelper.getInstance(this).addToRequestQueue(authedStringRequest);

    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the countdown stops touching views or starting requests once
        // the screen is gone.
        handler.removeCallbacks(loadQrcodeTask);
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation is handled like the back key, and the item is still passed to
                // super afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
