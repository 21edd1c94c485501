/*
 * Drives the managed-activity list screen against the stub server. list() selects a tab, finds
 * that tab's page fragment by its activityProgress argument, and waits for rows or the empty view.
 * row() forces a tall layout so view holders exist. scrollToEnd() fires the scroll listeners by
 * hand to trigger paging.
 */
package cn.dallavo.edu.app.ui.activitylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.detail.DetailActivity;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest extends AppTestBase {
    /**
     * The activity is built on the first list() call and kept across tabs. Set it to null to build
     * a fresh activity for another user.
     */
    private IManagedActivity activity;

    private RecyclerView list(int page) throws Exception {
        if (activity == null) {
            activity = Robolectric.buildActivity(IManagedActivity.class).setup().get();
        }
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page);
        // This maps a tab index to the activityProgress argument its fragment carries; for
        // example, tab 2 maps to 4.
        int progress = new int[]{0, 1, 4, 5}[page];
        Fragment managed = activity.getSupportFragmentManager().findFragmentById(R.id.ll_content);
        // Page fragments appear only after the pager creates them, so pageFragment returns null
        // until the page's view exists.
        waitFor(() -> pageFragment(managed, progress) != null);
        RecyclerView list = (RecyclerView) pageFragment(managed, progress).getView().findViewById(R.id.recyclerView);
        // An empty tab never gets rows, so ll_no_activity showing, two levels up from the list,
        // also ends the wait.
        waitFor(() -> list.getAdapter().getItemCount() > 0
                || ((View) list.getParent().getParent()).findViewById(R.id.ll_no_activity).getVisibility() == View.VISIBLE);
        return list;
    }

    private static Fragment pageFragment(Fragment managed, int progress) {
        for (Fragment page : managed.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("activityProgress") == progress && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // A tall exact layout makes the list bind rows far past the screen. A position still not
        // laid out has no holder, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * No real scroll happens, so after laying out the last position, each registered
     * OnScrollListener is called by hand with a zero delta and an idle state.
     */
    private static void scrollToEnd(RecyclerView list) {
        row(list, list.getAdapter().getItemCount() - 1);
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(list, "mScrollListeners");
        for (RecyclerView.OnScrollListener listener : listeners) {
            listener.onScrolled(list, 0, 0);
            listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    private static String days(String time) {
        // This counts whole days from now, truncated by ChronoUnit: 9 days 20 hours ahead gives 9.
        return String.valueOf(ChronoUnit.DAYS.between(Instant.now(), OffsetDateTime.parse(time)));
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    @Test
    public void managedActivitiesShowTheirStateAndOpenTheDetail() throws Exception {
        RecyclerView all = list(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals("全部报名中进行中已结束", "" + pager.getAdapter().getPageTitle(0) + pager.getAdapter().getPageTitle(1)
                + pager.getAdapter().getPageTitle(2) + pager.getAdapter().getPageTitle(3));
        // Position 10 is the paging footer, so a count of 11 means ten entries plus the footer.
        assertEquals(11, all.getAdapter().getItemCount());

        View finished = row(all, 0);
        assertEquals("历史文化讲堂", text(finished, R.id.tv_title));
        assertEquals("已结束", text(finished, R.id.tv_stateDescription));
        // A finished entry gets the grey label, no countdown text and a hidden score flag.
        assertEquals(color(R.color.text_grey), ((ColorDrawable) finished.findViewById(R.id.tv_stateDescription).getBackground()).getColor());
        assertEquals("", text(finished, R.id.tv_beforeRedWord) + text(finished, R.id.tv_redWord));
        assertEquals(View.INVISIBLE, finished.findViewById(R.id.img_integrationFlag).getVisibility());

        View open = row(all, 1);
        assertEquals("2027.03.11 - 2027.04.11", text(open, R.id.tv_activityTime));
        assertEquals("文体活动", text(open, R.id.tv_activityCategory));
        assertEquals(color(R.color.color_scheme_blue), ((ColorDrawable) open.findViewById(R.id.tv_stateDescription).getBackground()).getColor());
        assertEquals("距离活动开始还有" + days("2027-03-11T09:00:00+08:00") + "天",
                text(open, R.id.tv_beforeRedWord) + text(open, R.id.tv_redWord) + text(open, R.id.tv_afterRedWord));
        assertEquals(R.drawable.icon_integration_red,
                shadowOf(((android.widget.ImageView) open.findViewById(R.id.img_integrationFlag)).getDrawable()).getCreatedFromResId());

        View scored = row(all, 3);
        assertEquals("已获积分12", text(scored, R.id.tv_beforeRedWord) + text(scored, R.id.tv_redWord));
        View running = row(all, 5);
        assertEquals(color(R.color.color_scheme_green), ((ColorDrawable) running.findViewById(R.id.tv_stateDescription).getBackground()).getColor());
        assertEquals("距离活动结束还有" + days("2027-05-07T18:00:00+08:00") + "天",
                text(running, R.id.tv_beforeRedWord) + text(running, R.id.tv_redWord) + text(running, R.id.tv_afterRedWord));

        finished.performClick();
        // Clicking the finished row starts the detail screen with that entry's id, 12.
        assertEquals("12", shadowOf(activity).getNextStartedActivity().getStringExtra(DetailActivity.EXTRA_ID));
    }

    @Test
    public void pagingRefreshFooterAndEmptyView() throws Exception {
        RecyclerView all = list(0);
        // With a token the server rejects, the next page load fails and the list logs an error
        // under the ActivityList tag.
        forgetToken();
        scrollToEnd(all);
        waitFor(() -> ShadowLog.getLogsForTag("ActivityList").stream().anyMatch(log -> log.msg.startsWith("---->errorMessage")));
        signIn("1001");
        // After signing in again, the retry shows the loading text in the footer while the request
        // runs. The next page brings the count to 13.
        scrollToEnd(all);
        assertEquals("正在加载更多数据...", text(row(all, 10), R.id.tv_pullUpTip));
        waitFor(() -> all.getAdapter().getItemCount() == 13);
        scrollToEnd(all);
        View footer = row(all, 12);
        // With nothing left to load, the footer switches to its finished text and hides its
        // spinner.
        assertEquals("已全部加载", text(footer, R.id.tv_pullUpTip));
        assertEquals(View.GONE, footer.findViewById(R.id.progressBar).getVisibility());

        // Making 1001 an admin of activity 13 on the server adds it to this user's list. The
        // refresh listener is called through reflection because no swipe gesture is simulated.
        server.activity("13").getAsJsonArray("admins").add("1001");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) all.getParent()).findViewById(R.id.swipeRefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // After the refresh there are 13 entries plus the footer, with the new entry at the top.
        assertEquals(14, all.getAdapter().getItemCount());
        assertEquals("环保宣传周", text(row(all, 0), R.id.tv_title));

        RecyclerView running = list(2);
        assertEquals(2, running.getAdapter().getItemCount());

        // A null activity makes list() build a new one. User 1003 gets no entries, so the wait
        // there ends on the empty view.
        activity = null;
        signIn("1003");
        RecyclerView none = list(0);
        assertEquals(0, none.getAdapter().getItemCount());
    }

    @Test
    public void aReusedRowKeepsTheCoverOfItsLastEntry() throws Exception {
        RecyclerView all = list(0);
        // First, wait until row 1's cover shows a loaded image instead of the placeholder.
        ImageView cover = (ImageView) row(all, 1).findViewById(R.id.img_cover);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.photo_holder_72dp;
        });
        List<String> finished = new CopyOnWriteArrayList<>();
        VolleyHelper.getInstance(activity).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.add(request.getUrl());
            }
        });
        ActivityDataAdapter adapter = (ActivityDataAdapter) all.getAdapter();
        // Entry 0's poster is pointed at a URL not loaded yet, so binding it starts a new request.
        ReflectionHelpers.setField(ReflectionHelpers.<List<?>>getField(adapter, "mList").get(0), "poster",
                server.host() + "/static/placeholder.png?late");
        RecyclerView.ViewHolder holder = all.findViewHolderForAdapterPosition(1);
        // The same holder is bound to entry 0 and straight back to entry 1, leaving the ?late
        // request for entry 0 in flight.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        Drawable shown = cover.getDrawable();
        // Once that request finishes and its callbacks run, the holder must still show entry 1's
        // cover, not entry 0's late image.
        waitFor(() -> finished.stream().anyMatch(url -> url.endsWith("?late")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(shown, cover.getDrawable());
    }
}
