/*
 * Robolectric tests for the participant page and the evaluation screen, both run against the test
 * server from AppTestBase. The participant test first saves a token that has already expired, so
 * loading the page must obtain a fresh one before the WebView URL is built. It then checks the
 * evaluation button, which is live or greyed out depending on the isEva flag. The evaluation test
 * publishes through the menu three times, with empty, valid and repeated input, and reads the
 * server's stored activity after each.
 */
package cn.dallavo.edu.app.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.RatingBar;
import android.webkit.WebView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.data.model.TokenInfo;
import cn.dallavo.edu.app.ui.detail.DetailParticipateinfoActivity;
import cn.dallavo.edu.app.ui.evaluate.EvaluateActivity;
import cn.dallavo.edu.app.util.AccountUtils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParticipantEvaluateTest extends AppTestBase {

    private DetailParticipateinfoActivity participants(boolean isEva) {
        return Robolectric.buildActivity(DetailParticipateinfoActivity.class, DetailParticipateinfoActivity
                .makeIntent("1001", "1", isEva, RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void participantPageRefreshesAnExpiredTokenAndOpensEvaluation() throws Exception {
        // Setting expiresIn to -1 and saving it marks the stored token expired without changing
        // its access token, which is kept here for the comparison below.
        TokenInfo old = AccountUtils.getAuthTokenWithOutRefresh();
        old.expiresIn = -1;
        AccountUtils.saveAuthToken(old);

        DetailParticipateinfoActivity page = participants(false);
        final WebView web = (WebView) page.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String fresh = AccountUtils.getAuthTokenWithOutRefresh().accessToken;
        assertNotEquals(old.accessToken, fresh);
        // The page loads host + /mobile/v1/Campus/ActivityInfo?aid=1&access_token=<fresh>, so the
        // old token must not appear in the URL.
        assertEquals(server.host() + "/mobile/v1/Campus/ActivityInfo?aid=1&access_token=" + fresh,
                shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.buttonEvaluation).performClick();
        assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra(FeedFragment.EXTRA_OID));

        // With isEva true, the button stops being clickable and is painted quantum_grey700.
        DetailParticipateinfoActivity done = participants(true);
        assertFalse(done.findViewById(R.id.buttonEvaluation).isClickable());
        assertEquals(ContextCompat.getColor(done, R.color.quantum_grey700),
                ((ColorDrawable) done.findViewById(R.id.buttonEvaluation).getBackground()).getColor());
    }

    @Test
    public void evaluationIsPublishedOncePerUser() throws Exception {
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
                EvaluateActivity.makeIntent("1001", "3", RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(evaluate).clickMenuItem(R.id.action_publish);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        // The empty attempt only shows a toast, and no evaluations member appears on the server.
        assertNull(server.activity("3").get("evaluations"));

        ((EditText) evaluate.findViewById(R.id.text)).setText("组织得很好");
        ((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
        // Evaluations are stored per user id. With a single rating of 4, the activity's ascore
        // becomes "4.0".
        shadowOf(evaluate).clickMenuItem(R.id.action_publish);
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject mine = server.activity("3").getAsJsonObject("evaluations").getAsJsonObject("1001");
        assertEquals(4f, mine.get("score").getAsFloat(), 0f);
        assertEquals("4.0", server.activity("3").get("ascore").getAsString());

        // A second publish by the same user is refused, and the map keeps its one entry.
        shadowOf(evaluate).clickMenuItem(R.id.action_publish);
        waitFor(() -> "您已评价过该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.activity("3").getAsJsonObject("evaluations").size() == 1);
    }
}
