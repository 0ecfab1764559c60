/*
 * Displays a single temperature measurement handed over by the launching screen. The record
 * arrives as a Serializable extra under "TempSingleBean". Its raw value is scaled to degrees and
 * written both as text and to the status view, and its stop time is formatted down to the minute.
 * One tappable view on the page opens the temperature explainer screen.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.report.fragment.TempReportFragment;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.views.TempStatusView;

/**
 * 体温单次测量报告
 */
@SuppressLint("ResourceAsColor")
public class TempSingleMeasureActivity extends BaseTitleActivity implements View.OnClickListener {
	
	private TextView tempValueText;
	private TempStatusView tempStatusView;
	private TextView dateTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_single_measure);
		
		this.setTitleColor(R.color.three_level_title_color);
		this.setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);
		this.setTitleText("报告");
		// initViews has to run first, since showTempSnapshot writes into the views it looks up.
		initViews();
		showTempSnapshot();
	}
	
	private void showTempSnapshot() {
		// Precondition: the launcher must put a TempReportFragment.TempSnapshot under this key; if
		// the extra is missing, getSerializableExtra returns null and the next line throws.
		TempReportFragment.TempSnapshot tempDataBean = (TempReportFragment.TempSnapshot) getIntent().getSerializableExtra("TempSingleBean");
		// The raw reading is divided by ten, so 365 becomes 36.5f; the float divisor keeps the
		// fractional part that integer division would drop.
		float tempValue = tempDataBean.getTemp()/10.0f;
		tempValueText.setText(""+tempValue);
		tempStatusView.setValue(tempValue);
		// The stop time is used as epoch milliseconds and shown with minute precision.
		long dateTime = tempDataBean.getStopTime2();
		dateTimeText.setText(DateUtil.formatDateTime(dateTime, "yyyy-MM-dd HH:mm"));
	}

	private void initViews(){
		tempValueText = (TextView) findViewById(R.id.tv_temp_value);
		tempStatusView = (TempStatusView) findViewById(R.id.temp_status_view);
		dateTimeText = (TextView) findViewById(R.id.tv_date_time);
		findViewById(R.id.tv_liaojie_nibp).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the only view registered with this listener, so it is the only case handled; a
		// tap opens TempStudyActivity.
		case R.id.tv_liaojie_nibp:
			Intent intent = new Intent(TempSingleMeasureActivity.this,TempStudyActivity.class);
			startActivity(intent);
			break;
		}
	}
}
