/*
 * Pairs a DynamicDetailDateTable with a SlideLayout. The constructor creates the SlideLayout from
 * the given context, while the table stays null until setContinuousMeasureTable is called or the
 * public field is assigned.
 */
package com.draralor.vitaphone.bean;

import android.content.Context;

import com.draralor.vitaphone.views.SlideLayout;

public class ContinuousReportList {

	public void setContinuousMeasureTable(DynamicDetailDateTable dynamicDetailDateTable) {
		this.continuousMeasureTable = dynamicDetailDateTable;
	}

	public DynamicDetailDateTable getContinuousMeasureTable() {
		return continuousMeasureTable;
	}
	public DynamicDetailDateTable continuousMeasureTable;
	private SlideLayout slideView;

	public void setSlideView(SlideLayout slideView) {
		this.slideView = slideView;
	}

	public SlideLayout getSlideView() {
		return slideView;
	}

	public ContinuousReportList(Context context) {
		this.slideView = new SlideLayout(context);
	}

}
