/*
 * Re-exports the generated R.styleable attribute arrays as constants so report views can get them
 * through this class. Each field refers to the same array instance as R, because it is a plain
 * reference assignment.
 */
package com.draralor.vitaphone.resources;

import com.draralor.vitaphone.R;

/**
 * Attribute arrays of the report views, under the name those views read them by. Each is the
 * declare-styleable of the same name in res/values/attrs.xml.
 */
public final class Styleable {
    public static final int[] HrvTrendView = R.styleable.HrvTrendView;
    public static final int[] BreathValueView = R.styleable.BreathValueView;
    public static final int[] CirclePieView = R.styleable.CirclePieView;
    public static final int[] ReportLinearLayoutMultiText = R.styleable.ReportLinearLayoutMultiText;
}
