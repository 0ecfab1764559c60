/*
 * Draws a blood-pressure classification chart, with diastolic values along the x axis and systolic
 * values up the y axis. Each axis is split into four bands by ascending tick values, and the bands
 * are painted as nested colored rectangles from the bottom-left origin. Every constructor calls
 * init, which reads the styled attributes, creates the shared Paint and decodes the marker bitmap.
 * onLayout calls computeSegments so band sizes fit the measured width and height before drawing.
 * onDraw paints the chart first and then the marker for the pressure pair stored by setPressure,
 * so the marker sits above the bands.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.vitaphone.AttrResources;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;

public class NibpSquareView extends View {

  /**
   * Pressure pair plotted as the marker; setPressure replaces both values and requests a redraw.
   */
  private int currentSystolic = 110;
  private int currentDiastolic = 70;
  /** 左边距 */
  private float marginLeft = 80;
  /** 上边距 */
  private float marginTop = 40;
  /** 底边距 */
  private float marginBottom = 80;
  /** 压单位高度 */
  private float unitOffset = 40;
  /** 右边距 */
  private float marginRight = 40;
  /**
   * Systolic band boundaries, expected in ascending order. drawPoint uses 0 as the lower bound of
   * the first band and draws no marker for values above sysTick4.
   */
  private int sysTick1 = 90;
  private int sysTick2 = 120;
  private int sysTick3 = 140;
  private int sysTick4 = 300;
  /**
   * Diastolic band boundaries, used along the x axis in the same way as the systolic ticks.
   */
  private int diaTick1 = 60;
  private int diaTick2 = 80;
  private int diaTick3 = 90;
  private int diaTick4 = 220;
  /** 是否等间距显示 */
  private boolean equalSpacing = true;
  /** 第一段高度 */
  private float seg1Height = 80;
  /** 第二段高度 */
  private float seg2Height = 80;
  /** 第三段高度 */
  private float seg3Height = 80;
  /** 第四段高度 */
  private float seg4Height = 80;

  /** 第一段宽度 */
  private float diaSeg1Height = 80;
  /** 第二段宽度 */
  private float diaSeg2Height = 180;
  /** 第三段宽度 */
  private float diaSeg3Height = 80;
  /** 第四段宽度 */
  private float diaSeg4Height = 180;

  /**
   * Text size and color for the systolic tick labels in the left margin.
   */
  private float valueTextSize = 32;
  private int valueTextColor = Color.BLACK;

  /**
   * Text size and color for the diastolic tick labels under the x axis.
   */
  private float diaValueTextSize = 32;
  private int diaValueTextColor = Color.BLACK;

  /**
   * Text size and color for the systolic unit drawn in the space above the top band.
   */
  private float unitTextSize = 32;
  private int unitTextColor = Color.BLACK;

  /**
   * Text size and color for the diastolic unit caption below the diastolic tick labels.
   */
  private float labelTextSize = 32;
  private int labelTextColor2 = Color.BLACK;

  /**
   * Text size and color for the band names drawn inside the bands.
   */
  private float labelTextSizeSmall = 14;
  private int labelTextColor = Color.WHITE;

  /**
   * These initializers read the unit and band label strings from the application singleton. init
   * overwrites each one from the attributes, or falls back to the same resources.
   */
  private String sysUnit =
      VitaPhoneApplication.getInstance().getString(R.string.sys_unit);
  private String diaUnit =
      VitaPhoneApplication.getInstance().getString(R.string.dia_unit);

  private String lowLabel =
      VitaPhoneApplication.getInstance().getString(R.string.public_low);
  private String normalLabel =
      VitaPhoneApplication.getInstance().getString(R.string.public_normal);
  private String normalHighLabel =
      VitaPhoneApplication.getInstance()
          .getString(R.string.public_normal_high);
  private String highLabel =
      VitaPhoneApplication.getInstance().getString(R.string.public_high);

  /**
   * When this drawable attribute is set, drawPoint draws pointBitmap instead of a circle; the
   * drawable itself only supplies drawableWidth.
   */
  private Drawable pointDrawable = null;

  private int drawableWidth;
  /**
   * Band fill colors, from the innermost band (seg1Color) to the outermost band (seg4Color).
   */
  private int seg1Color = 0xFF427E5A;
  private int seg2Color = 0xFF7DBC53;
  private int seg3Color = 0xFFE6C72F;
  private int seg4Color = 0xFFF48F47;

  public NibpSquareView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, context);
  }

  public NibpSquareView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, context);
  }

  public NibpSquareView(Context context) {
    super(context);
    init(null, context);
  }

  /**
   * Scales dp by the default display's density and truncates toward zero; for example, 30 dp at
   * density 2.75 gives 82.5, which is returned as 82.
   */
  public static int dpToPx(Context context, int dp) {

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(outMetrics);

    return (int) (dp * outMetrics.density);
  }

  /**
   * Returns the full line height from font top to font bottom, rounded up to a whole pixel.
   */
  private static int getTextHeight(Paint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    float height = fm.bottom - fm.top;
    return (int) Math.ceil(height);
  }

  /**
   * Calls invalidate so the new pair appears on the next onDraw. A value outside its tick range
   * leaves the chart without a marker.
   */
  public void setPressure(int sys, int dis) {
    currentSystolic = sys;
    currentDiastolic = dis;
    invalidate();
  }

  /**
   * With equalSpacing, the usable height is cut into sixths and shared among the four systolic
   * bands as 2:2:1:1. For example, a height of 720 with marginTop 0, marginBottom 60 and
   * unitOffset 60 leaves 600, so the bands get 200, 200, 100 and 100. The width minus both side
   * margins is split the same way for the diastolic bands.
   */
  private void computeSegments() {
    if (equalSpacing) {
      float sysHalf = (getHeight() - marginTop - marginBottom - unitOffset) * 1.0f / 6f;
      seg1Height = sysHalf * 2;
      seg2Height = sysHalf * 2;
      seg3Height = sysHalf;
      seg4Height = sysHalf;
      float diaHalf = (getWidth() - marginLeft - marginRight) * 1.0f / 6f;
      diaSeg1Height = diaHalf * 2;
      diaSeg2Height = diaHalf * 2;
      diaSeg3Height = diaHalf;
      diaSeg4Height = diaHalf;
    } else {
      // 检查高度
      float max = getHeight() - marginTop - marginBottom - unitOffset;
      // Attribute sizes are kept only while both totals fit. If either axis overflows, both axes
      // fall back to the 2:2:1:1 split, and because the fields are overwritten, later layouts keep
      // that split.
      float realHeight = seg1Height + seg2Height + seg3Height + seg4Height;
      float realWidth = diaSeg1Height + diaSeg2Height + diaSeg3Height + diaSeg4Height;
      float totalWidth = getWidth() - marginLeft - marginRight;
      if (realHeight > max || realWidth > totalWidth) {
        float sysHalf = max * 1.0f / 6f;
        seg1Height = sysHalf * 2;
        seg2Height = sysHalf * 2;
        seg3Height = sysHalf;
        seg4Height = sysHalf;
        // 检查宽度
        float diaHalf = totalWidth * 1.0f / 6f;
        diaSeg1Height = diaHalf * 2;
        diaSeg2Height = diaHalf * 2;
        diaSeg3Height = diaHalf;
        diaSeg4Height = diaHalf;
      }
    }
  }

  /**
   * Finds the band that holds each pressure, interpolates linearly inside it, and adds the sizes
   * of the bands below. With ticks 90/120/140/300 and bands 200/200/100/100, systolic 110 falls in
   * band two and maps to 200 + (200/30)*20 ≈ 333.3. Diastolic 70, with ticks 60/80 and bands
   * 200/200, maps to 200 + 10*10 = 300. Values at or below zero or above the top tick return
   * before anything is drawn.
   */
  private void drawPoint(Canvas canvas) {
    // 计算压
    float sysHeight = 0.0f;
    if (currentSystolic <= sysTick1 && currentSystolic > 0) {
      float h = seg1Height / (sysTick1 - 0);
      sysHeight = h * (0 + (currentSystolic - 0));
    } else if (currentSystolic <= sysTick2 && currentSystolic > sysTick1) {
      float h = seg2Height / (sysTick2 - sysTick1);
      sysHeight = seg1Height + h * (currentSystolic - sysTick1);
    } else if (currentSystolic <= sysTick3 && currentSystolic > sysTick2) {
      float h = seg3Height / (sysTick3 - sysTick2);
      sysHeight = h * (currentSystolic - sysTick2) + seg1Height + seg2Height;
    } else if (currentSystolic <= sysTick4 && currentSystolic > sysTick3) {
      float h = seg4Height / (sysTick4 - sysTick3);
      sysHeight = h * (currentSystolic - sysTick3) + seg1Height + seg2Height + seg3Height;
    } else {
      return;
    }
    // 计算低压
    float diaHeight = 0.0f;
    if (currentDiastolic <= diaTick1 && currentDiastolic > 0) {
      float h = diaSeg1Height / (diaTick1 - 0);
      diaHeight = h * (0 + (currentDiastolic - 0));
    } else if (currentDiastolic <= diaTick2 && currentDiastolic > diaTick1) {
      float h = diaSeg2Height / (diaTick2 - diaTick1);
      diaHeight = diaSeg1Height + h * (currentDiastolic - diaTick1);
    } else if (currentDiastolic <= diaTick3 && currentDiastolic > diaTick2) {
      float h = diaSeg3Height / (diaTick3 - diaTick2);
      diaHeight = h * (currentDiastolic - diaTick2) + diaSeg1Height + diaSeg2Height;
    } else if (currentDiastolic <= diaTick4 && currentDiastolic > diaTick3) {
      float h = diaSeg4Height / (diaTick4 - diaTick3);
      diaHeight =
         h * (currentDiastolic - diaTick3)
                  + diaSeg1Height
                  + diaSeg2Height
                  + diaSeg3Height;
    } else {
      return;
    }
    // 移到左下角原点
    canvas.save();
    canvas.translate(marginLeft, getHeight() - marginBottom);
    paint.setColor(Color.WHITE);
    if (pointDrawable == null) {
      // Without an attribute drawable, a white circle with a 10-pixel radius is centered on the
      // point.
      canvas.drawCircle(diaHeight, -sysHeight, 10, paint);
    } else {
      // The bitmap's left edge sits on the diastolic position, and the bitmap is centered
      // vertically on the systolic position using half its height.
      float w = pointBitmap.getHeight() / 2.f;
      canvas.drawBitmap(pointBitmap, diaHeight, -sysHeight - w, null);
    }
    canvas.restore();
  }

  /**
   * Reads every setting from the styled attributes by fixed index, with dp defaults converted
   * through dpToPx. All values are copied into fields before the TypedArray is recycled.
   */
  private void init(AttributeSet attrs, Context context) {
    final TypedArray styledAttributes =
        getContext().obtainStyledAttributes(attrs, AttrResources.Styleable.NibpSquareView);
    marginLeft = styledAttributes.getDimension(2,
        dpToPx(getContext(), 24));
    marginTop =  styledAttributes.getDimension(0,
        dpToPx(getContext(), 0));
    marginBottom =  styledAttributes.getDimension(1,
        dpToPx(getContext(), 30));
    unitOffset =  styledAttributes.getDimension(3,
        dpToPx(getContext(), 20));
    marginRight =  styledAttributes.getDimension(4,
        dpToPx(getContext(), 10));

    // Tick attributes default to the field initial values, so an unset tick keeps 90/120/140/300
    // or 60/80/90/220.
    this.sysTick1 = styledAttributes.getInt(13,
        this.sysTick1);
    this.sysTick2 = styledAttributes.getInt(14,
        this.sysTick2);
    this.sysTick3 = styledAttributes.getInt(15,
        this.sysTick3);
    this.sysTick4 = styledAttributes.getInt(16,
        this.sysTick4);

    this.diaTick1 = styledAttributes.getInt(17,
        this.diaTick1);
    this.diaTick2 = styledAttributes.getInt(18,
        this.diaTick2);
    this.diaTick3 = styledAttributes.getInt(19,
        this.diaTick3);
    this.diaTick4 = styledAttributes.getInt(20,
        this.diaTick4);

    // These sizes survive only when equalSpacing is false and they fit the view; otherwise
    // computeSegments replaces them on layout.
    seg1Height =  styledAttributes.getDimension(5,
        dpToPx(getContext(), 80));
    seg2Height =  styledAttributes.getDimension(6,
        dpToPx(getContext(), 80));
    seg3Height =  styledAttributes.getDimension(7,
        dpToPx(getContext(), 80));
    seg4Height =  styledAttributes.getDimension(8,
        dpToPx(getContext(), 80));

    diaSeg1Height =  styledAttributes.getDimension(9,
        dpToPx(getContext(), 80));
    diaSeg2Height =  styledAttributes.getDimension(10,
        dpToPx(getContext(), 180));
    diaSeg3Height =  styledAttributes.getDimension(11,
        dpToPx(getContext(), 80));
    diaSeg4Height =  styledAttributes.getDimension(12,
        dpToPx(getContext(), 180));

    equalSpacing = styledAttributes.getBoolean(21, equalSpacing);
    seg1Color = styledAttributes.getColor(32,
        seg1Color);
    seg2Color = styledAttributes.getColor(33,
        seg2Color);
    seg3Color = styledAttributes.getColor(34,
        seg3Color);
    seg4Color = styledAttributes.getColor(35,
        seg4Color);

    this.valueTextSize =  styledAttributes.getDimension(22,
        dpToPx(getContext(), 10));
    this.valueTextColor = styledAttributes.getColor(27,
        0xB2000000);

    this.diaValueTextSize =  styledAttributes.getDimension(23,
        dpToPx(getContext(), 10));
    this.diaValueTextColor = styledAttributes.getColor(28,
        0xB2000000);

    this.unitTextSize =  styledAttributes.getDimension(24,
        dpToPx(getContext(), 10));
    this.unitTextColor = styledAttributes.getColor(29,
        0xB2000000);

    this.labelTextSize =  styledAttributes.getDimension(25,
        dpToPx(getContext(), 10));
    this.labelTextColor2 = styledAttributes.getColor(30,
        0xB2000000);

    this.labelTextSizeSmall =  styledAttributes.getDimension(26,
        dpToPx(getContext(), 10));
    this.labelTextColor = styledAttributes.getColor(31,
        Color.WHITE);

    // A missing or empty string attribute falls back to the application's string resource.
    this.sysUnit = styledAttributes.getString(36);
    if (this.sysUnit == null || this.sysUnit.equals("")) {
      this.sysUnit =
          VitaPhoneApplication.getInstance().getString(R.string.sys_unit);
    }
    this.diaUnit = styledAttributes.getString(37);
    if (this.diaUnit == null || this.diaUnit.equals("")) {
      this.diaUnit =
          VitaPhoneApplication.getInstance().getString(R.string.dia_unit);
    }

    this.lowLabel = styledAttributes.getString(38);
    if (this.lowLabel == null || this.lowLabel.equals("")) {
      this.lowLabel =
          VitaPhoneApplication.getInstance().getString(R.string.public_low);
    }

    this.normalLabel = styledAttributes.getString(39);
    if (this.normalLabel == null || this.normalLabel.equals("")) {
      this.normalLabel =
          VitaPhoneApplication.getInstance().getString(R.string.public_normal);
    }

    this.normalHighLabel = styledAttributes.getString(40);
    if (this.normalHighLabel == null || this.normalHighLabel.equals("")) {
      this.normalHighLabel =
          VitaPhoneApplication.getInstance().getString(R.string.public_normal_high);
    }

    this.highLabel = styledAttributes.getString(41);
    if (this.highLabel == null || this.highLabel.equals("")) {
      this.highLabel =
          VitaPhoneApplication.getInstance().getString(R.string.public_high);
    }
    this.pointDrawable =
        styledAttributes.getDrawable(42);
    if (this.pointDrawable != null) {
      drawableWidth = this.pointDrawable.getIntrinsicWidth();
    }
    styledAttributes.recycle();
    // This Paint is shared by all drawing methods, which set color, size, style and alignment
    // before each use.
    paint = new Paint();
    paint.setAntiAlias(true);
    // The marker bitmap always comes from this fixed resource, whatever drawable the attribute
    // supplied.
    pointBitmap =
        BitmapFactory.decodeResource(getResources(), R.drawable.nibp_view_point);
  }

  /**
   * Centers text on centerX and moves the baseline down by a quarter of the line height, using
   * integer division, so the text sits roughly centered on the given y. For example, a 27-pixel
   * line shifts it by 6.
   */
  private static void drawCenteredText(
      String text, float centerX, float baseline, Canvas canvas, Paint paint) {
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, centerX, baseline + getTextHeight(paint) / 4, paint);
  }

  /**
   * Draws with the origin at the bottom-left corner of the plot, where x grows right for diastolic
   * values and y is negative upward for systolic values. Tick values, units and band names are all
   * placed relative to the cumulative band boundaries computed first.
   */
  private void drawChart(Canvas canvas) {
    // 图表框
    int height = getHeight();
    int width = getWidth();
    // 计算图表内才需要的变量
    // 先计算图表
    canvas.save();
    canvas.translate(marginLeft, height - marginBottom);
    // 压刻度计算
    float sys1Height = seg1Height;
    float sys2Height = seg1Height + seg2Height;
    float sys3Height = seg1Height + seg2Height + seg3Height;
    float sys4Height =
        seg1Height + seg2Height + seg3Height + seg4Height;
    // 低压
    float dia1Height = diaSeg1Height;
    float dia2Height = diaSeg1Height + diaSeg2Height;
    float dia3Height = diaSeg1Height + diaSeg2Height + diaSeg3Height;
    float dia4Height =
        diaSeg1Height + diaSeg2Height + diaSeg3Height + diaSeg4Height;
    // 描绘底部区域
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(seg4Color);
    canvas.drawRect(0, -sys4Height, dia4Height, 0, paint);
    paint.setColor(seg3Color);
    canvas.drawRect(0, -sys3Height, dia3Height, 0, paint);
    paint.setColor(seg2Color);
    canvas.drawRect(0, -sys2Height, dia2Height, 0, paint);
    paint.setColor(seg1Color);
    canvas.drawRect(0, -sys1Height, dia1Height, 0, paint);
    // 描绘题题标签
    paint.setTextSize(this.valueTextSize);
    paint.setColor(this.valueTextColor);
    // Systolic labels are centered in the left margin at each boundary height, starting with 0 at
    // the origin.
    drawCenteredText("0", -marginLeft / 2, 0, canvas, paint);
    drawCenteredText(String.valueOf(sysTick1), -marginLeft / 2,
        -sys1Height, canvas, paint);
    drawCenteredText(String.valueOf(sysTick2), -marginLeft / 2,
        -sys2Height, canvas, paint);
    drawCenteredText(String.valueOf(sysTick3), -marginLeft / 2,
        -sys3Height, canvas, paint);
    drawCenteredText(String.valueOf(sysTick4), -marginLeft / 2,
        -sys4Height, canvas, paint);
    // 低压
    paint.setTextSize(this.diaValueTextSize);
    paint.setColor(this.diaValueTextColor);
    // h is measured at the diastolic value text size and is reused below to place the diastolic
    // unit caption.
    int h = getTextHeight(paint);
    // Diastolic labels hang just under the x axis, centered on each boundary.
    drawCenteredText(String.valueOf(diaTick1), dia1Height, h / 2.f,
        canvas, paint);
    drawCenteredText(String.valueOf(diaTick2), dia2Height, h / 2.f,
        canvas, paint);
    drawCenteredText(String.valueOf(diaTick3), dia3Height, h / 2.f,
        canvas, paint);
    drawCenteredText(String.valueOf(diaTick4), dia4Height, h / 2.f,
        canvas, paint);
    // 绘制单位
    paint.setTextSize(this.unitTextSize);
    paint.setColor(this.unitTextColor);
    // The systolic unit sits in the unitOffset space above the top band, 2 pixels right of the y
    // axis.
    drawLeftText(sysUnit,
        2,
        -sys4Height - (unitOffset / 2),
        canvas,
        paint);
    // 低压的标签
    paint.setTextSize(this.labelTextSize);
    paint.setColor(this.labelTextColor2);
    // The diastolic caption is centered under the second diastolic boundary, one and a half
    // diastolic-label heights below the axis.
    drawCenteredText(diaUnit, dia2Height,
        h * 3 / 2, canvas, paint);
    // 绘制区块标题
    paint.setColor(this.labelTextColor);// 设标签颜色
    paint.setTextSize(this.labelTextSizeSmall);
    // 偏移
    int offset = getTextHeight(paint);
    drawLeftText(lowLabel, dia1Height / 2 - offset / 2.f,
        -sys1Height / 2, canvas, paint);
    drawLeftText(normalLabel, dia1Height / 2 - offset / 2.f,
        (-((sys2Height - sys1Height) / 2 + sys1Height)), canvas, paint);
    drawLeftText(normalHighLabel, dia1Height / 2 - offset / 2.f,
        (-((sys3Height - sys2Height) / 2 + sys2Height)), canvas, paint);
    drawLeftText(highLabel, dia1Height / 2 - offset / 2.f,
        (-((sys4Height - sys3Height) / 2 + sys3Height)), canvas, paint);
    // Restoring returns to view coordinates, so the frame lines use absolute positions.
    canvas.restore();
    // 描绘框
    paint.setColor(0xCC4E525E);
    paint.setStrokeWidth(2);
    // The y axis runs from marginTop down to the baseline; the x axis runs from the y axis to the
    // full view width, past the right margin.
    canvas.drawLine(marginLeft, marginTop, marginLeft, height
        - marginBottom, paint);
    canvas.drawLine(
        marginLeft, height - marginBottom, width, height - marginBottom, paint);
  }

  /**
   * Applies the same quarter-height baseline shift as drawCenteredText, but starts the text at
   * left.
   */
  private static void drawLeftText(
      String text, float left, float baseline, Canvas canvas, Paint paint) {
    paint.setTextAlign(Paint.Align.LEFT);
    canvas.drawText(text, left, baseline + getTextHeight(paint) / 4, paint);
  }

  /**
   * Chart first and marker second, so the marker is painted over the bands.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // 绘制边框
    drawChart(canvas);
    // 绘制当前点
    drawPoint(canvas);
    super.onDraw(canvas);
  }

  /**
   * Segments are recomputed on every layout because they depend on getWidth and getHeight, which
   * are only known after layout.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    computeSegments();
  }

  private Paint paint;
  /**
   * Decoded once in init and drawn by drawPoint when pointDrawable is set.
   */
  private Bitmap pointBitmap;
}
