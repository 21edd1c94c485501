/*
 * Backs a list of image folders. Each row is inflated once and then reused through convertView. It
 * is filled with a cover thumbnail decoded near 200 px, the folder name, and the count followed by
 * 张. The list is kept by reference, not copied.
 */
package cn.dallavo.edu.app.ui.publishshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallavo.edu.app.R;

import java.util.List;

/**
 * The device's image folders: cover, name and image count. A null list shows no folder.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<ImageBucketBean> mList;

    public ImageBucketAdapter(Context context, List<ImageBucketBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ImageBucketBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Inflating with attachToRoot false applies the
        // parent's layout params and leaves adding the view to the list.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_image_bucket, parent, false);
        ImageBucketBean bucket = getItem(position);
        ((ImageView) view.findViewById(R.id.img_cover)).setImageBitmap(Thumbnails.decode(bucket.getTopImagePath(), 200));
        ((TextView) view.findViewById(R.id.tv_name)).setText(bucket.getImageBucketName());
        ((TextView) view.findViewById(R.id.tv_count)).setText(bucket.getImageCount() + "张");
        return view;
    }
}
