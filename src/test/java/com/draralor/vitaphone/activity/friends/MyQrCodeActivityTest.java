/*
 * Checks the user's QR code on MyQrCodeActivity and its use from the scan entry of
 * AddFriendActivity. decode reads the code back from the shown bitmap with ZXing. The scan result
 * is handed to the add screen as CaptureActivity's result, so no camera runs. One test checks that
 * another user's scan reaches the owner as an invitation at the owner's next login; the other
 * checks that a user's own code is refused.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bravitec.zxing.CaptureActivity;
import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.message.entity.InviteFriend;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800006001", "secret1");
		backend.register("13800006002", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Expects the ImageView to hold a BitmapDrawable. It copies the bitmap's ARGB pixels into a
	 * luminance source, binarizes them with HybridBinarizer and lets QRCodeReader decode them; it
	 * throws if no QR code is found.
	 */
	private static String decode(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void scanningMyCodeSendsMeAFriendRequest() throws Exception {
		long mine = Friends.login("13800006002");
		long myPid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
		MyQrCodeActivity qr = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
		String code = decode(qr.findViewById(R.id.iv_my_qr_code));
		// The code must begin with the owner's aid followed by "&&&"; the rest is not checked, and
		// the code itself is the failure message.
		assertTrue(code, code.startsWith(mine + "&&&"));

		// another user scans it from the add-friend menu
		Friends.login("13800006001");
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		add.findViewById(R.id.rl_scan).performClick();
		// The scan entry starts the scanner for a result; the test takes that request's intent
		// without running it.
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The decoded text goes back under the "result" extra with RESULT_OK, as a finished scan
		// would send it.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
		// The toast is asserted right after the result, with no wait in between.
		assertEquals(add.getString(R.string.added_successfully_waiting_for_confirmation), ShadowToast.getTextOfLatestToast());

		// the request reaches me at my next login
		Friends.login("13800006002");
		// myPid was read at the owner's first login; the owner must have exactly one invitation.
		Backend.await("the invitation", () -> InviteFriend.listByPid(myPid).size() == 1);
	}

	@Test
	public void ownCodeIsRefused() throws Exception {
		Friends.login("13800006001");
		// The code is decoded while the same user is logged in, so the scan below presents the
		// user's own code.
		String code = decode(Robolectric.buildActivity(MyQrCodeActivity.class).setup().get().findViewById(R.id.iv_my_qr_code));
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		add.findViewById(R.id.rl_scan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
		assertEquals(add.getString(R.string.you_cannot_add_yourself), ShadowToast.getTextOfLatestToast());
	}
}
