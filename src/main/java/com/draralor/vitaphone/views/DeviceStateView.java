/*
 * A status banner inflated from a layout that shows one of seven device messages chosen by an
 * integer state, with a spinning icon for state 4. setDeviceState picks the label and hides the
 * view for state 5. showState then plays the enter animation and makes the banner visible, or
 * hides it if the state is 5. Clicks on the inner area go to an optional OnPWClickListener.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.bravitec.app.support.Logger;

public class DeviceStateView extends LinearLayout implements View.OnClickListener {
    private static final String logTag = DeviceStateView.class.getSimpleName();

    private Context context;
    private OnPWClickListener clickListener;

    private int deviceState = 0;
    private ImageView centerIcon;
    private RotateImageView rotateIcon;
    private TextView stateText;
    private Animation enterAnimation;
    private View clickArea;

    /**
     * Indexed by state 0–6. Index 5 is an empty string because that state hides the view instead
     * of showing text.
     */
    private String[] stateLabels;

    public interface OnPWClickListener {
        void onPWClick(View v);
    }

    public DeviceStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated without a parent and then added with full width and content height, so the
        // layout root's own params are replaced.
        View view = LayoutInflater.from(context).inflate(R.layout.view_base_device_state, null);
        getLayoutParams();
        getLayoutParams();
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        clickArea = view.findViewById(R.id.ll_view);
        // Only this inner area forwards clicks; taps elsewhere in the banner are not reported.
        clickArea.setOnClickListener(this);
        centerIcon = (ImageView) view.findViewById(R.id.iv_center_icon);
        rotateIcon = (RotateImageView) view.findViewById(R.id.rv_icon);
        stateText = (TextView) view.findViewById(R.id.tv);
        stateLabels = new String[]{
                context.getString(R.string.my_watch_get_watch_info),
                context.getString(R.string.my_watch_not_find_watch),
                context.getString(R.string.my_watch_not_bind_complete),
                context.getString(R.string.my_watch_not_connected),
                context.getString(R.string.my_watch_connect_ing),
                "",
                context.getString(R.string.my_watch_not_free_watch)
        };
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_enter_anim);
    }

    private void setText(String value) {
        stateText.setText(value);
    }

    /**
     * Reads the state stored by setDeviceState but does not change the label, so call
     * setDeviceState first.
     */
    public void showState() {
        Logger.info(logTag, " show state :" + deviceState);
        if (deviceState != 5) {
            if (4 == deviceState) {
                // Only the connecting state spins the icon; any other visible state stops it.
                rotateIcon.start();
            } else
                rotateIcon.stop();
            startAnimation(enterAnimation);
            this.setVisibility(VISIBLE);
        } else {
            hide();
        }
    }

    public void hide() {
        rotateIcon.stop();
        this.setVisibility(GONE);
    }

    public int getDeviceState() {
        return deviceState;
    }

    public OnPWClickListener getOnPWclickListener() {
        return clickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_view:
                // With no listener set, the click is ignored.
                if (clickListener != null) {
                    clickListener.onPWClick(v);
                }
                break;
        }
    }

    public void setDeviceState(int state) {
        // Out-of-range values fall back to state 0. For example, 7 or -1 shows the first label.
        if (state < 0 || state > stateLabels.length - 1) {
            state = 0;
        }
        this.deviceState = state;
        // Hides without touching the label, so the previous text stays in place.
        if (state == 5) {
            hide();
        } else {
            setText(stateLabels[state]);
        }
        Logger.info(logTag, " 设置 state :" + state);
    }

    public void setOnPWclickListener(OnPWClickListener listener) {
        this.clickListener = listener;
    }
}
