package com.draralor.vitaphone.views.wheel;

/**
 * 滚轮选中项变化的监听
 */
public interface OnWheelChangedListener {

    /**
     * Called after the current item of the wheel has changed.
     *
     * @param wheel    the wheel whose item changed
     * @param oldValue index of the item before the change
     * @param newValue index of the item now selected
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
