package cn.dallavo.edu.app.spinnerwheel;

/**
 * 监听
 */
public interface OnWheelChangedListener {
    /**
     * 当前的项目改变时
     *
     * @param wheel    滚动
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
