/*
 * Draws a two-state switch from a track bitmap and a round knob bitmap, and turns touch gestures
 * into a new on or off state. A press that stays within 5 px of its start point flips the state on
 * release. A drag instead sets the state from where the finger is let go: on if it is past half
 * the track width. During a press the knob follows the finger inside the track. The listener hears
 * of each change made by touch, while setToggleState only sets the state and redraws.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draralor.vitaphone.R;

public class SlideButton extends View {

    /**
     * False by default, so the switch starts in the off state.
     */
    private boolean checked;

    private Bitmap onBitmap;

    private Bitmap onCircleBitmap;

    private Bitmap offCircleBitmap;

    private Bitmap currentCircleBitmap;

    /**
     * X of the initial press; it is used only to tell a drag from a click.
     */
    private int pressX;

    private Bitmap currentBitmap;

    private boolean pressed = false;

    private Bitmap offBitmap;

    /**
     * Latest finger x; it positions the knob while the switch is pressed and decides the state
     * when a drag ends.
     */
    private int downX;

    private boolean isClick = true;

    private OnToggleStateChangeListener toggleListener;

    /**
     * Difference between knob and track heights, recomputed on each measure; half of it offsets
     * the track so the track sits centered inside the knob height.
     */
    private int padding = 0;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    //初始化图片
    private void loadBitmaps() {
        // The on and off knobs load the same image, so only the track image differs between
        // states.
        offCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_toggle_circle);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_toggle_off);
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_toggle_on);
        onCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_toggle_circle);
        //判断状态
        if (!checked) {
            currentBitmap = offBitmap;
            currentCircleBitmap = offCircleBitmap;
        } else if (checked) {
            currentBitmap = onBitmap;
            currentCircleBitmap = onCircleBitmap;
        }
    }

    // 绘制的方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            //绘制底部图片
            canvas.drawBitmap(currentBitmap, padding / 2, padding / 2, null);
            // The knob is centered under the finger and clamped to the track; for example a 100 px
            // track, a 40 px knob and a finger at 90 give 70, which is clamped to 60.
            int offcircleWidth = downX - currentCircleBitmap.getWidth() / 2;
            if (offcircleWidth < 0) {
                offcircleWidth = 0;
            } else if (offcircleWidth > currentBitmap.getWidth()
                    - currentCircleBitmap.getWidth()) {
                offcircleWidth = currentBitmap.getWidth()
                        - currentCircleBitmap.getWidth();
            }
            //绘制触摸小圆点位置
            canvas.drawBitmap(currentCircleBitmap, offcircleWidth, 0, null);
        } else if (checked) {
            // 绘制开状态
            canvas.drawBitmap(onBitmap, padding / 2, padding / 2, null);
            // 绘制小圆点开状态
            canvas.drawBitmap(onCircleBitmap,
                    this.getWidth() - onCircleBitmap.getWidth(), 0, null);
        } else {
            //绘制关闭状态
            canvas.drawBitmap(offBitmap, padding / 2, padding / 2, null);
            //绘制小点关闭状态
            canvas.drawBitmap(offCircleBitmap, 0, 0, null);
        }
    }

    //测量控件宽高的方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example a 40 px knob and a 30 px track give padding 10, a view width of track width
        // plus 10, and the track drawn at (5, 5).
        padding = currentCircleBitmap.getHeight() - currentBitmap.getHeight();
        setMeasuredDimension(currentBitmap.getWidth() + padding, currentCircleBitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Picks the track and knob for the current state on every event, so the pressed drawing
        // matches a state set by setToggleState.
        if (!checked) {
            currentBitmap = offBitmap;
            currentCircleBitmap = offCircleBitmap;
        } else if (checked) {
            currentBitmap = onBitmap;
            currentCircleBitmap = onCircleBitmap;
        }
        switch (event.getAction()) {
            //判断手触摸屏幕
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                pressX = (int) event.getX();
                pressed = true;
                isClick = true;
                break;
            //判断手离开屏幕
            case MotionEvent.ACTION_UP:
                pressed = false;
                // Half the track width is the threshold; with a 100 px track, releasing a drag at
                // x 60 turns the switch on and at x 40 turns it off.
                int width = currentBitmap.getWidth() / 2;
                if (!isClick) {
                    boolean state = downX > width;
                    //每次改变状态时传递一次事件消息
                    if (state != checked && toggleListener != null) {
                        toggleListener.onToggleStateChanged(state);
                    }
                    //根据位置判断状态
                    checked = downX > width;
                    break;
                } else if (isClick) {
                    // A click always flips the state and always notifies, unlike a drag, which
                    // notifies only when the state differs.
                    boolean state = !checked;
                    if (toggleListener != null) {
                        //每次改变状态传递一次事件
                        toggleListener.onToggleStateChanged(state);
                    }
                    checked = state;
                    break;
                }
            /*
              判断手在屏幕上滑动
             */
            case MotionEvent.ACTION_MOVE:
                downX = (int) event.getX();
                // Moving more than 5 px from the press point marks a drag, and moving back within
                // 5 px marks a click again. Each press starts as a click.
                if (Math.abs(downX - pressX) > 5) {
                    isClick = false;
                } else {
                    isClick = true;
                }
                break;
            // Any other action, such as a cancel, settles a drag the same way as a release. A
            // click that is never released changes nothing.
            default:
                pressed = false;
                width = currentBitmap.getWidth() / 2;
                if (!isClick) {
                    boolean state = downX > width;
                    //每次改变状态时传递一次事件消息
                    if (state != checked && toggleListener != null) {
                        toggleListener.onToggleStateChanged(state);
                    }
                    //根据位置判断状态
                    checked = downX > width;
                }
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    //定义接口，监听开关变化事件
    public interface OnToggleStateChangeListener {
        void onToggleStateChanged(boolean state);
    }

    //接口设置方法
    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        this.toggleListener = listener;
    }

    public void setToggleState(boolean isOn) {
        // The listener is not called here, and the pressed drawing picks up the new state on the
        // next touch.
        checked = isOn;
        invalidate();
    }
}
