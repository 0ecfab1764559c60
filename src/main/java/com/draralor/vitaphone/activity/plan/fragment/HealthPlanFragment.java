/*
 * Fragment that sets R.layout.fragment_health_plan as its content through the base class's
 * setContentLayout during onCreate, then calls initData.
 */
package com.draralor.vitaphone.activity.plan.fragment;

import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseFragment;

public class HealthPlanFragment extends BaseFragment {

    private void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_health_plan);
        initData();

    }

}
