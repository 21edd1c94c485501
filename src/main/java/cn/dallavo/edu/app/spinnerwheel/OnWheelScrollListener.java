package cn.dallavo.edu.app.spinnerwheel;

/**
 * 使用监听器滚动
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用
     * @param wheel the wheel view
     */
    void onScrollingStarted(AbstractWheel wheel);
    
    /**
     * 滚动结束时调用
     * @param wheel the wheel view
     */
    void onScrollingFinished(AbstractWheel wheel);
}
