/*
 * Adapts a list of strings to grid cells inflated from item_grid_text. The layout's root must be a
 * TextView, since getView casts it. The list is kept by reference and must not be null, because
 * getCount reads its size.
 */
package cn.dallavo.edu.app.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dallavo.edu.app.R;

import java.util.List;

/**
 * A grid of texts: the category names on the search screen.
 */
public class CategoryFilterGridAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<String> mList;

    public CategoryFilterGridAdapter(Context context, List<String> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. New cells are inflated without attaching, and the
        // grid adds them itself.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(R.layout.item_grid_text, parent, false));
        view.setText(getItem(position));
        return view;
    }
}
