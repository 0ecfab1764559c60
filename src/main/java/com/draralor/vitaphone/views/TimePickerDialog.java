/*
 * Shows a time picker dialog with three wheels: periods filled from the caller's list, hours
 * listed 01 to 23 then 00, and minutes 00 to 59. onCreate sets the layout, binds the buttons and
 * pickers, then fills them; fillPickers must run after bindViews because it uses the picker
 * fields. An initial value of the form "<period> HH:mm" preselects each wheel. The confirm button
 * hands the three selected texts to the listener before closing.
 */
package com.draralor.vitaphone.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.draralor.vitaphone.R;

import java.util.ArrayList;

/**
 * 
 * 时间选择器
 * 
 */
public class TimePickerDialog extends Dialog {
    ArrayList<String> periods =new ArrayList<String>();
    ArrayList<String> hours = new ArrayList<String>();
    ArrayList<String> minutes = new ArrayList<String>();
    private ScrollerNumberPicker periodPicker;
    private ScrollerNumberPicker hourPicker;
    private ScrollerNumberPicker minutePicker;
    private OnTimeSelectedListener listener;

    private String initialTime;

    private int selectedPeriod = 0;
    private int selectedHour = 0;
    private int selectedMinute = 0;

    Context context;

    /**
     * The period list is stored, not copied; initData may be empty, which gives the default
     * selection.
     */
    public TimePickerDialog(Context context, OnTimeSelectedListener listener, ArrayList<String> avgPeriod, String initData) {
        super(context, R.style.dialog);
        this.context = context;
        this.periods = avgPeriod;
        this.listener = listener;
        this.initialTime = initData;
    }

    private void fillPickers() {
        // "00" comes last, so index i holds hour i+1 and midnight is index 23.
        String[] hoursString = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "00" };
        // Minutes are two digits so they match the minute part of the initial time text.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        for (int i = 0; i < 24; i++) {
            hours.add(hoursString[i]);
        }

        periodPicker.setData(periods);
        hourPicker.setData(hours);
        minutePicker.setData(minutes);

        if (!TextUtils.isEmpty(this.initialTime)) {

            // Split on a space, then on a colon; text without both throws here. E.g. "A 07:45"
            // selects period "A", hour index 6 and minute index 45.
            String[] timeStrs = this.initialTime.split(" ");
            String[] hourStrs = timeStrs[1].split(":");

            // These locals, not the fields of the same name, carry the matches; text that matches
            // no entry leaves index 0.
            int selectedPeriod = 0;

            for (int i = 0; i < periods.size(); i++) {
                if (periods.get(i).equals(timeStrs[0])) {
                    selectedPeriod = i;
                    break;
                }
            }

            int selectedHour = 0;

            for (int i = 0; i < hours.size(); i++) {
                if (hours.get(i).equals(hourStrs[0])) {
                    selectedHour = i;
                    break;
                }
            }

            int selectedMinute = 0;
            for (int i = 0; i < minutes.size(); i++) {
                if (minutes.get(i).equals(hourStrs[1])) {
                    selectedMinute = i;
                    break;
                }
            }

            periodPicker.setDefault(selectedPeriod);
            hourPicker.setDefault(selectedHour);
            minutePicker.setDefault(selectedMinute);

        } else {
            periodPicker.setDefault(0);
            // With no initial time, the defaults are the first period, index 6 = "07", and minute
            // "30".
            hourPicker.setDefault(6);
            minutePicker.setDefault(30);
        }

    }

    private void bindViews() {
        Button two = (Button) findViewById(R.id.two_btn);
        Button frist = (Button) findViewById(R.id.frist_btn);
        periodPicker = (ScrollerNumberPicker) findViewById(R.id.pick_province);
        hourPicker = (ScrollerNumberPicker) findViewById(R.id.pick_city);
        minutePicker = (ScrollerNumberPicker) findViewById(R.id.pick_district);
        frist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling cancel() after dismiss also fires any cancel listener set on the dialog.
                dismiss();
                TimePickerDialog.this.cancel();
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the picker texts, not their indexes; the listener is called without a
                // null check, so the constructor must receive one.
                listener.onTimeSelected(periodPicker.getSelectedText(), hourPicker.getSelectedText(), minutePicker.getSelectedText());
                dismiss();
                TimePickerDialog.this.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, so findViewById in bindViews finds the pickers that fillPickers
        // then fills.
        setContentView(R.layout.dialog_picker_loctation);
        bindViews();
        fillPickers();
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String period, String hour, String minute);
    }
}
