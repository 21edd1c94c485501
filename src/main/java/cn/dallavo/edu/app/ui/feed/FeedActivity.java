/*
 * Shows a feed in a single pane hosted by SinglePaneActivity, with FeedFragment as that pane.
 * Callers launch it through makeIntent, which puts the two ids into the intent and also stores
 * them in static fields. The app-bar add action starts PublishShareActivity with those ids, and a
 * callback registered in onCreate closes this activity when PublishShareActivity delivers a finish
 * message.
 */
package cn.dallavo.edu.app.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.main.SinglePaneActivity;
import cn.dallavo.edu.app.ui.publishshare.PublishShareActivity;

/**
 * 教学动态 Activity
 */
public class FeedActivity extends SinglePaneActivity {


    /**
     * Set only by makeIntent, to the ids of the most recent makeIntent call. The add action reads
     * this activity's own intent extras instead.
     */
    private static String static_ouids;
    private static String static_oid;

    /**
     * The same oUid and oId go both into the returned intent's extras under FeedFragment's keys
     * and into the static fields.
     */
    public static Intent makeIntent(String oUid, String oId, Context context) {
        static_ouids = oUid;
        static_oid = oId;
        return new Intent(context, FeedActivity.class)
                .putExtra(FeedFragment.EXTRA_OUID, oUid)
                .putExtra(FeedFragment.EXTRA_OID, oId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The callback finishes this activity when PublishShareActivity accepts a finish message.
        PublishShareActivity.setFinishMessageCallback(new PublishShareActivity.FinishMessageCallback() {
            @Override
            public void onAcceptFinishMessage() {
                FeedActivity.this.finish();
            }
        });
    }

    @Override
    protected Fragment onCreatePane() {
        return new FeedFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 简单方法，每次都重新绘制应用栏菜单。
        invalidateOptionsMenu();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // 在应用栏中放入“添加”操作。
        getMenuInflater().inflate(R.menu.detail_commit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 针对每个操作栏项目都要处理点击事件。在本例中，只有具有“添加”ID的项目才提供点击事件。
        switch (item.getItemId()) {
            case R.id.action_add: {
                Intent i = new Intent(this, PublishShareActivity.class);
                // The ids are copied from this activity's own extras under the literal keys
                // "extra_oid" and "extra_ouid". They are null if the launching intent lacked them.
                i.putExtra("extra_oid", getIntent().getStringExtra(FeedFragment.EXTRA_OID));
                i.putExtra("extra_ouid", getIntent().getStringExtra(FeedFragment.EXTRA_OUID));
                startActivity(i);

                break;
            }

        }
        // The superclass result is returned even after the add action, so other items such as
        // home/up get the default handling.
        return super.onOptionsItemSelected(item);
    }

}
