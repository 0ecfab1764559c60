/*
 * Detects the soft keyboard appearing and disappearing by watching the height of the activity
 * window's visible area, and offers static helpers that show or hide the keyboard through
 * InputMethodManager. The constructor adds a global layout listener to the decor view. On each
 * layout the listener compares the new visible height with a stored baseline and reports large
 * changes to the listener set through setVisibilityListener.
 */
package com.draralor.vitaphone.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Convenience class to monitor the state of the soft keyboard.
 */
public class SoftKeyboardHelper {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private View rootView;
    /**
     * Holds the visible display height recorded at the last reported change, not the keyboard's
     * own height; zero means no layout has been seen yet.
     */
    private int keyboardHeight;
    private KeyboardVisibilityListener listener;

    public SoftKeyboardHelper(Activity activity) {
        Window window = activity.getWindow();
        rootView = window.getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int currentHeight = r.height();

                        // The first layout only records the baseline and reports nothing.
                        if (keyboardHeight == 0) {
                            keyboardHeight = currentHeight;
                        } else {
                            if (keyboardHeight != currentHeight) {
                                int distance = keyboardHeight - currentHeight;
                                // A drop of more than 200 pixels means the keyboard appeared, e.g.
                                // 1800 to 1000 is a drop of 800; a rise of more than 200 means it
                                // closed. Smaller changes are ignored and leave the baseline as it
                                // was.
                                if (distance > 200) {
                                    if (listener != null) {
                                        listener.onKeyboardVisibilityChanged(true);
                                    }
                                    keyboardHeight = currentHeight;
                                } else if (currentHeight - keyboardHeight > 200) {
                                    if (listener != null) {
                                        listener.onKeyboardVisibilityChanged(false);
                                    }
                                    keyboardHeight = currentHeight;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard from the currently focused view.
     */
    public static void hideSoftKeyboard(Context context) {
        // The context must be an Activity because it is cast to find the focused view; with no
        // focused view or no window token, nothing happens.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View v = ((Activity) context).getCurrentFocus();
            if (v != null) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    // The second call has no flags, so it also hides a keyboard that
                    // HIDE_NOT_ALWAYS leaves open after an explicit show.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    public void setVisibilityListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the soft keyboard for the given view.
     */
    public static void showSoftKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method manager reports no active input.
        if (imm.isActive()) {
            imm.showSoftInput(v, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes the soft keyboard from the currently focused view.
     */
    public static void closeSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Needs an Activity just as hideSoftKeyboard does, but hides with a single call and no
            // flags.
            View v = ((Activity) context).getCurrentFocus();
            if (v != null) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, 0);
                }
            }
        }
    }
}
