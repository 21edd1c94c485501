/*
 * Builds its view in code: one selectable text view with 16 dp padding, so the text can be copied.
 * A missing extra shows an empty view.
 */
package cn.dallavo.edu.app.ui.qrcode;

import android.os.Bundle;
import android.widget.TextView;

import cn.dallavo.edu.app.ui.main.BaseActivity;

/**
 * Shows a scanned text that is not a link: the "result" extra.
 */
public class ResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16 dp in pixels, e.g. 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        text.setText(getIntent().getStringExtra("result"));
        setContentView(text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
