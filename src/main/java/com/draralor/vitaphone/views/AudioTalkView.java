/*
 * A linear layout that inflates the audio_talk layout into itself when constructed and lets
 * callers show or hide its pb_wait_for_send progress bar. Every constructor stores the context
 * before calling initView, because inflation uses it.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.draralor.vitaphone.R;

@SuppressLint("NewApi")
public class AudioTalkView extends LinearLayout {

	private View layoutView;
	private Context context;

	public AudioTalkView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public AudioTalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public AudioTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();

	}

	/**
	 * Inflates with a null parent, so the root gets no layout params from the XML; addView then
	 * gives it wrap-content width and height.
	 */
	private void initView() {
		layoutView = View.inflate(context, R.layout.audio_talk, null);
		getLayoutParams();
		getLayoutParams();
		addView(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Passing true uses GONE, so the bar gives up its space in the layout instead of only turning
	 * invisible.
	 */
	public void setHideProgress(boolean hide) {
		if (hide) {
			((ProgressBar) layoutView.findViewById(R.id.pb_wait_for_send)).setVisibility(View.GONE);
		} else {
			((ProgressBar) layoutView.findViewById(R.id.pb_wait_for_send)).setVisibility(View.VISIBLE);	
		}
	}

}
