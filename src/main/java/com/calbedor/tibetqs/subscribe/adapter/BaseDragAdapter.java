package com.calbedor.tibetqs.subscribe.adapter;

/**
 * Adapter side of a drag grid: moves items and hides the dragged slot.
 */
public interface BaseDragAdapter {

    /**
     * 排序
     * @param oldpos
     * @param newpos
     */
    public void reorderItems(int oldpos, int newpos);

    /**
     * 隐藏指定位置的Item
     * @param pos
     */
    public void setHideItem(int pos);

}
