/*
 * Backs an AdapterView with one folder's images, filling a reused or newly inflated cell with each
 * ImageItem's thumbnail and selection flag. The list is held by reference, not copied, so changes
 * to it appear after a notify.
 */
package cn.dallavo.edu.app.ui.publishshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dallavo.edu.app.R;

import java.util.List;

/**
 * One folder's images; each cell's R.id.img_selectFlag is selected exactly when its item is.
 */
public class ImageAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<ImageItem> mList;

    public ImageAdapter(Context context, List<ImageItem> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_image, parent, false);
        ImageItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.img_image)).setImageBitmap(Thumbnails.decode(item.getImagePath(), 120));
        // Set on every bind, so a recycled cell never keeps the previous item's flag.
        view.findViewById(R.id.img_selectFlag).setSelected(item.isSelected());
        return view;
    }
}
