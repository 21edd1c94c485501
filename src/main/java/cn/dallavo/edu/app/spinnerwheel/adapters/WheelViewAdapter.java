package cn.dallavo.edu.app.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *  Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * 获取到项目
     *
     * @param index 项目索引
     * @param convertView 可重复使用的视图，如果不能可以为空。
     * @param parent 父视图。需要设置为视图布局中的父级。
     * @return 返回项目视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取到[ 项目 ] 的数量
     *
     * @return the count of items
     */
    int getItemsCount();

    /**
     * 返回空项目布局视图
     *
     * @param convertView 视图。可重复使用的视图，如果不能可以为空。需要Convert为空项目布局
     * @param parent 父视图。需要设置空项目布局视图的父级。
     * @return 返回空项目布局视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
