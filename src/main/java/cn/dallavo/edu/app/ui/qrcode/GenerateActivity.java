/*
 * Encodes the "result" intent extra as a 600 by 600 QR image on a background thread, then shows it
 * in place of the loading view on the UI thread. An empty or missing extra shows a toast and
 * closes the screen. If the encoder returns null, the loading view stays visible and neither the
 * image nor the tips appear.
 */
package cn.dallavo.edu.app.ui.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dallavo.edu.app.R;

import com.renvirel.android.open.qrcode.EncodeUtils;

public class GenerateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_activity_generate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ImageView imageView = (ImageView) findViewById(R.id.about_us);
        final View loadingView = findViewById(R.id.loading);
        final View tipsView = findViewById(R.id.tips);

        String result = getIntent().getStringExtra("result");
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "未能二维码信息相关信息", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final String info = result;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Encoding runs off the main thread because building a bitmap of this size can
                    // block the UI.
                    final Bitmap bitmap = EncodeUtils.createQRImage(info, 600, 600, null, 50);
                    if (bitmap != null) {
                        // Views may only be changed on the UI thread, so the result is posted back
                        // here before it is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(bitmap);
                                tipsView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts like the back button and does not navigate to a parent
            // screen.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
