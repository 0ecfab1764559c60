/*
 * Builds a three-value report row with a single unit label, read from the same
 * ReportLinearLayoutMultiText attributes as the four-text row. Text colors are not read here, so
 * they stay as the layout file sets them.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.resources.Styleable;

/**
 * Created only from XML through the two-argument constructor, which sets every field the setters
 * use.
 */
public class ReportLinearLayoutThreeText extends LinearLayout {
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	
	private TextView unitView;

	public ReportLinearLayoutThreeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * 初始化控件，设置控件属性值
	 */
	private void initViews(Context context, AttributeSet attrs) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				Styleable.ReportLinearLayoutMultiText);
		View view = View.inflate(context, R.layout.view_three_text_linearlayout,
				null);
		text1View = (TextView) view.findViewById(R.id.tv_text1);
		text2View = (TextView) view.findViewById(R.id.tv_text2);
		unitView = (TextView) view.findViewById(R.id.tv_text_unit);
		text3View = (TextView) view.findViewById(R.id.tv_text3);

		String text1 = a.getString(1);
		text1View.setText(text1);
		String text2 = a.getString(4);
		text2View.setText(text2);
		// The unit comes from index 13, while the four-text row reads its units from 16 to 18; the
		// values are at 1, 4 and 7.
		String unit = a.getString(13);
		unitView.setText(unit);
		String text3 = a.getString(7);
		text3View.setText(text3);
		
		// The 6 sp default is converted to pixels once and then applied as pixels.
		float unitSize = a.getDimension(15, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
		unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
		
		// color/背景颜色应该只会是一个
		view.setBackgroundColor(a.getColor(0, Color.BLACK));

		ViewGroup.LayoutParams params = getLayoutParams();
		params = getLayoutParams();
		// Added as the only child, matching the parent in both directions.
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	}

	public void setTv_text1(String text) {
		this.text1View.setText(text);
	}

	public void setTv_text2(String text) {
		this.text2View.setText(text);
	}
	public void setTv_text3(String text) {
		this.text3View.setText(text);
	}


	public void setTv_text_unit(String text) {
		this.unitView.setText(text);
	}

}
