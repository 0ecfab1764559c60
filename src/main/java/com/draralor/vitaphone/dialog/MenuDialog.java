/*
 * Shows a small drop-down menu anchored near the top-right corner of the window. setItems rebuilds
 * the rows from a list of labels, and tapping a row passes its index to the registered listener
 * and closes the dialog.
 */
package com.draralor.vitaphone.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends BaseDialog {

    private OnMenuItemClickListener listener;
    private LinearLayout container;

    public MenuDialog(Context context) {
        super(context);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP|RIGHT gravity the offsets count from the right and top edges: 4 px in from the
        // right, and 54 dp, converted to pixels, down from the top.
        params.gravity = Gravity.TOP | Gravity.RIGHT;  //右上
        params.x = 4;
        params.y = DensityUtils.dipToPx(getContext(), 54);
        this.setCanceledOnTouchOutside(true);

        this.setContentView(R.layout.dialog_betting_more_item);
        container = (LinearLayout) this.findViewById(R.id.ll_container);

    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows; null leaves the menu empty. Each label gets a 46 dp row, with a 1 px
     * white divider between rows but not after the last, so three items give five child views.
     */
    public void setItems(List<String> items) {
        container.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu_item, null);
            final TextView textMenu = (TextView) view.findViewById(R.id.tv_menu);
            textMenu.setText(items.get(i));
            // A final copy of the index for the click listener; the listener field is read at
            // click time, so setOnItemClickListener may be called after setItems.
            final int position = i;
            textMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(position);
                    }
                    dismiss();
                }
            });
            container.addView(
                    view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getContext(), 46)));
            if (i != items.size() - 1) {
                ImageView line = new ImageView(getContext());
                line.setBackgroundResource(R.color.white);
                container.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /**
     * Copies the array into a list and defers to the list overload.
     */
    public void setItems(String[] items) {
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            tabs.add(items[i]);
        }

        setItems(tabs);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }
}
