/*
 * Shows a fixed layout as the knowledge-base tab; onCreate only sets that content view through
 * BaseFragment and adds no further behaviour.
 */
package com.draralor.vitaphone.activity.friends.fragment;

import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseFragment;

/**
 * 内容描述：知识库
 */

public class BaikeFragment extends BaseFragment{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_heartrate_of_pulseulse);
    }

}
