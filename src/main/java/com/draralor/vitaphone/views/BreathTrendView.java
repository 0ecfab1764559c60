/*
 * Draws a line chart of integer values over three stacked horizontal bands, and each band maps its
 * own value range linearly onto its own pixel height. setDatas copies the items into parallel
 * label and value lists and invalidates the view. onLayout resizes the bands from the view height.
 * onDraw first paints the dashed band borders, the range numbers and the x-axis labels, then draws
 * the data line on top. Point x positions and label x positions use the same spacing rule, so each
 * label sits under its point.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.vitaphone.resources.Styleable;

import java.util.ArrayList;
import java.util.List;

public class BreathTrendView extends View {
	private float marginLeft = 80;
	private float marginTop = 20;
	private float marginBottom = 80;

	private boolean autoFit = true;

	/**
	 * Pixel heights of the top, middle and bottom bands; zone3 holds the range from minValue to
	 * midLowValue and sits at the bottom.
	 */
	private float zone1Height = 100, zone2Height = 140, zone3Height = 180;

	/**
	 * Band boundaries in data units: the top band covers midHighValue..maxValue, the middle
	 * midLowValue..midHighValue, and the bottom minValue..midLowValue.
	 */
	private int maxValue = 100, midHighValue = 66, midLowValue = 33, minValue = 0;

	private float labelTextSize = 20;
	private int labelColor = 0xff000000;
	private  float valueTextSize = 20;
	private int valueColor = 0xff000000;

	private int lineColor  = 0xff1de2a8;

	private float pointRadius = 5f;

	private List<String> labels;
	private List<Integer> values;
	private List<DataPoint> points;

	private Paint paint;

	public BreathTrendView(Context context) {
		super(context);
		initAttributes(null);
	}

	public BreathTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public BreathTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
	}

	/**
	 * Returns a value's height above the chart's bottom edge, adding the heights of the bands
	 * below it. Example with each band 100 px and boundaries 33 and 66: 50 falls in the middle
	 * band, giving 100/33*17 + 100 ≈ 151.5. Exactly minValue gives 0. Any value outside
	 * minValue..maxValue returns -1, which buildPoints skips. The datas and i arguments are not
	 * used.
	 */
	private float calcSegmentY(int value, int datas, int i) {
		float y = -1;
		if (value <= midLowValue && value > minValue) {
			y = (zone3Height * 1f / (midLowValue - minValue)) * (value - minValue);
		} else if (value <= midHighValue && value > midLowValue) {
			y = (zone2Height * 1f / (midHighValue - midLowValue)) * (value - midLowValue) + zone3Height;
		} else if (value <= maxValue && value > midHighValue) {
			y = (zone1Height * 1f / (maxValue - midHighValue)) * (value - midHighValue) + zone3Height + zone2Height;
		}else if(value <= maxValue && value >= minValue){
			y = 0;
		}
		return y;
	}

	public static int dpToPx(Context ctx, int dp) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (int) (dm.density * dp);
	}

	private static int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.bottom - fm.top);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
		drawChartArea(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateSegments();
	}

	/**
	 * Example for autoFit: height 400, marginTop 20 and marginBottom 80 leave 300 px, so each band
	 * gets 100. In fixed mode the bottom band takes whatever height the top two leave. If that
	 * height goes negative, the view switches to autoFit for good and recomputes; the autoFit
	 * branch does not recurse.
	 */
	private void updateSegments() {
		if(autoFit){
			float deltaY =  (getHeight() - marginTop - marginBottom) / 3;
			zone1Height = deltaY;
			zone2Height = deltaY;
			zone3Height = deltaY;
		}else{
			float sumY = (zone1Height + zone2Height + zone3Height);
			float validHeight = getHeight() - marginTop - marginBottom;
			if(sumY > validHeight){ //Just adjust the last segment and keep it positive.
				zone3Height = validHeight - zone1Height - zone2Height;
				if(zone3Height < 0){ //Restore to auto-mode. 
					autoFit = true;
					updateSegments();
				}
			}else{
				zone3Height = validHeight - zone1Height - zone2Height;
			}
		}
	}

	private void drawContent(Canvas canvas) {
		int w = getWidth();

		canvas.save();
		float baseX = marginLeft;
		float baseY = marginTop;

		canvas.translate(baseX, baseY);

		// Border y values in the translated frame, where 0 is the top of the top band and y4 is
		// the bottom of the chart.
		float y1 = 0, y2 = zone1Height, y3 = zone1Height + zone2Height,y4 = zone1Height+zone2Height+zone3Height;
		int color = 0x33000000;
		drawDashedLine(canvas, 0, y1, w, color);
		drawDashedLine(canvas, 0, y2, w, color);
		drawDashedLine(canvas, 0, y3, w, color);
		drawDashedLine(canvas, 0, y4, w, color);

		paint.setTextSize(labelTextSize);
		paint.setColor(labelColor);

		// Range numbers are centered in the left margin, which lies at negative x after the
		// translate.
		drawCenteredText(maxValue + "", -marginLeft/2, y1, canvas, paint);
		drawCenteredText(midHighValue + "", -marginLeft/2, y2, canvas, paint);
		drawCenteredText(midLowValue + "", -marginLeft/2, y3, canvas, paint);
		drawCenteredText(minValue + "", -marginLeft/2, y4, canvas, paint);

		if (labels == null || labels.size() == 0) {
			canvas.restore();
			return;
		}

		paint.setTextSize(valueTextSize);
		paint.setColor(valueColor);

		int labelCount = labels.size();

		// Labels are drawn only when there are more than two; with one or two labels the chart
		// shows no x-axis text.
		if (labelCount >2) {
			// Uses the same spacing as buildPoints: the width minus the left margin is split into
			// count+1 gaps, and item i sits at (i+1) gaps. For example, 580 px wide with an 80 px
			// margin and 4 labels gives x = 100, 200, 300, 400.
			float deltaX = (getWidth()- marginLeft) / ((labelCount + 1) * 1f );
			float y = zone1Height + zone2Height + zone3Height+marginBottom/2;
			for (int i = 0; i < labelCount; i++) {
				float x = deltaX + i * deltaX;
				String s = labels.get(i);
				drawCenteredText(s, x, y, canvas, paint);
			}
		}
		canvas.restore();
	}

	private static void drawCenteredText(String text, float cx, float y, Canvas canvas, Paint paint) {
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline down by a quarter of the font height roughly centers the glyphs on
		// y instead of sitting them above it.
		canvas.drawText(text, cx, getTextHeight(paint) / 4 + y, paint);
	}

	private static void drawDashedLine(Canvas canvas, float x1, float y, float x2, int color) {

		int width = 2;
		Paint p = new Paint();
		p.setStrokeWidth(width);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		Path path = new Path();
		path.moveTo(x1, y);
		path.lineTo(x2, y);

		float pierce = 3;
		// Three px on and three px off, starting one px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { pierce, pierce, pierce, pierce }, 1);
		p.setPathEffect(effects);

		canvas.drawPath(path, p); // 画图
	}

	private void drawChartArea(Canvas canvas) {
		canvas.save();
		// The origin moves to the chart's bottom-left corner, so point heights from calcSegmentY
		// are stored as negative numbers to go upward.
		canvas.translate(marginLeft, getHeight() - marginBottom);
		drawLine(canvas);
		canvas.restore();
	}

	private void drawLine(Canvas canvas) {
		 
		// Points are rebuilt on every draw from the current values and band heights, so layout
		// changes take effect without extra calls.
		buildPoints(0);
		if (points == null || points.size() == 0) {
			return;
		}

		int size = points.size();

		Path path = new Path();
		Paint paint = new Paint();
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);

		DataPoint firstPoint = points.get(0);

		// A single point cannot form a path, so it is drawn as a filled dot of pointRadius.
		if (size == 1) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(firstPoint.getX(), firstPoint.getY(), pointRadius, paint);
		} else {
			path.moveTo(firstPoint.getX(), firstPoint.getY());
			for (int i = 1; i < size; i++) {
				DataPoint p = points.get(i);
				path.lineTo(p.getX(), p.getY());
			}
			canvas.drawPath(path, paint);
		}
	}

	private void buildPoints(int type) {
		List<DataPoint> target = null;
		List<Integer> src = null;

		switch (type) {
		case 0:
			points = new ArrayList<DataPoint>();
			target = points;
			src = values;
			break;
		}
		float delta = 0;
		if (target != null && src != null) {
			int totalCount = src.size();

			for (int i = 0; i < totalCount; i++) {
				int value = src.get(i);
				// Zero and negative values are dropped, and so are out-of-range ones below. A
				// dropped item leaves a gap, because x still uses the item index and the total
				// count.
				if (value <= 0) {
					continue;
				}

				float y = calcSegmentY(value, totalCount, i);

				if (y < 0) {
					continue;
				}
				delta = -y;
				float x = 0;
				// With only one value, the point sits at x = 0, the left edge of the chart, not at
				// the first label slot.
				if(totalCount <= 1){
					x = 0 ;
				}else{
					float deltaX  = (getWidth() - marginLeft)/ ((totalCount + 1) *1f );
					x = deltaX + i * deltaX ;
				}
				target.add(new DataPoint(x, delta));
			}
		}
	}

	private class DataPoint {
		private float x;
		private float y;

		public DataPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public static class TrendItem {
		private String label;
		private int value;

		public String getLabel() {
			return label;
		}

		public void setValue(int value) {
			this.value = value;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public int getValue() {
			return value;
		}
	}

	private void initAttributes(AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);

		// Attributes are read by position in the HrvTrendView array. Index 0 is the point radius,
		// and the dimension defaults are converted from dp.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.HrvTrendView);

		marginTop = ta.getDimension(1, dpToPx(getContext(), 10));

		marginLeft = ta.getDimension(2, dpToPx(getContext(), 30));
		marginBottom = ta.getDimension(3, dpToPx(getContext(), 30));

		labelTextSize = ta.getDimension(4, dpToPx(getContext(), 12));
		valueTextSize = ta.getDimension(5, dpToPx(getContext(), 12));

		labelColor = ta.getColor(6, 0xb24e525e );
		valueColor = ta.getColor(7, 0xb24e525e );
		autoFit = ta.getBoolean(8, true);
		zone1Height = ta.getDimension(9, dpToPx(getContext(), 50));
		zone2Height = ta.getDimension(10, dpToPx(getContext(), 50));
		zone3Height = ta.getDimension(11, dpToPx(getContext(), 50));

		maxValue = ta.getInt(12, 100);
		midHighValue = ta.getInt(13, 66);
		midLowValue = ta.getInt(14, 33);
		minValue = ta.getInt(15, 0);

		lineColor = ta.getColor(16, 0xff1de2a8);

		pointRadius = ta.getDimension(0, dpToPx(getContext(), 5));

		ta.recycle();

	}
	
	/**
	 * A null or empty list is ignored and the previous data stays on screen. Otherwise labels and
	 * values are replaced as parallel lists in list order.
	 */
	public void setDatas(List<TrendItem> list){
		if(list == null || list.size() == 0){
			return;
		}
		
		labels = new ArrayList<String>();
		values = new ArrayList<Integer>();
		for(int i = 0,j= list.size(); i < j; i++){
			TrendItem t = list.get(i);
			labels.add(t.getLabel());
			values.add(t.getValue());
		}

		invalidate();
	}
}
