/*
 * Sets the risk-assessment layout as the fragment's content when it is created. initViews does
 * nothing, and onClick matches no view id, so clicks have no effect.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.os.Bundle;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseFragment;

public class RiskAssessmentFragment extends BaseFragment implements View.OnClickListener {
	
	private void initViews(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_risk_assessment);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
}
