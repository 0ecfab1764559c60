/*
 * A dot-pager fragment activity that supplies no tab fragments: createTabFragments returns null.
 */
package com.draralor.vitaphone.activity.archives;

import android.support.v4.app.Fragment;

import com.draralor.vitaphone.base.BaseDotPagerFragmentActivity;

import java.util.List;

public class TestActivity extends BaseDotPagerFragmentActivity {

	@Override
	protected List<Fragment> createTabFragments() {
		return null;
	}
}
