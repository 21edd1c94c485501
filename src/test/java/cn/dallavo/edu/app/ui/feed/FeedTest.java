/*
 * Robolectric tests for the feed screen and two helpers from the feed library. Each feed test
 * builds FeedActivity through its makeIntent with owner "1001" and an activity id, then polls with
 * AppTestBase.waitFor until the test server's posts reach the adapter. It then lays the list out
 * by hand so that its rows exist. The first test also follows the add menu item to the intent for
 * the publish screen. The last test checks that WebViewActivity loads the Uri it was given and how
 * an @-mention is formed from a uid.
 */
package cn.dallavo.edu.app.ui.feed;

import static cn.dallavo.edu.app.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.publishshare.PublishShareActivity;

import com.renvirel.android.open.feed.api.model.User;
import com.renvirel.android.open.feed.util.DoubanUtils;
import com.renvirel.android.open.feed.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {

    /**
     * Shared with PublishTest. setup() runs the activity through create, start and resume, so its
     * views can be looked up as soon as it returns.
     */
    static FeedActivity openFeed(String aid) {
        return Robolectric.buildActivity(FeedActivity.class,
                FeedActivity.makeIntent("1001", aid, RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void feedListsPostsNewestFirstAndAddOpensPublish() throws Exception {
        FeedActivity feed = openFeed("1");
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.feed_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay views out by itself, so the list is measured and laid out in a
        // 480 by 1600 box. Without this, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View first = list.getChildAt(0);
        assertEquals("李华", ((TextView) first.findViewById(R.id.author)).getText().toString());
        assertEquals("比赛太精彩了！", ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertEquals(1, ((LinearLayout) list.getChildAt(1).findViewById(R.id.images)).getChildCount());
        assertEquals(View.GONE, feed.findViewById(R.id.empty).getVisibility());

        FeedActivity.makeIntent("1002", "2", RuntimeEnvironment.getApplication());
        shadowOf(feed).clickMenuItem(R.id.action_add);
        Intent publish = shadowOf(feed).getNextStartedActivity();
        assertEquals(PublishShareActivity.class.getName(), publish.getComponent().getClassName());
        // openFeed("1") carried aid "1" and owner "1001", and they reach the publish screen as
        // extra_oid and extra_ouid.
        assertEquals("1", publish.getStringExtra("extra_oid"));
        assertEquals("1001", publish.getStringExtra("extra_ouid"));
    }

    @Test
    public void emptyFeedShowsEmptyText() throws Exception {
        FeedActivity feed = openFeed("2");
        final View empty = feed.findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) feed.findViewById(R.id.feed_list)).getAdapter().getItemCount());
    }

    @Test
    public void webViewShowsThePageAndMentionsUseUid() {
        Uri page = Uri.parse("http://campus.example/org/1");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.makeIntent(page, RuntimeEnvironment.getApplication())).setup().get();
        // The activity's content view is the WebView itself, the only child of the content frame.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.toString(), shadowOf(webView).getLastLoadedUrl());

        User user = new User();
        user.uid = "1002";
        assertEquals("@1002 ", DoubanUtils.getAtUserString(user));
    }
}
