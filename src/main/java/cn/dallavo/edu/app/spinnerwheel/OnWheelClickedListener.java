package cn.dallavo.edu.app.spinnerwheel;

/**
 * 滚轮项目点击监听器
 */
public interface OnWheelClickedListener {
    /**
     * 项目被点击
     *
     * @param wheel     the wheel view
     * @param itemIndex the item index
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
