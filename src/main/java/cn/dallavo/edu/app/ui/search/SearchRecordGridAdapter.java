package cn.dallavo.edu.app.ui.search;

import android.content.Context;

import java.util.List;

/**
 * The search history grid: the same text cells as the category grid.
 */
public class SearchRecordGridAdapter extends CategoryFilterGridAdapter {

    public SearchRecordGridAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
