/*
 * Feeds the spinnerwheel one centred 18 sp TextView per string of a fixed array. getItem reuses a
 * recycled TextView or builds one through getEmptyItem, so real and empty rows share the same
 * padding and text size.
 */
package cn.dallavo.edu.app.ui.search;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dallavo.edu.app.spinnerwheel.adapters.WheelViewAdapter;

/**
 * The options of one search filter, as rows of the filter wheel.
 */
public class CategoryAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final String[] mItems;
    /**
     * Holds the registered observers; nothing in this class notifies them.
     */
    private final DataSetObservable mObservable = new DataSetObservable();

    public CategoryAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A convertView that is not a TextView is ignored. getEmptyItem gets null so that it
        // builds a fresh row rather than returning that view.
        TextView view = convertView instanceof TextView ? (TextView) convertView : (TextView) getEmptyItem(null, parent);
        view.setText(mItems[index]);
        return view;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        TextView view = new TextView(mContext);
        // 10 dp of vertical padding in pixels, e.g. 30 px at density 3.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        // A size given without a unit is in sp.
        view.setTextSize(18);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
