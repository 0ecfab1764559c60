/*
 * Shows the device-choice layout under the base title bar; the screen has no logic of its own
 * beyond setting that content view.
 */
package com.draralor.vitaphone.activity.device;

import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

public class ChoiceDeviceActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_device);
    }

}
