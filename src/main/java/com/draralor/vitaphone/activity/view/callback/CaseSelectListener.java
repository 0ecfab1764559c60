package com.draralor.vitaphone.activity.view.callback;

import com.draralor.vitaphone.bean.ImageCaseInfo;

/**
 * T is the category type delivered to onItemSelected.
 */
public interface CaseSelectListener<T> {

	void onItemSelected(T category);

	void onImageCaseSelected(ImageCaseInfo imageCaseInfo);

	void onPositionChanged(int position);

	void onDataLoaded();

	void onDataLoading();
}
