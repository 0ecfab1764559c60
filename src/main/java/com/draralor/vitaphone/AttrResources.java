/*
 * Re-exports the generated styleable arrays under AttrResources.Styleable, so the chart views read
 * exactly the attribute sets the resource compiler produced for them.
 */
package com.draralor.vitaphone;

/**
 * Attribute arrays of the chart views, under the name those views read them by. Each is the
 * declare-styleable of the same name in res/values/attrs.xml.
 */
public final class AttrResources {

    public static final class Styleable {
        public static final int[] TrendChartView = R.styleable.TrendChartView;
        public static final int[] NibpSquareView = R.styleable.NibpSquareView;
        public static final int[] HighLowNibpChartView = R.styleable.HighLowNibpChartView;
    }
}
