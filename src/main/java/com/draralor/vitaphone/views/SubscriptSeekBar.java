/*
 * Stacks a SeekBar above a row of equally wide text labels, one label per bar position, and
 * forwards every bar event and label tap to a single OnCursorListener. setTexts rebuilds the
 * labels, sets the bar's maximum to the last index and, after a deferred layout pass, pads the bar
 * so its positions sit under the label centres. Nothing in the class changes the highlight or
 * moves the bar on a tap; highlightTab and setCursorPosition must be called from outside, for
 * example from the listener.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * 带刻度文字的拖动条：每个刻度一段文字排在拖动条下方，游标只停在刻度上，
 * 点刻度文字也可以直接选中。
 */
public class SubscriptSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Normal label colour; TAB_HIGHLIGHT_COLOR marks the one label chosen by highlightTab.
     */
    private static final int TAB_COLOR = 0xFF999999;
    private static final int TAB_HIGHLIGHT_COLOR = 0xFF1DE2A8;

    private SeekBar seekBar;

    private LinearLayout tabLayout;

    private OnCursorListener cursorListener;

    public SubscriptSeekBar(Context context) {
        this(context, null);
    }

    public SubscriptSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * One tick per text; the bar's positions are the indexes of the list.
     */
    public void setTexts(Context context, List<String> texts) {
        tabLayout.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            // A final copy of the loop index, so each click listener reports its own label's
            // position.
            final int position = i;
            TextView tab = new TextView(context);
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(TAB_COLOR);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cursorListener != null) {
                        // A tap only reports the index here; the bar does not move unless the
                        // listener calls setCursorPosition.
                        cursorListener.onTabClick(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every label the same share of the row, whatever its text
            // length.
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // For example, 5 texts allow positions 0 to 4. An empty list gives a maximum of 0, not -1.
        seekBar.setMax(Math.max(0, texts.size() - 1));
        // Each text sits in an equal share of the width; the bar is inset by half a share so its
        // ticks line up with the centres of the texts.
        post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post so the width is read later, not during this call. For
                // example, a 600 px view with 4 texts gives 150 px shares and an inset of 75 px on
                // each side.
                int count = tabLayout.getChildCount();
                int inset = count > 0 ? getWidth() / count / 2 : 0;
                seekBar.setPadding(inset, seekBar.getPaddingTop(), inset, seekBar.getPaddingBottom());
            }
        });
    }

    /**
     * Only one listener is kept; setting another replaces it, and null silences every callback.
     */
    public void setonBarCursorListener(OnCursorListener listener) {
        this.cursorListener = listener;
    }

    /**
     * Moves the cursor to a tick; the listener hears it through onProgressChanged2 with touch false.
     */
    public void setCursorPosition(int position) {
        if (seekBar.getProgress() == position && cursorListener != null) {
            // SeekBar reports no change for the same value, so the listener is told directly.
            cursorListener.onProgressChanged2(position, false);
            return;
        }
        // setProgress keeps the value within 0 to max and reports a real change through
        // onProgressChanged with fromUser false.
        seekBar.setProgress(position);
    }

    /** 高亮第 position 个刻度文字，其余恢复普通颜色 */
    public void highlightTab(int position) {
        // A position outside the labels, such as -1, leaves every label in the normal colour.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? TAB_HIGHLIGHT_COLOR : TAB_COLOR);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Fires for drags and for setCursorPosition alike; fromUser tells them apart.
        if (cursorListener != null) {
            cursorListener.onProgressChanged2(progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (cursorListener != null) {
            cursorListener.onStartTracking(bar.getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (cursorListener != null) {
            cursorListener.onStopTracking(bar.getProgress());
        }
    }

    /**
     * Receives every bar and label event of this view; onProgressChanged2 gets touch true only for
     * the user's own drags.
     */
    public interface OnCursorListener {
        void onStartTracking(int progress);

        void onProgressChanged2(int position, boolean touch);

        void onStopTracking(int progress);

        void onTabClick(int position);
    }
}
