/*
 * Wraps each subclass's content in a loading frame. onCreate installs the base loading layout, and
 * the overridden setContentView variants place content inside its frame container instead of
 * replacing the whole window.
 */
package com.draralor.vitaphone.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draralor.vitaphone.R;

public class BaseLoadingActivity extends BaseTitleActivity {
    private ViewAnimator animator;
    private FrameLayout container;
    private ImageView loadingImage;
    private Handler handler = new Handler();
    private TextView loadingLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass setContentView directly, because the overrides below write into
        // container, which is only assigned after this layout is set.
        super.setContentView(R.layout.activity_base_loading);
        animator = (ViewAnimator)findViewById(R.id.va_root);
        container = (FrameLayout) this.findViewById(R.id.fr_contont_container2);
        loadingImage = (ImageView) this.findViewById(R.id.iv_loading);
        loadingLabel = (TextView) this.findViewById(R.id.tv_loading_label);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every variant removes prior content first, so the container holds one child at a time.
        // These calls need onCreate to have run so that container is non-null.
        container.removeAllViews();
        container.addView(View.inflate(this, layoutResID, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View view) {
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.removeAllViews();
        container.addView(view, params);
    }
}
