/*
 * Drives the search entry screen and the search results screen under Robolectric, using the
 * helpers inherited from AppTestBase (waitFor, forgetToken, signIn). The first test opens
 * SearchActivity again and again through openSearch and submit. It checks the category grid, the
 * history that is kept from one instance to the next, and the Intent extras that each submit or
 * click uses to start the list screen. The second test builds SearchListActivity through openList,
 * pages its RecyclerView with scrollToEnd, and changes the wheel filters with filter, reading rows
 * and labels after each step.
 */
package cn.dallavo.edu.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.data.model.CategoryFilterData;
import cn.dallavo.edu.app.spinnerwheel.AbstractWheel;
import cn.dallavo.edu.app.spinnerwheel.WheelVerticalView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /**
     * Builds and resumes a new SearchActivity and returns it only once the waitFor condition sees
     * ll_content visible, so the grids read afterwards are filled; every call gives a new
     * instance, which is how the test checks that history outlives one screen.
     */
    private SearchActivity openSearch() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> search.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return search;
    }

    /**
     * Setting the query with submit true fires the SearchView's submit listener as a keyboard
     * search would; the returned Intent is taken off the shadow's queue of started activities, so
     * each call consumes one entry, and the result is null when nothing was started.
     */
    private static Intent submit(android.app.Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(query, true);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void entryShowsCategoriesAndHistoryAndOpensTheList() throws Exception {
        SearchActivity search = openSearch();
        GridView categories = (GridView) search.findViewById(R.id.gridView);
        // Four category entries; index 1 is the label that the list screen later shows on
        // btn_filter1 when it is opened at position 1.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("文体活动", categories.getAdapter().getItem(1));

        // A submitted query leaves the entry screen: the started Intent carries the text under
        // "query" and a serializable "dataEntity", and the screen finishes itself.
        Intent first = submit(search, "讲座");
        assertEquals("讲座", first.getStringExtra("query"));
        assertNotNull(first.getSerializableExtra("dataEntity"));
        assertTrue(search.isFinishing());
        // A second query from a new instance, so history now holds two entries.
        submit(openSearch(), "马拉松");

        search = openSearch();
        GridView history = (GridView) search.findViewById(R.id.gridView2);
        // History is newest first, with the last submitted query at 0 and the earlier one at 1;
        // joining them checks order and content in one assertion.
        assertEquals("马拉松讲座", "" + history.getAdapter().getItem(0) + history.getAdapter().getItem(1));
        // Clicking history entry 0 with a null view reruns that entry's query.
        history.performItemClick(null, 0, 0);
        assertEquals("马拉松", shadowOf(search).getNextStartedActivity().getStringExtra("query"));

        search = openSearch();
        ((GridView) search.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        // A category click passes its position, here 1, on as the "position" extra.
        assertEquals(1, shadowOf(search).getNextStartedActivity().getIntExtra("position", -1));

        search = openSearch();
        // The grid empties at once, and the next assertion on a new instance shows that the
        // clearing is kept and not only displayed.
        search.findViewById(R.id.tv_clearRecord).performClick();
        assertEquals(0, ((GridView) search.findViewById(R.id.gridView2)).getAdapter().getCount());
        assertEquals(0, openSearch().<GridView>findViewById(R.id.gridView2).getAdapter().getCount());
    }

    /**
     * Starts the list screen with the same two extras that the entry screen's Intents carry and
     * returns once the progress bar is not shown; isShown is also false when an ancestor is
     * hidden.
     */
    private SearchListActivity openList(CategoryFilterData.DataEntity filters, int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
                .putExtra("dataEntity", filters).putExtra("position", position);
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        waitFor(() -> !list.findViewById(R.id.progressBar).isShown());
        return list;
    }

    /**
     * Counts adapter rows, including the trailing tip row: the last page check below finds the
     * pull-up tip at position 11 of 12.
     */
    private static int rows(SearchListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String text(SearchListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /**
     * A view that was never measured has zero size under Robolectric and holds no view holders, so
     * findViewHolderForAdapterPosition would find none; a 480 by 20000 pixel layout is tall enough
     * for every row of these lists.
     */
    private static RecyclerView layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
        return view;
    }

    /**
     * The view can't really scroll once it is tall enough for all rows, so every registered scroll
     * listener is called directly with a scroll and an idle state. The listeners come from the
     * support library's private mScrollListeners field, read by reflection, so renaming that field
     * breaks this helper.
     */
    private static void scrollToEnd(RecyclerView view) {
        layout(view);
        for (RecyclerView.OnScrollListener listener : ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(view, "mScrollListeners")) {
            listener.onScrolled(view, 0, 0);
            listener.onScrollStateChanged(view, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** Opens the filter's wheel, drags it by `items` rows with the finger (0: no touch) and confirms. */
    private static void filter(SearchListActivity list, int button, int items) {
        // Opens the popup holding the wheel; the activity keeps that wheel in its wheelView field,
        // read here by reflection.
        list.findViewById(button).performClick();
        WheelVerticalView wheel = ReflectionHelpers.getField(list, "wheelView");
        // With no drag, confirming applies whatever entry the wheel already shows.
        if (items == 0) {
            ((View) wheel.getParent()).findViewById(R.id.tv_sure).performClick();
            return;
        }
        // The height is left unspecified so the wheel picks its own, then it is laid out at that
        // size so it has real row geometry for the touch events.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, 480, wheel.getMeasuredHeight());
        // A third of the height is taken as one row, for a wheel that shows three rows. For
        // example, a measured height of 150 gives row 50, so items 1 moves the finger from y 300
        // to 250.
        int row = wheel.getMeasuredHeight() / 3;
        long start = SystemClock.uptimeMillis();
        // All four events share one down time and arrive in the order down, move, move, up, as in
        // a real gesture.
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moving the finger up drags the wheel toward later items: later in the test, dragging
        // btn_filter1's wheel by 1 takes it from item 1 to item 2.
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, 100, 300 - items * row, 0));
        // The finger then rests at the same point for 850 ms before lifting, so the release
        // carries no speed and the wheel settles on the dragged row instead of being thrown
        // further.
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, start + 950, MotionEvent.ACTION_MOVE, 100, 300 - items * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 100, 300 - items * row, 0));
        // Runs the main looper's queued work for one second so the wheel's settling scroll is done
        // before the confirm reads its item.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((View) wheel.getParent()).findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void resultsPageAndFollowTheWheelFilters() throws Exception {
        // The filter data is the "config" object of the seed file, parsed by Gson into the
        // DataEntity type that the entry screen passes; the relative path is resolved against the
        // working directory.
        CategoryFilterData.DataEntity filters = new Gson().fromJson(JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/campus.json")), "UTF-8")).getAsJsonObject().get("config"), CategoryFilterData.DataEntity.class);
        SearchListActivity list = openList(filters, 1);
        assertEquals("文体活动", text(list, R.id.btn_filter1));
        // The first page shows 11 rows.
        assertEquals(11, rows(list));
        RecyclerView results = (RecyclerView) list.findViewById(R.id.recyclerView);
        // With the token dropped, the next page request fails, and the screen logs an error under
        // its class name instead of adding rows.
        forgetToken();
        scrollToEnd(results);
        waitFor(() -> ShadowLog.getLogsForTag("SearchListActivity").stream().anyMatch(log -> log.msg.startsWith("---->errorMessage")));
        // After signing in, the same scroll loads the remaining item, so 11 rows become 12.
        signIn("1001");
        scrollToEnd(results);
        waitFor(() -> rows(list) == 12);
        // One more scroll with nothing left to load turns row 11 into the all-loaded tip, which
        // layout then gives a view holder so it can be read.
        scrollToEnd(results);
        assertEquals("已全部加载", ((TextView) layout(results).findViewHolderForAdapterPosition(11).itemView
                .findViewById(R.id.tv_pullUpTip)).getText().toString());

        // Moving the third wheel by one row narrows the list to 5 rows and relabels that button.
        filter(list, R.id.btn_filter3, 1);
        waitFor(() -> rows(list) == 5);
        assertEquals("有积分", text(list, R.id.btn_filter3));
        // Confirmed without moving, a popup applies the entry its wheel shows; level 1 resets the rest.
        filter(list, R.id.btn_filter1, 0);
        waitFor(() -> rows(list) == 11);
        assertEquals("文体活动|全部积分", text(list, R.id.btn_filter1) + "|" + text(list, R.id.btn_filter3));

        // Dragging the first wheel one row from index 1 lands on index 2, a different type; a new
        // level-1 choice resets the other three labels, leaving 9 rows.
        filter(list, R.id.btn_filter1, 1);
        assertEquals(2, ReflectionHelpers.<AbstractWheel>getField(list, "wheelView").getCurrentItem());
        waitFor(() -> rows(list) == 9);
        assertEquals("学术讲座|全部|全部积分|全部状态", text(list, R.id.btn_filter1) + "|" + text(list, R.id.btn_filter2)
                + "|" + text(list, R.id.btn_filter3) + "|" + text(list, R.id.btn_filter4));
        // Confirming the fourth wheel without moving it keeps its "all" entry, so the count stays
        // at 9.
        filter(list, R.id.btn_filter4, 0);
        waitFor(() -> rows(list) == 9);
        assertEquals("全部状态", text(list, R.id.btn_filter4));

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("不存在的活动", true);
        // A query that no activity matches makes the screen show ll_no_activity.
        waitFor(() -> list.findViewById(R.id.ll_no_activity).getVisibility() == View.VISIBLE);

        // The screen shows ll_loadError both with null filters and position -1 and, below, with no
        // extras at all.
        SearchListActivity noFilters = openList(null, -1);
        assertEquals(View.VISIBLE, noFilters.findViewById(R.id.ll_loadError).getVisibility());
        SearchListActivity noExtras = Robolectric.buildActivity(SearchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)).setup().get();
        assertEquals(View.VISIBLE, noExtras.findViewById(R.id.ll_loadError).getVisibility());
    }
}
