/*
 * Static holder that shares one list of dynamic detail rows, plus ready and paused flags, across
 * callers; all state is class-wide.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.bean.DynamicDetailDateTable;

import java.util.ArrayList;
import java.util.List;

public class DynamicDataHolder {
    private static List<DynamicDetailDateTable> dataList = new ArrayList<>();
    private static boolean ready;
    private static boolean paused;

    public static List<DynamicDetailDateTable> getDataList() {
        return dataList;
    }

    public static void setDataList(List<DynamicDetailDateTable> dataList) {
        // The old list is emptied in place before the field points at the caller's list. Anyone
        // still holding the old reference sees it empty, and the new list is stored as given.
        DynamicDataHolder.dataList.clear();
        DynamicDataHolder.dataList = dataList;
    }

    public static void setReady(boolean ready) {
        DynamicDataHolder.ready = ready;
    }

    public static void setPaused(boolean paused) {
        DynamicDataHolder.paused = paused;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isPaused() {
        return paused;
    }
}
