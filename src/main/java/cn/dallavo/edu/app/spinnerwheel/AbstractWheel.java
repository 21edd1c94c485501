/*
 * Scrolls a vertical column of adapter-made item views, with currentItem plus a pixel offset as
 * its whole position. Drags feed the finger's movement to scrollBy. On release, a Scroller fling
 * is stepped every 10 ms by animationStep, which passes each change in the Scroller's position to
 * scrollBy. When the fling ends, settle either starts a short scroll to the nearest whole item or,
 * once the offset is zero, tells listeners scrolling finished. Subclasses supply the item size,
 * the touch coordinate and placeItems, which turns the position into a translation; any adapter
 * change rebuilds every item view.
 */
package cn.dallavo.edu.app.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.dallavo.edu.app.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of its adapter's items with the current one in the middle. Dragging and flinging
 * scroll it; it then settles on a whole item and tells its scrolling listeners.
 */
public abstract class AbstractWheel extends FrameLayout {
    /**
     * Delay between animation frames; fling and settle both run by posting animationStep with it.
     */
    private static final int FRAME_MS = 10;
    /**
     * Length of the snap scroll that settle starts to reach a whole item.
     */
    private static final int SETTLE_MS = 300;

    protected final LinearLayout itemsLayout;
    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    protected int visibleItems = 5;
    /** How far (px) the wheel is scrolled past the current item, towards later items when positive. */
    protected int scrollingOffset;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final Paint linePaint = new Paint();
    private VelocityTracker velocityTracker;
    private float lastTouch;
    /**
     * The Scroller's Y at the previous frame, so each frame scrolls only by the change since then;
     * it is reset to 0 before each fling or snap because both start at 0.
     */
    private int lastScrollerPosition;
    /**
     * True from the first move of a drag until settle finds the offset at zero, which keeps
     * onScrollingStarted and onScrollingFinished paired: a second touch during a snap does not
     * start again.
     */
    private boolean scrolling;

    /**
     * Any change the adapter reports throws away and re-creates every item view.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    /**
     * One animation frame. Because settle may start a snap scroll and post this runnable again, a
     * fling always ends on a whole item before listeners are told.
     */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int position = scroller.getCurrY();
            scrollBy(position - lastScrollerPosition);
            lastScrollerPosition = position;
            if (!scroller.isFinished()) {
                postDelayed(this, FRAME_MS);
            } else {
                settle();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linePaint.setColor(0xFFBDBDBD);
        // A FrameLayout skips onDraw by default; turning that off lets onDraw draw the selection
        // lines.
        setWillNotDraw(false);
    }

    /** The size of one item along the wheel, in pixels. */
    protected abstract int getItemDimension();

    /** The touch position along the wheel. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** Moves the items so the current item, less the offset, is in the middle. */
    protected abstract void placeItems();

    /**
     * Moves the observer from the old adapter to the new one, so only the current adapter triggers
     * rebuilds, then rebuilds at once; a null adapter leaves an empty wheel.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Stops any fling or snap first, so a pending frame cannot move the wheel after the jump. The
     * index is then clamped: 9 with 5 items becomes 4, and with no items max(0, -1) makes it 0.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        removeCallbacks(animationStep);
        currentItem = Math.max(0, Math.min(index, itemCount() - 1));
        scrollingOffset = 0;
        placeItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected int itemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Passes null as the old view, so the adapter always builds a fresh one, then re-applies
     * currentItem so it is clamped to the new count and the offset is cleared.
     */
    private void rebuildItems() {
        itemsLayout.removeAllViews();
        for (int i = 0; i < itemCount(); i++) {
            itemsLayout.addView(viewAdapter.getItem(i, null, itemsLayout));
        }
        setCurrentItem(currentItem);
        requestLayout();
    }

    /** Scrolls by delta pixels, item by item, never past the first or the last item. */
    private void scrollBy(int delta) {
        int dimension = getItemDimension();
        // With no item views the dimension is 0; returning here also avoids dividing by zero
        // below.
        if (dimension <= 0) {
            return;
        }
        // Java's truncating division and remainder give both parts the offset's sign. E.g.
        // dimension 40, item 2, offset 10, delta 75: offset 85, item 4, offset 5; from item 2,
        // offset 0, delta -50 gives item 1 with offset -10.
        int offset = scrollingOffset + delta;
        int item = currentItem + offset / dimension;
        offset %= dimension;
        if (item < 0 || (item == 0 && offset < 0)) {
            item = 0;
            offset = 0;
        } else if (item >= itemCount() - 1) {
            item = itemCount() - 1;
            offset = Math.min(offset, 0);
        }
        currentItem = item;
        scrollingOffset = offset;
        placeItems();
    }

    /** Ends a scroll on the nearest whole item. */
    private void settle() {
        int dimension = getItemDimension();
        // Past half an item the snap goes on to the next whole item in the offset's direction,
        // otherwise back. E.g. dimension 40: offset 25 gives target 15, ending at 40, which
        // scrollBy turns into the next item; offset -10 gives target 10, back to this one.
        if (scrollingOffset != 0 && dimension > 0) {
            int target = Math.abs(scrollingOffset) > dimension / 2
                    ? Integer.signum(scrollingOffset) * dimension - scrollingOffset : -scrollingOffset;
            lastScrollerPosition = 0;
            scroller.startScroll(0, 0, 0, target, SETTLE_MS);
            postDelayed(animationStep, FRAME_MS);
            return;
        }
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty lets other views handle the touch; otherwise the
        // whole gesture is consumed.
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float position = getMotionEventPosition(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(animationStep);
                lastTouch = position;
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Moving the finger up (smaller Y) gives a positive delta, toward later items; the
                // cast drops the fraction of a pixel.
                scrollBy((int) (lastTouch - position));
                lastTouch = position;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, negated like the drag delta so an upward flick flings toward
                // later items. Both up and cancel end in a fling, so even a tap goes through
                // animationStep and settle; the huge bounds leave clamping to scrollBy.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerPosition = 0;
                scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postDelayed(animationStep, FRAME_MS);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dimension = getItemDimension();
        // Two 2-px lines frame the middle slot; e.g. height 200 and item height 40 put them at 80
        // and 120.
        float top = (getHeight() - dimension) / 2f;
        canvas.drawRect(0, top, getWidth(), top + 2, linePaint);
        canvas.drawRect(0, top + dimension - 2, getWidth(), top + dimension, linePaint);
    }
}
