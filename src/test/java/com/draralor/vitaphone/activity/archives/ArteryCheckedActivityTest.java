/*
 * Checks that ArteryCheckedActivity, opened with a "state" extra, starts the album picker from its
 * add button, uploads an image handed back as a picker result, and lists it only under the state
 * it was added with. setUp logs a new account in through Session against a fresh Backend. open
 * waits for the loading dialog to close, and list/find dig the RecyclerView out of the
 * R.id.recyclerView container.
 */
package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.ui.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArteryCheckedActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// Session.login registers this phone and logs it in through the login screen.
		Session.login(backend, "13800000121");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void uploadsPickedImagesAndListsThemUnderTheirCategory() throws Exception {
		ArteryCheckedActivity ecg = open(1);
		ecg.findViewById(R.id.btn_add).performClick();
		assertEquals(AlbumActivity.class.getName(),
				shadowOf(ecg).getNextStartedActivity().getComponent().getClassName());
		// the album picker hands the chosen paths back as onActivityResult(100, RESULT_OK, ...)
		ArrayList<String> paths = new ArrayList<>();
		paths.add(image(ecg).getPath());
		// The picker's result is delivered by calling onActivityResult directly with the chosen
		// path.
		ecg.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST, paths));
		// The upload is done once its toast text appears.
		Backend.await("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list(ecg).getAdapter().getItemCount());

		// Reopened screens fetch again from the server: state 1 lists the image and state 2 lists
		// nothing.
		assertEquals(1, list(open(1)).getAdapter().getItemCount());
		assertEquals(0, list(open(2)).getAdapter().getItemCount());
	}

	private static ArteryCheckedActivity open(int state) {
		ArteryCheckedActivity activity = Robolectric.buildActivity(ArteryCheckedActivity.class,
				new Intent().putExtra("state", state)).setup().get();
		// This expects a loading dialog to exist and waits until it is hidden.
		Backend.await("the list", () -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private static File image(Activity activity) throws Exception {
		File file = new File(activity.getCacheDir(), "ecg.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8x8 JPEG is written so the upload has a real image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static RecyclerView list(Activity activity) {
		return find((ViewGroup) activity.findViewById(R.id.recyclerView));
	}

	/**
	 * Depth-first search that returns the first RecyclerView found, or null if the subtree holds
	 * none.
	 */
	private static RecyclerView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RecyclerView) {
				return (RecyclerView) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}
}
