/*
 * Fragment that sets R.layout.fragment_my_add as its content in onCreate and adds no other
 * behaviour.
 */
package com.draralor.vitaphone.activity.plan.fragment;

import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseFragment;

public class MyAddPlanFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_my_add);
    }
}
