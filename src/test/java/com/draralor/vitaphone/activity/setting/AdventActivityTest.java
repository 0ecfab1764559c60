/*
 * Robolectric test of the invite QR screen. With a logged-in user, the screen is built and the
 * test waits for its image to get a drawable. It checks that the server's invite url starts with
 * the backend's "qrcode/" path and that the bitmap is 270 dp wide in pixels.
 */
package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invite QR code: the server hands out an invite url and the screen draws it as a QR bitmap. */
@RunWith(RobolectricTestRunner.class)
public class AdventActivityTest {

	private static final String PHONE = "13800000071";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void inviteQrCodeIsShown() {
		AdventActivity activity = Robolectric.buildActivity(AdventActivity.class).setup().get();
		ImageView image = (ImageView) activity.findViewById(R.id.iv_my_qr_code);
		// The drawable is set only after the server replies, so it is polled for.
		Backend.await("the QR code", () -> image.getDrawable() != null);

		assertTrue(activity.qrCode.getUrl().startsWith(backend.server.baseUrl() + "qrcode/"));
		// 270 dp in pixels, rounded: density 1.0 gives 270 and density 2.0 gives 540.
		int side = Math.round(270 * activity.getResources().getDisplayMetrics().density);
		assertEquals(side, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
