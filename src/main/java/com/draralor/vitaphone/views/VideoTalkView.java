/*
 * Adds the video_talk layout as a single wrap-content child; each constructor stores the context
 * and does the same inflation.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;

@SuppressLint("NewApi")
public class VideoTalkView extends RelativeLayout{

	private Context context;
	private View talkView;

	public VideoTalkView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public VideoTalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public VideoTalkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		// The layout is inflated with a null parent and added explicitly, so its size comes from
		// the WRAP_CONTENT arguments below.
		talkView = View.inflate(context, R.layout.video_talk, null);

		/**addView（View child, int width, int height)
		 * 参数说明：
		 * child: 要加载的组件
		 * width: 组件的宽度
		 * height组件的高度
		 */
		this.getLayoutParams();
		this.getLayoutParams();
		addView(talkView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}


}
