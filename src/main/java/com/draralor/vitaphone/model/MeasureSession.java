/*
 * Groups one MeasureData summary with a list of DynamicMeasureStatistic points and a list of
 * DynamicMeasureReport reports, all set from outside.
 */
package com.draralor.vitaphone.model;

import com.draralor.vitaphone.activity.measure.DynamicMeasureReport;
import com.draralor.vitaphone.activity.measure.DynamicMeasureStatistic;

import java.util.List;

public class MeasureSession {

    private MeasureData summary;
    private List<DynamicMeasureStatistic> points;
    private List<DynamicMeasureReport> reports;

    public List<DynamicMeasureReport> getReports() {
        return reports;
    }

    public void setSummary(MeasureData summary) {
        this.summary = summary;
    }

    public void setPoints(List<DynamicMeasureStatistic> points) {
        this.points = points;
    }

    /**
     * The list reference is stored as given, so later changes to that list show through
     * getReports.
     */
    public void setReports(List<DynamicMeasureReport> reports) {
        this.reports = reports;
    }
}
