/*
 * Builds the fragment's view from a loading layout whose root is a ViewAnimator. Subclasses then
 * put their own layout in as the animator's first child through the overridden setContentLayout.
 */
package com.draralor.vitaphone.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draralor.vitaphone.R;

public class BaseLoadingFragment extends BaseFragment {
    private Handler handler = new Handler();
    private ViewAnimator animator;
    private ImageView loadingImage;
    private TextView loadingLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because the override expects animator to already exist.
        super.setContentLayout(R.layout.base_loading);
        animator = (ViewAnimator)this.findContentView(R.id.va_root);
        loadingImage = (ImageView) this.findContentView(R.id.iv_loading);
        loadingLabel = (TextView) this.findContentView(R.id.tv_loading_label);
    }

    /**
     * Replaces the first child of animator with the given layout. onCreate() must have run, so that
     * animator is non-null.
     */
    @Override
    public void setContentLayout(int layoutResID) {
        // Removing index 0 and inserting at index 0 leaves the animator's other children at their
        // positions.
        animator.removeViewAt(0);
        animator.addView(View.inflate(getActivity(), layoutResID, null), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
}
