package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.JiaZuTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthFileActivtyTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void overviewShowsTheProfileAndFamilyHistory() {
		String pid = Session.loginWithProfile(backend, "13800000131");
		JiaZuTable family = new JiaZuTable();
		family.setPid(Long.parseLong(pid));
		family.setGxy(1);
		Session.ask(r -> r.uploadFamilyDisease(family));

		// nothing in the app starts this screen; it is opened as its launcher would, without extras
		HealthFileActivty activity = Robolectric.buildActivity(HealthFileActivty.class).setup().get();
		TextView gxy = activity.findViewById(R.id.tv_gxy);
		Backend.await("the family history", () -> gxy.getText().length() > 0);

		assertEquals(activity.getString(R.string.public_has), gxy.getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_tnb)).getText().toString());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(activity.getString(R.string.user_info_male), ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("160cm", ((TextView) activity.findViewById(R.id.tv_height)).getText().toString());
	}

	@Test
	public void familyHistoryEditedFromTheOverviewShowsThere() throws Exception {
		String pid = Session.loginWithProfile(backend, "13800000132");
		HealthFileActivty overview = Robolectric.buildActivity(HealthFileActivty.class).setup().get();
		overview.findViewById(R.id.btn_jzs_edit).performClick();
		Intent started = shadowOf(overview).getNextStartedActivityForResult().intent;

		JiaZuShiActivity edit = Robolectric.buildActivity(JiaZuShiActivity.class, started).setup().get();
		edit.findViewById(R.id.tv_select_4).performClick();
		edit.findViewById(R.id.btn_right_btn).performClick();
		Backend.await("the save", edit::isFinishing);
		shadowOf(overview).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		assertEquals(overview.getString(R.string.public_has), ((TextView) overview.findViewById(R.id.tv_ncz)).getText().toString());
		assertEquals("1", ((JSONObject) Session.ask(r -> r.familyDisease(pid))).getString("ncz"));
	}

	@Test
	public void smokingEditedFromTheOverviewShowsThere() throws Exception {
		String pid = Session.loginWithProfile(backend, "13800000133");
		HealthFileActivty overview = Robolectric.buildActivity(HealthFileActivty.class).setup().get();
		overview.findViewById(R.id.iv_jws).performClick();
		Intent started = shadowOf(overview).getNextStartedActivityForResult().intent;

		YibanqingkuangActivity edit = Robolectric.buildActivity(YibanqingkuangActivity.class, started).setup().get();
		edit.findViewById(R.id.ll_shifouxiyan).findViewById(R.id.tv_one).performClick();
		((EditText) edit.findViewById(R.id.et_xiyan_input)).setText("10");
		edit.findViewById(R.id.btn_right_btn).performClick();
		Backend.await("the save", edit::isFinishing);
		shadowOf(overview).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		assertEquals(overview.getString(R.string.public_yes), ((TextView) overview.findViewById(R.id.tv_add_sx)).getText().toString());
		assertEquals("10" + overview.getString(R.string.unit_zhi_per_day),
				((TextView) overview.findViewById(R.id.tv_add_sx_unit)).getText().toString());
		assertEquals(10, ((JSONObject) Session.ask(r -> r.generalCheck(pid))).getInt("smoke"));
	}
}
