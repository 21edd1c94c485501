/*
 * Covers small helpers under Robolectric: the scrim drawable from DrawableUtils and the clamp from
 * MathUtils, the long-press hint of CheatSheetUtils, and the Gson instance that GsonHelper
 * returns.
 */
package com.renvirel.android.open.feed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.dallavo.edu.app.ui.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedUtilsTest {

    @Test
    public void scrimIsCappedAndClamped() {
        PaintDrawable scrim = (PaintDrawable) DrawableUtils.makeScrimDrawable(Gravity.BOTTOM);
        // 102 is 40% of 255.
        assertEquals(102, scrim.getAlpha());
        scrim.setBounds(0, 0, 10, 100);
        // The gradient comes from a shader factory, which must return a shader for the drawable's
        // 10 by 100 bounds.
        assertTrue(scrim.getShaderFactory().resize(10, 100) != null);
        assertEquals(1f, MathUtils.clamp(3f, 0f, 1f), 0f);
        assertEquals(0f, MathUtils.clamp(-2f, 0f, 1f), 0f);
        assertEquals(0.5f, MathUtils.clamp(0.5f, 0f, 1f), 0f);
    }

    @Test
    public void cheatSheetToastsOnlyWithText() {
        Activity activity = Robolectric.setupActivity(BaseActivity.class);
        View view = new View(activity);
        CheatSheetUtils.setup(view, "关注");
        // A hint with text consumes the long click and shows that text as the latest toast.
        assertTrue(view.performLongClick());
        assertEquals("关注", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        View empty = new View(activity);
        // The view gets a parent; with no text, its long click is not consumed and no toast is
        // made.
        new LinearLayout(activity).addView(empty);
        CheatSheetUtils.setup(empty);
        assertFalse(empty.performLongClick());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void gsonHelperWritesNullsBehindTheGuard() {
        Map<String, String> map = new HashMap<>();
        map.put("a", null);
        // The expected output starts with Gson's non-executable prefix and keeps the null map
        // value, which a default Gson drops.
        assertEquals(")]}'\n{\"a\":null}", GsonHelper.get().toJson(map));
    }
}
