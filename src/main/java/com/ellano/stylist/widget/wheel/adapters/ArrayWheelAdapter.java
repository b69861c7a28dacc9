/*
 * Gives WheelView the count and text of a fixed array: a null element shows as an empty string,
 * and the context is not kept.
 */
package com.ellano.stylist.widget.wheel.adapters;

import android.content.Context;

/**
 * 以数组为数据的滚轮Adapter，数组可以为空
 */
public class ArrayWheelAdapter<T> {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
