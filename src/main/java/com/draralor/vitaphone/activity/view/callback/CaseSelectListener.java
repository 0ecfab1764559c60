package com.draralor.vitaphone.activity.view.callback;

import com.draralor.vitaphone.bean.ImageCaseInfo;

/**
 * T is the list type delivered to onCasesLoaded.
 */
public interface CaseSelectListener<T> {

	void onCasesLoaded(T cases);

	void onImageCaseUploaded(ImageCaseInfo imageCaseInfo);

	void onRequestFailed(int statusCode);

	void onLoadFinished();

	void onLoadStarted();
}
