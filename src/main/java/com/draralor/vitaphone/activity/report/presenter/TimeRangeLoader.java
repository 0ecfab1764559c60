/*
 * Four calls, one per time range, each starting that range's data request.
 */
package com.draralor.vitaphone.activity.report.presenter;

public interface TimeRangeLoader {
    void loadYear();

    void loadMonth();

    void loadWeek();

    void loadDay();
}
