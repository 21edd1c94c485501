/*
 * Makes the wheel vertical: the item size is the first item view's height, the touch position is
 * Y, and items are placed by translating the whole column.
 */
package cn.dallavo.edu.app.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical wheel: items stacked top to bottom, visibleItems rows tall.
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemDimension() {
        if (itemsLayout.getChildCount() == 0) {
            return 0;
        }
        View item = itemsLayout.getChildAt(0);
        // Measures the first child unconstrained when it has no height yet, so the size is known
        // before layout; every item is taken to be as tall as the first.
        if (item.getMeasuredHeight() == 0) {
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return item.getMeasuredHeight();
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected void placeItems() {
        // Puts the current item in row visibleItems / 2. E.g. 5 rows, height 40, item 3, offset
        // 10: (2 - 3) * 40 - 10 = -50, so item 3 sits at 70, 10 px above row 2 at 80.
        itemsLayout.setTranslationY((visibleItems / 2 - currentItem) * getItemDimension() - scrollingOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the column take its natural height, then sizes the wheel to exactly visibleItems
        // rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), getItemDimension() * visibleItems);
        placeItems();
    }
}
