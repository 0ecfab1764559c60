/*
 * Holds a fixed array of items for WheelView, which asks it for the count and for each row's text
 * by index. A null array counts as empty, and String.valueOf turns a null item into the text
 * "null".
 */
package com.draralor.vitaphone.views.wheel;

/**
 * 滚轮的数据源：一组固定的选项，每项以 toString() 显示
 */
public class ArrayWheelAdapter<T> {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Returns the text shown for the item, or null for an index outside the items.
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(items[index]);
    }
}
