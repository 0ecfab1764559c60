/*
 * Changes the avatar from home and checks that the picture ends up square. The flow is home,
 * ModifyPhotoActivity, the gallery, ClipImageActivity, and back. Each result is handed back by
 * hand with receiveResult, because Robolectric starts no real activity for a result. The test then
 * waits until the backend's user row has a photo and decodes the saved file. Native graphics mode
 * is used so that bitmaps are really encoded, cropped and decoded.
 */
package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.utils.ClipImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** Changing the avatar: home avatar, pick from the gallery, crop square, upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyPhotoActivityTest {

	private static final String PHONE = "13800000071";
	private Backend backend;

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void pickedPhotoIsCroppedSquareAndUploaded() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.iv_user_image).performClick();
		// The avatar click starts the photo screen for a result; its request intent is kept so the
		// result can be delivered back to home later.
		Intent modify = shadowOf(home).getNextStartedActivityForResult().intent;
		ModifyPhotoActivity photo = Robolectric.buildActivity(ModifyPhotoActivity.class, modify).setup().get();
		// The storage permission is granted just before the select click, which is the step that
		// uses it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		photo.findViewById(R.id.tv_select_photo).performClick();

		// A 60 by 40 PNG, deliberately not square, so a square upload can only come from the crop.
		File picked = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		// The gallery's answer is faked as RESULT_OK with the temporary file's Uri, as if the user
		// had picked it.
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
		ArrayList<View> ok = new ArrayList<>();
		// The confirm control is found by its visible R.string.ok text instead of by id.
		clip.getWindow().getDecorView().findViewsWithText(ok, clip.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		// Results are passed back in order, from crop to photo screen to home, each with the code
		// and intent the previous screen set.
		shadowOf(photo).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		shadowOf(home).receiveResult(modify, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		// The upload is asynchronous; photoOnServer turns non-null once the user's row has a photo
		// value.
		Backend.await("the upload", () -> photoOnServer() != null);

		// Reads temp.jpg from the app's photo folder, which is assumed to hold the cropped image
		// that was uploaded.
		Bitmap uploaded = BitmapFactory.decodeFile(home.getString(R.string.save_user_photo_path) + "temp.jpg");
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
	}

	/**
	 * Scans the backend's user rows for this phone. It returns null when there is no such row or
	 * when the row has no photo yet.
	 */
	private Object photoOnServer() {
		for (Map<String, Object> user : backend.server.rows("user")) {
			if (PHONE.equals(user.get("loginname"))) {
				return user.get("photo");
			}
		}
		return null;
	}
}
