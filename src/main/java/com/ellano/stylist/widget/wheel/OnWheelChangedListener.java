package com.ellano.stylist.widget.wheel;

/**
 * 滚轮当前条目改变的监听
 */
public interface OnWheelChangedListener {

    /**
     * 当前条目由oldValue变为newValue时回调
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
