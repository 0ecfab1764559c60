/*
 * Stand-in for com.yanzhenjie.fragment.CompatActivity of com.yanzhenjie:fragment:1.0.1 (needed by
 * Album 2.0.2), which no registry serves: an AppCompatActivity that shows NoFragments one above the
 * other in the container fragmentLayoutId() names, and on back hands a fragment's result to the one
 * that started it. Only what Album's AlbumActivity calls.
 */
package com.yanzhenjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {

    private final List<NoFragment> mFragmentStack = new ArrayList<>();

    protected abstract int fragmentLayoutId();

    @SuppressWarnings("unchecked")
    protected <T extends NoFragment> T fragment(Class<T> clazz, Bundle argument) {
        return (T) Fragment.instantiate(this, clazz.getName(), argument);
    }

    protected <T extends NoFragment> void startFragment(T fragment) {
        startFragment(fragment, -1);
    }

    void startFragment(NoFragment fragment, int requestCode) {
        fragment.mRequestCode = requestCode;
        String tag = fragment.getClass().getName() + mFragmentStack.size();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!mFragmentStack.isEmpty()) transaction.hide(mFragmentStack.get(mFragmentStack.size() - 1));
        transaction.add(fragmentLayoutId(), fragment, tag).addToBackStack(tag).commit();
        mFragmentStack.add(fragment);
    }

    /** Closes the top fragment if another lies under it; false when there is none to go back to. */
    protected boolean onBackStackFragment() {
        if (mFragmentStack.size() < 2) return false;
        NoFragment top = mFragmentStack.remove(mFragmentStack.size() - 1);
        getSupportFragmentManager().popBackStack();
        if (top.mRequestCode >= 0)
            mFragmentStack.get(mFragmentStack.size() - 1).onFragmentResult(top.mRequestCode, top.mResultCode, top.mResult);
        return true;
    }
}
