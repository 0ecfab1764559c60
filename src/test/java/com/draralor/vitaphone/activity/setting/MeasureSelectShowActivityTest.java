package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draralor.vitaphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The measure mode chosen in the settings is kept. */
@RunWith(RobolectricTestRunner.class)
public class MeasureSelectShowActivityTest {

	@Test
	public void chosenModeIsShownWhenTheScreenIsOpenedAgain() {
		MeasureSelectShowActivity first = Robolectric.buildActivity(MeasureSelectShowActivity.class).setup().get();
		first.findViewById(R.id.rl_dynamic_item).performClick();
		first.finish();

		MeasureSelectShowActivity again = Robolectric.buildActivity(MeasureSelectShowActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.iv_dynamic_is_selected).isSelected());
		assertFalse(again.findViewById(R.id.iv_conutine_is_selected).isSelected());
	}
}
