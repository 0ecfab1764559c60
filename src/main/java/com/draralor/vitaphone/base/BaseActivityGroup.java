/*
 * Registers each group with the application's activity manager in onCreate and removes it in
 * onDestroy, so it stays listed between those two callbacks.
 */
package com.draralor.vitaphone.base;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.draralor.vitaphone.VitaPhoneApplication;

public class BaseActivityGroup extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VitaPhoneApplication.getActivityManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VitaPhoneApplication.getActivityManager().removeActivity(this);
	}
}
