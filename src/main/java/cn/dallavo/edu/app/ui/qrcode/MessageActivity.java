/*
 * Shows the outcome of a scanned check-in: a text message plus an image that is replaced by a
 * failure drawable when the result was not a success. Callers build the launching intent with
 * makeIntent, whose extra keys match the ones read in onCreate.
 */
package cn.dallavo.edu.app.ui.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.main.BaseActivity;

public class MessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messge_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            String text = intent.getStringExtra("text");
            boolean success = intent.getBooleanExtra("success", false);
            TextView textView = (TextView) findViewById(R.id.text);
            textView.setText(text);
            // A missing "success" extra counts as failure. On success, the image defined in the
            // layout is left unchanged.
            if (!success) {
                ImageView imageView = (ImageView) findViewById(R.id.image);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.scan_failed_));
            }
        }
    }

    /**
     * Keep these keys in step with the getStringExtra and getBooleanExtra calls in onCreate.
     */
    public static Intent makeIntent(Context context, String text, boolean success) {
        return new Intent(context, MessageActivity.class).putExtra("text", text)
                .putExtra("success", success);
    }
}
