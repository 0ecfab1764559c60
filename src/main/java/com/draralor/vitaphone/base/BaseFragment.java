/*
 * Keeps a single inflated content view that setContentLayout creates and onCreateView hands to the
 * framework. It detaches that view from any earlier parent first, so the same view can be re-added
 * when the fragment's view is recreated.
 */
package com.draralor.vitaphone.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    protected View contentView;
    private boolean created;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If setContentLayout has not run, contentView is null and the fragment has no view.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void startActivity(Intent intent) {
        // Does nothing when getActivity() returns null.
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Uses getActivity() as the inflation context, so call it while the fragment is attached, such
     * as from onCreate.
     */
    public void setContentLayout(int layoutResID) {
        contentView = View.inflate(getActivity(), layoutResID, null);
    }

    public View findContentView(int resId) {
        return contentView != null ? contentView.findViewById(resId) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
