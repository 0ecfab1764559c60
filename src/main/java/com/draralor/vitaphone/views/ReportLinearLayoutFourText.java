/*
 * Fills a LinearLayout with an inflated four-value report row. Texts, three unit labels, colors,
 * unit text size and background are read by index from the ReportLinearLayoutMultiText attributes,
 * and the setters replace any text later.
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
 * Only the two-argument constructor exists, so the view is inflated from XML and every field is
 * set before any setter runs.
 */
public class ReportLinearLayoutFourText extends LinearLayout {
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	private TextView text4View;
	private TextView unit2View;
	private TextView unit3View;
	private TextView unit4View;

	public ReportLinearLayoutFourText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * 初始化控件，设置控件属性值
	 */
	private void initViews(Context context, AttributeSet attrs) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				Styleable.ReportLinearLayoutMultiText);
		View view = View.inflate(context, R.layout.view_four_text_linearlayout,
				null);
		text1View = (TextView) view.findViewById(R.id.tv_text1);
		text2View = (TextView) view.findViewById(R.id.tv_text2);
		text3View = (TextView) view.findViewById(R.id.tv_text3);
		text4View = (TextView) view.findViewById(R.id.tv_text4);
		unit2View = (TextView) view.findViewById(R.id.tv_text_unit2);
		unit3View = (TextView) view.findViewById(R.id.tv_text_unit3);
		unit4View = (TextView) view.findViewById(R.id.tv_text_unit4);

		
		// Indices 1, 4, 7 and 10 hold the four values and 16, 17 and 18 the units. A missing
		// attribute gives null, which leaves that text empty.
		String text1 = a.getString(1);
		text1View.setText(text1);
		String text2 = a.getString(4);
		text2View.setText(text2);
		String text3 = a.getString(7);
		text3View.setText(text3);
		String text4 = a.getString(10);
		text4View.setText(text4);
		String unit2 = a.getString(16);
		unit2View.setText(unit2);
		String unit3 = a.getString(17);
		unit3View.setText(unit3);
		String unit4 = a.getString(18);
		unit4View.setText(unit4);
		
		// The default unit size is 6 sp turned into pixels, for example 12 px at a scaled density
		// of 2. Setting it with COMPLEX_UNIT_PX avoids scaling it a second time.
		float unitSize = a.getDimension(15, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
		unit2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
		unit3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
		unit4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
		// Colors at indices 2, 5, 8 and 11 default to opaque grey 0xff646464.
		int text1Color = a.getColor(2,0xff646464);
		int text2Color = a.getColor(5,0xff646464);
		int text3Color = a.getColor(8,0xff646464);
		int text4Color = a.getColor(11,0xff646464);
		text1View.setTextColor(text1Color);
		text2View.setTextColor(text2Color);
		text3View.setTextColor(text3Color);
		text4View.setTextColor(text4Color);
		
		
		// color/背景颜色应该只会是一个
		view.setBackgroundColor(a.getColor(0, Color.BLACK));

		ViewGroup.LayoutParams params = getLayoutParams();
		params = getLayoutParams();
		// The inflated row is added as the only child and fills this layout in both directions.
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

	public void setTv_text4(String text) {
		this.text4View.setText(text);
	}
	public void setTv_text_unit2(String text) {
		this.unit2View.setText(text);
	}
	public void setTv_text_unit3(String text) {
		this.unit3View.setText(text);
	}
	public void setTv_text_unit4(String text) {
		this.unit4View.setText(text);
	}
	
	
}
