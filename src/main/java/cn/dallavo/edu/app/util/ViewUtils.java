/*
 * Static helpers for Android views: converting dp and theme sizes to pixels, fading views in or
 * out, reaching nested children by index path, layering badges over icons, adding a count badge to
 * a navigation container, and formatting counts and ratings as text. Each method works only on the
 * Context, View or values passed to it, so the methods can be called in any order.
 */
package cn.dallavo.edu.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.widget.BadgeDrawable;

import java.util.Arrays;
import java.util.Random;

public class ViewUtils {

    private static final Random RANDOM = new Random();

    /**
     * Resolves the theme's actionBarSize attribute to pixels and returns 0 when the theme does not
     * define it.
     */
    public static int getToolbarHeight(Context context) {
        final int[] attrs = new int[]{ R.attr.actionBarSize };
        TypedArray ta             = context.getTheme().obtainStyledAttributes(attrs);
        int        toolbarHeight = (int) ta.getDimension(0, 0);
        // The TypedArray is a pooled framework object, so it is recycled once the value has been
        // read.
        ta.recycle();
        return toolbarHeight;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input, e.g. 3dp
     * at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(float dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * @param ongoing whether to use the slower fade duration.
     */
    public static void showView(View v, boolean anim, boolean ongoing){
        // A null view is ignored; with anim set, a view that is already visible is left alone so a
        // repeated call does not restart the fade.
        if(v != null){
            if(anim){
                if(v.getVisibility() != View.VISIBLE){
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(ongoing? 300 : 150);
                    alphaAnimation.setInterpolator(MaterialInterpolator.getInstance());
                    // Cancels any fade still running, such as one started by goneView, before this
                    // one begins.
                    v.clearAnimation();
                    v.startAnimation(alphaAnimation);
                    v.setVisibility(View.VISIBLE);
                }
            }else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirrors showView with a fade from opaque to transparent; the visibility changes as soon as
     * the fade starts, not when it ends.
     */
    public static void goneView(View v, boolean anim, boolean ongoing){
        if(v != null) {
            if(anim){
                if(v.getVisibility() != View.GONE){
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(ongoing? 300 : 150);
                    alphaAnimation.setInterpolator(MaterialInterpolator.getInstance());
                    v.clearAnimation();
                    v.startAnimation(alphaAnimation);
                    v.setVisibility(View.GONE);
                }
            }else {
                v.setVisibility(View.GONE);
            }
        }
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen size bits and compares them, since the size constants rise from
        // small to xlarge, so large and xlarge screens both count.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideStatusBar(Activity activity) {
        // The flag and the mask are the same value, so only the fullscreen bit of the window
        // changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Follows a path of child indexes, e.g. (root, 1, 0) returns child 0 of root's child 1; at
     * least one index is required, and a step that reaches a view that is not a ViewGroup yields
     * null.
     */
    public static View findChildViewByIndexs(View view, int... indexes) {
        View result = null;
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() >= indexes[0]) {
                result = viewGroup.getChildAt(indexes[0]);
                if (indexes.length > 1) {
                    // Recurses with a copy of the remaining indexes, dropping the one just used.
                    result = findChildViewByIndexs(result, Arrays.copyOfRange(indexes, 1, indexes.length));
                }
            }
        }
        return result;
    }

    public static Drawable getHasNotificationDrawable(Context context, @DrawableRes int drawableId, String text){
        // Loads the layer-list resource and mutates it, so the layer swaps below do not change
        // other drawables loaded from the same resource.
        LayerDrawable ld = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.ic_drawable_hasnotifactoin).mutate();

        Drawable original = ContextCompat.getDrawable(context, drawableId);
        ld.setDrawableByLayerId(R.id.ic_original, original);

        // With null or empty text the badge layer keeps what the resource defines.
        if(!TextUtils.isEmpty(text)){
            BadgeDrawable icBadge = new BadgeDrawable(context);
            icBadge.setText(text);
            ld.setDrawableByLayerId(R.id.ic_badge, icBadge);
        }
        return ld;
    }

    /**
     * Same layering as the resource-id overload, but uses a drawable the caller has already built.
     */
    public static Drawable getHasNotificationDrawable(Context context, Drawable drawable, String text){

        LayerDrawable ld = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.ic_drawable_hasnotifactoin).mutate();

        ld.setDrawableByLayerId(R.id.ic_original, drawable);

        if(!TextUtils.isEmpty(text)){
            BadgeDrawable icBadge = new BadgeDrawable(context);
            icBadge.setText(text);
            ld.setDrawableByLayerId(R.id.ic_badge, icBadge);
        }
        return ld;
    }


    public static void appendBadgedView(Context context, ViewGroup naviView, int number) {
        // Any earlier badge is removed first, so calling again replaces the badge rather than
        // adding a second one; a count of 0 only removes it.
        View viewExisted = naviView.findViewById(R.id.tab_badge);
        if (viewExisted != null) {
            naviView.removeView(viewExisted);
        }

        if (number != 0) {
            TextView badgeView = (TextView) LayoutInflater.from(context).inflate(R.layout.badge_view_text, null);
            String content = String.valueOf(number);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(4, 0, 0, 0);

            badgeView.setLayoutParams(layoutParams);


            // A negative count shows an empty 28 by 28 pixel dot; setWidth and setHeight take
            // pixels, not dp.
            if(number < 0){
                content = "";
                badgeView.setWidth(28);
                badgeView.setHeight(28);
            }

            // Counts above 99 are shortened, e.g. 150 shows "9+".
            if(number > 99){
                content = "9+";
            }

            badgeView.setText(content);
            naviView.addView(badgeView);
        }
    }

    /**
     * A negative count returns the first string and a count above 20 returns the second; 0 to 20
     * pick by position from the 21-entry table.
     */
    public static String getNoticeNumberUnicode(int number){
        String result = "●";
            if(number < 0) return result;
        String uni;
        if (number > 20){
            uni = "⬤";
        }else {
            String[] unicode = new String[]{"\u24FF", "\u2776", "\u2777", "\u2778", "\u2779", "\u277A", "\u277B", "\u277C", "\u277D", "\u277E", "\u277F", "\u24EB", "\u24EC", "\u24ED", "\u24EE", "\u24EF", "\u24F0", "\u24F1", "\u24F2", "\u24F3", "\u24F4"};
            uni = unicode[number];
        }
        return uni;
    }


    /**
     * Margins change only when the view's layout params support them; otherwise the call does
     * nothing.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Rounds the parsed number and fills that many of the five stars, e.g. "3.6" rounds to 4 and
     * gives "★★★★☆ 4.0"; text that does not parse leaves n at 0 and gives "☆☆☆☆☆ 0.0".
     */
    public static String getStarsByNumber(String number){
        char[] stars = new char[]{'☆','☆','☆','☆','☆'};
        int n = 0;
        try {
            float f = Float.parseFloat(number);
            n = Math.round(f);
            for (int i = 0; i < n; i++){
                stars[i]= '★';
            }
        }catch (Exception e){
        }
        return new String(stars) + " " + String.valueOf(n) + ".0";
    }
}
