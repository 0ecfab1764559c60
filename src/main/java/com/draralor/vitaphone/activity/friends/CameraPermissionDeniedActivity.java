/*
 * Shows a static screen from its layout, with the privilege-management title and the third-level
 * title bar colour, left button and background.
 */
package com.draralor.vitaphone.activity.friends;

import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

public class CameraPermissionDeniedActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_permission_denied);
        initTitle();
    }

    private void initTitle() {
        setTitleText(getString(R.string.privilege_management));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }
}
