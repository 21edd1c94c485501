/*
 * Checks ViewUtils under Robolectric against a real BaseActivity. It covers the badge view
 * appended to a tab layout, the layered notification icon, the circled-number glyphs at the ends
 * of their range, the toolbar height, and the show and hide helpers. setUp builds a new activity
 * and an empty layout for every test, so each badge sequence starts with no children.
 */
package cn.dallavo.edu.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.ui.widget.BadgeDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    private Activity activity;
    private LinearLayout navi;

    @Before
    public void setUp() {
        // A real activity supplies the theme and resources that ViewUtils reads, such as the
        // toolbar height.
        activity = Robolectric.setupActivity(BaseActivity.class);
        navi = new LinearLayout(activity);
    }

    private TextView badge() {
        // Looks the badge up by id inside navi, so null means no badge view is attached.
        return (TextView) navi.findViewById(R.id.tab_badge);
    }

    @Test
    public void badgeShowsCountCapsAndDotAndIsReplaced() {
        // A count of 0 adds nothing to an empty layout.
        ViewUtils.appendBadgedView(activity, navi, 0);
        assertNull(badge());
        ViewUtils.appendBadgedView(activity, navi, 7);
        assertEquals("7", badge().getText().toString());
        // A later call replaces the badge instead of adding a second one, and counts above 9 show
        // as "9+".
        ViewUtils.appendBadgedView(activity, navi, 120);
        assertEquals(1, navi.getChildCount());
        assertEquals("9+", badge().getText().toString());
        // -1 gives a badge without text. Since the view is never laid out its width is 0, so its
        // minimum width of 28 is checked instead.
        ViewUtils.appendBadgedView(activity, navi, -1);
        assertEquals("", badge().getText().toString());
        assertEquals(28, badge().getWidth() == 0 ? badge().getMinWidth() : badge().getWidth());
        // A count of 0 after a shown badge removes it and leaves the layout empty.
        ViewUtils.appendBadgedView(activity, navi, 0);
        assertEquals(0, navi.getChildCount());
    }

    @Test
    public void notificationDrawableHasBadgeOnlyWithText() {
        // Non-empty text adds a BadgeDrawable layer under ic_badge.
        LayerDrawable badged = (LayerDrawable) ViewUtils.getHasNotificationDrawable(activity, R.drawable.ic_drawable_hasnotifactoin, "12");
        assertTrue(badged.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
        ColorDrawable icon = new ColorDrawable(0xFF00FF00);
        // A Drawable that is passed in is kept as the very same instance in the ic_original layer,
        // and empty text adds no badge layer.
        LayerDrawable plain = (LayerDrawable) ViewUtils.getHasNotificationDrawable(activity, icon, "");
        assertTrue(plain.findDrawableByLayerId(R.id.ic_original) == icon);
        assertFalse(plain.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
        // null text gets no badge layer, as empty text does.
        LayerDrawable none = (LayerDrawable) ViewUtils.getHasNotificationDrawable(activity, R.drawable.ic_drawable_hasnotifactoin, null);
        assertFalse(none.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
    }

    @Test
    public void noticeGlyphsAtTheBounds() {
        // 0 and 20 are the ends of the numbered range; -1 and 21 lie outside it and give two
        // different filled circles.
        assertEquals("●", ViewUtils.getNoticeNumberUnicode(-1));
        assertEquals("\u24FF", ViewUtils.getNoticeNumberUnicode(0));
        assertEquals("\u24F4", ViewUtils.getNoticeNumberUnicode(20));
        assertEquals("⬤", ViewUtils.getNoticeNumberUnicode(21));
    }

    @Test
    public void toolbarHeightAndVisibility() {
        assertTrue(ViewUtils.getToolbarHeight(activity) > 0);
        View view = new View(activity);
        // With these flags the view turns GONE at once and keeps an animation attached.
        ViewUtils.goneView(view, true, false);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(view.getAnimation() != null);
        ViewUtils.showView(view, false, false);
        assertEquals(View.VISIBLE, view.getVisibility());
        // A null view is accepted: the test passes only if this call throws nothing.
        ViewUtils.goneView(null, true, true);
    }
}
