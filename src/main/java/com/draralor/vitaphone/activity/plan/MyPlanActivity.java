/*
 * Hosts the plan tabs and an add-reminder dialog. The title-bar right button opens a dialog
 * holding a column of reminder rows. Touching a row's time field opens a bottom popup with hour
 * and minute wheels. Submitting writes the time into that row, shows its delete icon, and appends
 * a new empty row if the row was empty before. The OK button walks the rows and prints each time.
 * remindContainer, timePickerWindow and pickHour/pickMinute are shared across these steps: a null
 * timePickerWindow means no picker is open, and the pick fields carry the last time into the next
 * picker.
 */
package com.draralor.vitaphone.activity.plan;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.plan.fragment.HealthPlanFragment;
import com.draralor.vitaphone.activity.plan.fragment.MyAddPlanFragment;
import com.draralor.vitaphone.activity.plan.fragment.TodayPlanFragment;
import com.draralor.vitaphone.base.BaseTabFragmentActivity;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.views.wheel.ScreenSize;
import com.draralor.vitaphone.views.wheel.TimePickerWheel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 *体征计划
 *
 */
public class MyPlanActivity extends BaseTabFragmentActivity implements View.OnClickListener{
	static final String TAG = MyPlanActivity.class.getSimpleName();

	/**
	 * Non-null exactly while a picker popup is open. Every dismissal resets it to null, so the
	 * next touch builds a fresh popup.
	 */
	private PopupWindow timePickerWindow;
	Button okButton;
	LinearLayout remindContainer;
	TimePickerWheel timePicker;
	Button cancelButton;
	Button submitButton;
	/**
	 * The view the picker was opened from, kept so the submit handler can pass it to addRemindRow
	 * later.
	 */
	View anchorView;
	boolean cyclic = true;
	
	long lastTouchTime = 0;
	//提醒时间 小时
	int pickHour = 0;
	//提醒时间 分钟
	int pickMinute = 0;
	int pendingIndex = 0;

	@SuppressLint("NewApi")
	private void addRemindRow(final View anchorView){
		// Row sizes and margins are fixed pixel values, not density-scaled units.
		LayoutParams layoutParams = new LayoutParams(520,80);
		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		final LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(layoutParams);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundResource(R.drawable.background_input_realtion);
		row.setGravity(Gravity.CENTER_VERTICAL);

		layoutParams2.leftMargin = 28;
		TextView time = new TextView(this);
		time.setLayoutParams(layoutParams2);
		time.setText(R.string.reminding_time);
		time.setTextSize(16);
		time.setTextColor(0x66000000);
		
		LayoutParams layoutParams4 = new LayoutParams(240,80);
		layoutParams4.leftMargin = 24;
		final EditText text = new EditText(this);
		text.setLayoutParams(layoutParams4);
		text.setTextSize(16);
		text.setTextColor(0x99000000);
		text.setBackground(null);
		// The time is only entered through the wheel popup, so the field must not raise the soft
		// keyboard.
		disableSoftKeyboard(text);
		TextPaint tp = text.getPaint();
		tp.setFakeBoldText(true);

		LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		final ImageView remove = new ImageView(this);

		Drawable drawable = getResources().getDrawable(R.drawable.plan_remind_del);
		remove.setImageDrawable(drawable);
		remove.setLayoutParams(layoutParams3);
		// Hidden until the row gets a time; the submit handler makes it visible.
		remove.setVisibility(View.GONE);
		remove.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The row is removed on the press itself. The remaining rows are then restyled so
				// the new first and last rows get the right top and bottom backgrounds.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setAlpha(0.8f);
					remindContainer.removeView(row);
					updateRowBackgrounds();
				}else{
					v.setAlpha(1.0f);
				}
				return false;
			}
		});

		row.addView(time);
		row.addView(text);
		row.addView(remove);
		// Every row is added through this method, so updateRowBackgrounds sees the full column
		// after each insert.
		remindContainer.addView(row);
		
		updateRowBackgrounds();

		text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(text.getText().length() > 0){
						// The text is parsed as "hour:minute" so the wheel reopens at the stored
						// time. Text without ":" makes str[1] throw.
						String str[] = text.getText().toString().split(":");
						pickHour = Integer.parseInt(str[0]);
						pickMinute = Integer.parseInt(str[1]);
					}
					showTimePicker(v,text,remove);
				}
				return false;
			}
		});
	}

	private void showTimePicker(final View anchorView, final EditText text, final ImageView remove) {
		// While a popup is open, further touches do nothing. The text and remove arguments are
		// captured only by the popup that is built.
		if(timePickerWindow == null){
			this.anchorView = anchorView;
			final View contentView = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
			cancelButton = (Button)contentView.findViewById(R.id.cancel);
			submitButton = (Button)contentView.findViewById(R.id.submit);
			ScreenSize screenSizeTool = new ScreenSize(MyPlanActivity.this);
			timePicker = new TimePickerWheel(contentView,cyclic);
			timePicker.screenHeight = screenSizeTool.getHeight();
			Calendar calendar = Calendar.getInstance();
			// Calendar.HOUR is the 12-hour field (0–11), so the default hour never exceeds 11.
			if(pickHour == 0) pickHour = calendar.get(Calendar.HOUR);
			if(pickMinute == 0) pickMinute = calendar.get(Calendar.MINUTE);
			timePicker.setupWheels(pickHour,pickMinute);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Full screen width, 500 px tall, anchored to the bottom of the window with a -100
			// vertical offset.
			timePickerWindow = new PopupWindow(contentView,metrics.widthPixels,500);
			timePickerWindow.setAnimationStyle(R.style.AnimBottom);
			timePickerWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, -100);
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(timePickerWindow != null){
						timePickerWindow.dismiss();
						timePickerWindow = null;
					}
				}
			});
			
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a row that was still empty spawns a new row, so filling the last row
					// keeps one blank row at the end. Editing a row that already has a time adds
					// nothing.
					if(text.getText().length() <= 0){
						addRemindRow(MyPlanActivity.this.anchorView);
					}
					pickHour = timePicker.getHour();
					pickMinute = timePicker.getMinute();
					text.setText(timePicker.getTime());
					if(remove != null)
						remove.setVisibility(View.VISIBLE);
					if(timePickerWindow != null){
						timePickerWindow.dismiss();
						timePickerWindow = null;
					}
				}
			});
		}
		
		return;
	}

	/**
	 * 禁用输入法
	 * @param et
	 */
	private void disableSoftKeyboard(EditText et){
		// API level 10 and below can simply drop the input type. Newer levels hide the window's
		// soft input and call setShowSoftInputOnFocus(false) by reflection.
		if(Build.VERSION.SDK_INT<=10){
			et.setInputType(InputType.TYPE_NULL);
		}else{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method method;
				method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(et, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void buildTabs(){
		setTitleText("我的计划");
	}
	
	private void createPopup(){
		setRightButtonBackgroundResource(R.drawable.ic_add_device);
		setRightButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
	}
	
	private void showAddDialog() {
		// A new dialog is built on every tap, so okButton and remindContainer are rebound to the
		// latest dialog's views.
		BigBaseDialog dialog = new BigBaseDialog(this);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back first closes an open time picker and consumes the key. The dialog itself
				// only closes on a back press when no picker is open.
				if (keyCode == KeyEvent.KEYCODE_BACK && timePickerWindow != null) {
					timePickerWindow.dismiss();
					timePickerWindow = null;
					return true;
				}
				return false;
			}
		});
		
		dialog.setContentView(R.layout.dialog_plan_remind_add);
		View view = dialog.getContentLayout();
		okButton = (Button) view.findViewById(R.id.btn_ok);
		remindContainer = (LinearLayout) view.findViewById(R.id.linearlyout);
		okButton.setOnClickListener(this);
		// The first row is added right away, so the dialog never opens empty.
		addRemindRow(view);
		dialog.showCancelButton();
		dialog.show();
	}
	
	private void updateRowBackgrounds() {
		// One row gets the standalone background, and two rows get top and bottom. Three or more
		// get top, center for each middle row, and bottom; for example, four rows become top,
		// center, center, bottom. With zero rows, nothing is changed.
		if(remindContainer.getChildCount()==1){
    		((LinearLayout)remindContainer.getChildAt(0)).setBackgroundResource(R.drawable.background_input_realtion);
    	}
    	else if(remindContainer.getChildCount()==2){
    		LinearLayout row1 = (LinearLayout)remindContainer.getChildAt(0);
    		LinearLayout row2 = (LinearLayout)remindContainer.getChildAt(1);
    		row1.setBackgroundResource(R.drawable.ed_sync_nibp_top_bg);
    		row2.setBackgroundResource(R.drawable.ed_sync_nibp_bottom_bg);
    	}
    	else if(remindContainer.getChildCount() >= 3){
    		((LinearLayout)remindContainer.getChildAt(0)).setBackgroundResource(R.drawable.ed_sync_nibp_top_bg);
    		for(int i = 0; i < remindContainer.getChildCount(); i++){
    			if(i == 0 || i == remindContainer.getChildCount() - 1)
    				continue;
    			((LinearLayout)remindContainer.getChildAt(i)).setBackgroundResource(R.drawable.ed_sync_nibp_center);
    		}
    		((LinearLayout)remindContainer.getChildAt(remindContainer.getChildCount() - 1)).setBackgroundResource(R.drawable.ed_sync_nibp_bottom_bg);
    	}
	}

	@Override
	protected int getOffscreenPageLimit() {
		return 2;
	}

	@Override
	protected String[] getTabTitles() {
		// Titles are matched to createTabFragments by position, so both arrays must keep the same
		// order.
		return new String[]{"今日计划","健康计划","我的添加"};
	}

	@Override
	protected List<Fragment> createTabFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new TodayPlanFragment());
		fragments.add(new HealthPlanFragment());
		fragments.add(new MyAddPlanFragment());
		return fragments;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			for(int i = 0; i < remindContainer.getChildCount(); i++){
				LinearLayout row = (LinearLayout)remindContainer.getChildAt(i);
				// Index 1 is the EditText, because addRemindRow adds the label, then the text,
				// then the remove icon.
				EditText edit = (EditText)row.getChildAt(1);
				String str = edit.getText().toString();
				System.out.println(str);
			}
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		buildTabs();
		createPopup();
	}
}
