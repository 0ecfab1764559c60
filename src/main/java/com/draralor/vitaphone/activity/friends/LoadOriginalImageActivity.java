/*
 * Shows the original-image layout as a dimmed, dialog-sized window that closes when the user
 * touches outside it.
 */
package com.draralor.vitaphone.activity.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.draralor.vitaphone.R;

public class LoadOriginalImageActivity extends Activity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so that the layout is inflated with it.
    setTheme(R.style.loadimage_dialog_activity);
    setContentView(R.layout.load_original_image_activity);
    // A touch outside the window finishes the activity.
    setFinishOnTouchOutside(true);
    Window window = getWindow();
    WindowManager.LayoutParams windowManager = window.getAttributes();
    // Assigning the field replaces any flags already on the window attributes with just
    // FLAG_DIM_BEHIND, and a dim of 0.6 darkens what lies behind.
    windowManager.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    windowManager.dimAmount = 0.6f;

    // The window takes 90% of the display width and 80% of its height. For example, a 1080 by 1920
    // display gives 972 by 1536.
    window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                     (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.8));
  }
}
