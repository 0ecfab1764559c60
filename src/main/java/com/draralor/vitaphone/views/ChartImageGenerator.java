/*
 * Draws a percentage bar chart into an in-memory bitmap and writes it out as a PNG, all from the
 * constructor. The constructor stores the data and builds the paints. It sizes the bitmap from the
 * screen width and a fixed 110 dp height, then calls createChart and saveBitmap in that order. The
 * bitmap field and save path are set there, so getBitmap, getFilePath and recycle only give
 * results after construction finishes. Each value is drawn as a percentage of the plot height, and
 * bar i sits between x labels i and i+1.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.StatsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChartImageGenerator {
	
	// 做各种绘画的类
	private Paint axisPaint, gridPaint, labelPaint, barPaint, valuePaint,
			shadowPaint;
	// y坐标所标注的数字
	private String[] yLabels = { "100", "75", "50", "25" };
	// x坐标所标注的数字
	private String[] xLabels = { "80", "90", "100", "110", "120", "130", "140",
			"150", "160", "170", "180", "190", "200", "210" };
	// 数据
	private float values[] = { 2.5f, 10.8f, 21.5f, 18.9f, 21.6f, 16.2f, 2.7f,
			5.5f };
	// 柱状图标题
	private String title = "";
	private String savePath;
	private String fileName;

	// 1: bars use the green color, otherwise the hr_line color
	private int chartType=1;

	public ChartImageGenerator(Context context, String title,
			String[] yLabels, String[] xLabels, float[] values,int chartType,String fileName) {

		// context must be assigned before initPaints and dpToPx run, because both read resources
		// through it.
		this.context = context;
		this.title = title;
		this.yLabels = yLabels;
		this.xLabels = xLabels;
		this.values = values;
		this.chartType = chartType;

		// 初始化各种绘画类
		initPaints();

		// 设置图片的高、宽
		int height = dpToPx(110);
		// The bitmap is 30 pixels narrower than the screen, plus the one pixel added at
		// createChart; a 1080 px wide screen gives a 1051 px bitmap.
		int width = context.getResources().getDisplayMetrics().widthPixels - 30;

		// Saving happens inside the constructor, so savePath and fileName have to be set before
		// saveBitmap is called below.
		savePath = context.getResources().getString(R.string.save_png) + "/";
		this.fileName=fileName;
		bitmap = createChart(width + 1, height + 1);
		saveBitmap(bitmap, savePath, fileName);
	}

	private Bitmap bitmap;
	private Context context;

	// dp转px
	private int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 3.0, 110 dp gives
		// 330.5, which becomes 330.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	// 画柱状图
	private Bitmap createChart(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		// Margins are raw pixels, not dp, so their share of the chart changes with screen density.
		int marginLeft = 80;
		int marginBottom = 40;
		int marginTop = 80;
		int marginRight = 10;

		// 画X Y轴
		canvas.drawLine(marginLeft, marginTop / 8, marginLeft, height
				- marginBottom, axisPaint);
		canvas.drawLine(marginLeft, height - marginBottom, width - marginRight,
				height - marginBottom, axisPaint);

		// 画横向平行虚线
		int averageHeight = (height - marginTop - marginBottom) / 4;
		gridPaint.setTextAlign(Paint.Align.CENTER);
		Paint pathPaint = new Paint();
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setColor(Color.LTGRAY);
		Path lineDottedPath = new Path();
		// Four dashed lines sit at marginTop plus 0 to 3 times averageHeight, and the x axis sits
		// near marginTop plus 4 times it. With a 331 px bitmap, averageHeight is (331 - 120) / 4 =
		// 52.
		for (int i = 0; i < 4; i++) {
			lineDottedPath.moveTo(marginLeft, marginTop + i * averageHeight);
			lineDottedPath.lineTo(width - marginRight, marginTop + i
					* averageHeight);
			PathEffect effects = new DashPathEffect(
					new float[] { 5, 5, 5, 5 }, 1);
			pathPaint.setPathEffect(effects);
			canvas.drawPath(lineDottedPath, pathPaint);
		}

		// 标出Y轴所标注的数字(百分比)
		labelPaint.setTextSize(dpToPx(10));
		Paint.FontMetrics metrics = labelPaint.getFontMetrics();
		// Each y label's baseline moves down by the font descent relative to its grid line.
		int base = (int) metrics.descent;
		labelPaint.setTextAlign(Paint.Align.CENTER);

		for (int i = 0; i < yLabels.length; i++) {
			canvas.drawText(yLabels[i], marginLeft - 28, marginTop + base + i
					* averageHeight, labelPaint);
		}
		canvas.drawText("%", marginLeft - 20, marginBottom, labelPaint);
		
		// 标出X轴所标注的数字
		int size = xLabels.length - 1;
		// With a 1051 px width and 14 labels, size is 13 and spacing is (1051 - 80 - 30) / 13 = 72
		// px. Labels 1 to 13 go at marginLeft + k * 72, and label 0 goes at the axis. A one-label
		// array makes size zero, and this division throws ArithmeticException.
		int averageWidth = (width - marginLeft - 30) / size;
		for (int i = 0; i < size; i++) {
			canvas.drawText(xLabels[i + 1], marginLeft + (i + 1) * averageWidth,
					height - 5, labelPaint);
		}
		canvas.drawText(xLabels[0], marginLeft, height - 5, labelPaint);

		//标出图形的标题
		labelPaint.setTextSize(dpToPx(10));
		labelPaint.setColor(context.getResources().getColor(R.color.text_color_14));
		// The title goes twelve columns right of the y axis, at y = marginBottom from the top.
		canvas.drawText(title,marginLeft+12*averageWidth,
				marginBottom, labelPaint);
		labelPaint.setTextSize(dpToPx(8));
		labelPaint.setColor(context.getResources().getColor(R.color.text_color_12));

        if (chartType==1){
            barPaint.setColor(context.getResources().getColor(R.color.green));
        }else{
            barPaint.setColor(context.getResources().getColor(R.color.hr_line));
        }

		// 画统计图(数据为0时不画图)
		if (values != null && values.length > 0) {
			for (int i = 0, len = values.length; i < len; i++) {
				float value = values[i];
				Rect rectShadow = new Rect();
				// Bar i is centred at marginLeft + (i + 0.5) * averageWidth and is half a column
				// wide (averageWidth / 4 each side). With 72 px columns, bar 0 spans 98 to 134.
				Rect rect = new Rect();

				// 线条顶头起点，相当于X轴
				rect.left = (int) (marginLeft + (i + 0.5) * averageWidth - averageWidth / 4);
				// 线条顶头终点
				rect.right = (int) (marginLeft + (i + 0.5) * averageWidth + averageWidth / 4);
				// 线条顶头到原点的距离 ， 相当于Y轴
				int top = (int) ((height - marginTop - marginBottom) * (100f - value)) / 100;
				// The int cast applies to the product before the integer division by 100. With a
				// 211 px plot and value 25, (int)(211 * 75) = 15825 and 15825 / 100 = 158, so the
				// bar runs from marginTop + 158 down to the axis. A zero value draws no text,
				// shadow or bar, leaving its slot empty.
				if (value != 0) {
					// 画柱状图顶部的数据
					canvas.drawText(StatsUtils.formatDecimal(value,2) + "%",
							(int) (marginLeft + (i + 0.5) * averageWidth),
							marginTop - 10, valuePaint);

					// 线条顶头终点，相当于Y轴
					rect.top = top + marginTop;
					// 线条底头终点，相当于X轴
					rect.bottom = height - marginBottom;

					rectShadow.left = (int) (marginLeft + (i + 0.5)
							* averageWidth - averageWidth / 4);
					rectShadow.right = (int) (marginLeft + (i + 0.5)
							* averageWidth + averageWidth / 4);
					rectShadow.top = marginTop;
					rectShadow.bottom = height - marginBottom;
					// The shadow fills the whole column from marginTop to the axis and is drawn
					// first, so the bar drawn next covers its lower part. shadowPaint's alpha of
					// 100 keeps the shadow translucent.
					canvas.drawRect(rectShadow, shadowPaint);
					canvas.drawRect(rect, barPaint);
				}
			}
		}


		return bitmap;
	}

	// 初始化各种绘画的类
	private void initPaints() {
		axisPaint = new Paint();
		gridPaint = new Paint();
		labelPaint = new Paint();
		barPaint = new Paint();
		shadowPaint = new Paint();
		valuePaint = new Paint();

		axisPaint.setColor(Color.DKGRAY);
		gridPaint.setColor(Color.LTGRAY);

		labelPaint.setColor(context.getResources().getColor(R.color.text_color_14));
		labelPaint.setAntiAlias(true);

		shadowPaint.setColor(context.getResources().getColor(R.color.backgroud_grey));
		shadowPaint.setAlpha(100);

		valuePaint.setColor(context.getResources().getColor(R.color.text_color_7));
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(dpToPx(6));
		valuePaint.setTextAlign(Paint.Align.CENTER);
	}

	public String getFilePath() {
		return savePath + fileName;
	}

	// 保存图片到文件
	public void saveBitmap(Bitmap bitmap, String path, String fileName) {

		// Exceptions are only printed; the method returns normally either way, so getFilePath can
		// name a file that was never written.
		try {
            File dirFile = new File(path);
            if(!dirFile.exists()){
                // mkdir creates only the last path segment, so the parent of path must already
                // exist.
                dirFile.mkdir();
            }
			File file = new File(path, fileName);

			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void recycle() {
		// After this call, the bitmap returned by getBitmap can no longer be drawn.
		bitmap.recycle();
	}
	public Bitmap getBitmap(){
		return bitmap;
	}

}
