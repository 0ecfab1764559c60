/*
 * Stand-in for com.yanzhenjie.fragment.NoFragment of com.yanzhenjie:fragment:1.0.1 (needed by
 * Album 2.0.2), which no registry serves: a support Fragment shown by a CompatActivity, with its own
 * Toolbar (navigation = back, menu = onOptionsItemSelected), a title, and a result handed back to
 * the fragment that started it. Only what Album's fragments call.
 */
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class NoFragment extends Fragment {

    int mRequestCode = -1;
    int mResultCode = Activity.RESULT_CANCELED;
    Bundle mResult;
    private Toolbar mToolbar;

    public <T extends NoFragment> T fragment(Class<T> clazz, Bundle argument) {
        return ((CompatActivity) getActivity()).fragment(clazz, argument);
    }

    public void startFragmentForResult(NoFragment fragment, int requestCode) {
        ((CompatActivity) getActivity()).startFragment(fragment, requestCode);
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }

    protected void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    protected void setResult(int resultCode, Bundle result) {
        mResultCode = resultCode;
        mResult = result;
    }

    public void finish() {
        getActivity().onBackPressed();
    }

    protected void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mToolbar != null) onCreateOptionsMenu(mToolbar.getMenu(), getActivity().getMenuInflater());
    }

    protected void setTitle(CharSequence title) {
        if (mToolbar != null) mToolbar.setTitle(title);
        else getActivity().setTitle(title);
    }

    protected void displayHomeAsUpEnabled(Drawable icon) {
        if (mToolbar != null) mToolbar.setNavigationIcon(icon);
    }

    protected void displayHomeAsUpEnabled(int iconRes) {
        if (mToolbar != null) mToolbar.setNavigationIcon(iconRes);
    }
}
