/*
 * Opens the detail screen for seeded activities against the stub server and checks what it shows
 * and does. open() starts DetailActivity for an id and waits until the main layout becomes
 * visible. rows() flattens the info list into one string, so a single assertion covers score pairs
 * and link rows. row() finds a link row's click target by its title. The tests compare the started
 * intents, the server's JSON state and the toasts, switching users with signIn.
 */
package cn.dallavo.edu.app.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.feed.FeedActivity;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.util.AccountUtils;

import com.renvirel.android.open.feed.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTestBase {

    private DetailActivity open(String aid) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                        .putExtra(DetailActivity.EXTRA_ID, aid)).setup().get();
        waitFor(() -> detail.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(DetailActivity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The detail rows' texts: a score row's six columns joined, or an extra row's title. */
    private static String rows(DetailActivity detail) {
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.deailInfos);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A score row carries two halves. An odd count leaves the last right half empty,
            // giving for example 第三名20分x16|;.
            if (row.findViewById(R.id.nameleft) != null) {
                out.append(text(row, R.id.nameleft)).append(text(row, R.id.scoreLeft)).append(text(row, R.id.metaLeft))
                        .append('|').append(text(row, R.id.nameRight)).append(text(row, R.id.scoreRight))
                        .append(text(row, R.id.metaRight)).append(';');
            } else if (row.findViewById(R.id.title) != null) {
                // A link row adds only its title; a row with neither view adds nothing.
                out.append(text(row, R.id.title)).append(';');
            }
        }
        return out.toString();
    }

    private View row(DetailActivity detail, String title) {
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.deailInfos);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.title) != null && text(row, R.id.title).equals(title)) {
                // The click target tested is the title_holder view, not the row itself.
                return row.findViewById(R.id.title_holder);
            }
        }
        // The missing title is the failure message.
        throw new AssertionError(title);
    }

    @Test
    public void showsTheActivityWithScoresRowsAndAdminMenu() throws Exception {
        DetailActivity detail = open("1");
        assertEquals("校园篮球联赛", text(detail, R.id.title));
        // Only the date prefix is fixed; the rest of the time text isn't checked.
        assertTrue(text(detail, R.id.time).startsWith("活动时间：2027-03-0"));
        assertEquals("活动类型：文体活动", text(detail, R.id.type));
        assertEquals("活动地点：第1教学楼", text(detail, R.id.location));
        assertEquals("报名中", text(detail, R.id.status));
        assertEquals("0.0", text(detail, R.id.rate));
        assertEquals("2", text(detail, R.id.like));
        assertEquals("2", text(detail, R.id.comments));
        assertEquals("我要报名", text(detail, R.id.tv_signUp));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.scopeInfosHolder).getVisibility());
        assertEquals("组织分100分|参与分10分;第一名30分x3|第二名25分x10;第三名20分x16|;"
                + "活动规则;主办方主页;活动热评;参与信息;", rows(detail));
        // mSettingMenu is read through reflection. Signed in as 1001 the item is visible; after
        // signIn("1002") in the next test it is hidden.
        assertTrue(ReflectionHelpers.<MenuItem>getField(detail, "mSettingMenu").isVisible());
    }

    @Test
    public void scoreRulesAndHiddenParts() throws Exception {
        DetailActivity noScore = open("2");
        // Without scores, the score block fl_1 is hidden and only the link rows remain.
        assertEquals(View.GONE, noScore.findViewById(R.id.fl_1).getVisibility());
        assertEquals("活动规则;主办方主页;活动热评;参与信息;", rows(noScore));

        DetailActivity onePrize = open("3");
        // A single prize leaves a row with an empty right half.
        assertEquals("组织分50分|;优秀志愿者20分x5|;活动规则;主办方主页;活动热评;参与信息;", rows(onePrize));
        assertEquals("已结束", text(onePrize, R.id.status));
        assertEquals(ContextCompat.getColor(onePrize, R.color.quantum_grey),
                ((ColorDrawable) onePrize.findViewById(R.id.status).getBackground()).getColor());

        assertEquals(View.GONE, open("5").findViewById(R.id.location).getVisibility());

        signIn("1002");
        // Another user opening the same activity gets no settings item.
        assertFalse(ReflectionHelpers.<MenuItem>getField(open("1"), "mSettingMenu").isVisible());
    }

    @Test
    public void followTogglesTheCountAndTheServer() throws Exception {
        DetailActivity detail = open("1");
        detail.findViewById(R.id.btnLike).performClick();
        // The count changes on the click itself. The server's focus list only catches up after the
        // request, so that is awaited.
        assertEquals("3", text(detail, R.id.like));
        waitFor(() -> server.activity("1").getAsJsonArray("focus").size() == 3);
        detail.findViewById(R.id.btnLike).performClick();
        assertEquals("2", text(detail, R.id.like));
        waitFor(() -> server.activity("1").getAsJsonArray("focus").size() == 2);
        assertEquals("已取消关注!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpAndCancelFollowTheServer() throws Exception {
        DetailActivity detail = open("1");
        detail.findViewById(R.id.ll_signUp).performClick();
        // Sign-up is confirmed by the button's text switching once the server replies.
        waitFor(() -> text(detail, R.id.tv_signUp).equals("取消报名"));
        assertTrue(server.activity("1").getAsJsonArray("registered").toString().contains("1001"));
        detail.findViewById(R.id.ll_signUp).performClick();
        waitFor(() -> text(detail, R.id.tv_signUp).equals("我要报名"));

        DetailActivity closed = open("2");
        View signUp = closed.findViewById(R.id.ll_signUp);
        // Activity 2 is closed, so its sign-up area is not clickable and is greyed out.
        // performClick still calls any listener, so the test checks that nothing changes.
        assertFalse(signUp.isClickable());
        assertEquals(ContextCompat.getColor(closed, R.color.quantum_grey500), ((ColorDrawable) signUp.getBackground()).getColor());
        signUp.performClick();
        // A short real sleep and then one looper pass give any request the click started time to
        // reach the server before the checks.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("报名已截止", text(closed, R.id.tv_signUp));
        assertFalse(server.activity("2").getAsJsonArray("registered").toString().contains("1001"));
    }

    @Test
    public void rowsOpenFeedParticipantsAndPagesWithTokenOnlyOnTheApiHost() throws Exception {
        DetailActivity detail = open("1");
        row(detail, "活动热评").performClick();
        Intent feed = shadowOf(detail).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("1", feed.getStringExtra(FeedFragment.EXTRA_OID));
        detail.findViewById(R.id.commitHolder).performClick();
        // The comments area opens the same feed screen.
        assertEquals(FeedActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        row(detail, "参与信息").performClick();
        Intent participants = shadowOf(detail).getNextStartedActivity();
        // The participants row opens its screen with EXTRA_IS_EVA set.
        assertTrue(participants.getBooleanExtra(DetailParticipateinfoActivity.EXTRA_IS_EVA, false));

        row(detail, "活动规则").performClick();
        Intent rule = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
        // The rule page is on the API host, so its URL carries the current access token. The
        // organiser page on another host, checked next, gets none.
        assertEquals(server.host() + "/mobile/v1/campus/rule?aid=1&access_token="
                + AccountUtils.getAuthTokenWithOutRefresh().accessToken, rule.getDataString());
        row(detail, "主办方主页").performClick();
        assertEquals("http://campus.example/org/1", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareHandsTextLinkAndCoverToTheChooser() throws Exception {
        DetailActivity detail = open("1");
        // Sharing is tried only once isLoadSuccess is set.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(detail, "isLoadSuccess"));
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent. Its text is the title with a fixed invitation, a
        // newline, then the activity link, and the cover goes as a .jpg stream.
        assertEquals("校园篮球联赛，欢迎同学们踊跃参加。\nhttp://campus.example/activity/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享一个校园活动", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri cover = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(cover.getPath().endsWith(".jpg"));
    }

    @Test
    public void manageByPartakeMode() throws Exception {
        DetailActivity managed = open("1");
        // For activity 1 the manage item opens EventManageActivity and returns true. Activities 2
        // and 3 return false with a toast naming their unsupported mode.
        assertTrue(managed.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertEquals(EventManageActivity.class.getName(), shadowOf(managed).getNextStartedActivity().getComponent().getClassName());

        assertFalse(open("2").onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertEquals("该活动为文件上传报名管理方式,请在网页端操作", ShadowToast.getTextOfLatestToast());
        assertFalse(open("3").onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertEquals("该活动为不支持客户端管理,请在网页端操作", ShadowToast.getTextOfLatestToast());
    }
}
