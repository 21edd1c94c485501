/*
 * Exercises the comment screen with no stub server. An empty send shakes the button and adds no
 * row. Each sent text becomes a row in order, and the button shows a sent label for a while before
 * resetting. The add menu and the back key are checked last.
 */
package cn.dallavo.edu.app.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.ui.publishshare.PublishShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailCommitTest {

    /**
     * A tall exact layout binds the rows so a holder exists for the position; the method returns
     * that row's comment text.
     */
    private static String row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvComment)).getText().toString();
    }

    @Test
    public void sentCommentsBecomeRowsAndEmptyOnesShake() {
        DetailCommitActivity screen = Robolectric.buildActivity(DetailCommitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailCommitActivity.class)
                        .putExtra(DetailCommitActivity.EXTRA_ID, "1")).setup().get();
        // A second of main-looper time lets work posted during start-up finish before the first
        // click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvComments);
        EditText field = (EditText) screen.findViewById(R.id.etComment);
        SendCommentButton send = (SendCommentButton) screen.findViewById(R.id.btnSendComment);

        send.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty field still sets an animation on the button, which is the shake.
        assertNotNull(send.getAnimation());

        field.setText("第一条评论");
        send.performClick();
        assertEquals("已发送", send.getText().toString());
        assertEquals("", field.getText().toString());
        // After 3 s of looper time the sent label has reverted.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("发送", send.getText().toString());
        field.setText("第二条评论");
        send.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("第一条评论", row(list, 0));
        assertEquals("第二条评论", row(list, 1));
        // Once the row animations run out, both rows rest at their final position at full opacity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(0f, row.getTranslationY(), 0f);
            assertEquals(1f, row.getAlpha(), 0f);
        }

        shadowOf(screen).clickMenuItem(R.id.action_add);
        Intent publish = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishShareActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen gets this entry's id under the feed's EXTRA_OID key.
        assertEquals("1", publish.getStringExtra(FeedFragment.EXTRA_OID));
        screen.onBackPressed();
        // Back is followed by a second of looper time before the finishing check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
