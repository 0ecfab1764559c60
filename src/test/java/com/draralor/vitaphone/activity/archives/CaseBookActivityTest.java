package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.sync.CaseUploader;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.ImageItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseBookActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Session.login(backend, "13800000141");
		BitmapUtils.selectedPhotos.clear();
	}

	@After
	public void tearDown() {
		BitmapUtils.selectedPhotos.clear();
		backend.stop();
	}

	@Test
	public void uploadedCaseShowsInTheCaseBook() throws Exception {
		// the album or the camera puts the chosen photo into the shared selection
		BitmapUtils.selectedPhotos.add(photo("case.jpg"));
		UploadCaseBookActivity upload = Robolectric.buildActivity(UploadCaseBookActivity.class).setup().get();
		((EditText) upload.findViewById(R.id.et_inspection_item)).setText("血常规");
		upload.findViewById(R.id.btn_complete).performClick();
		assertTrue(upload.isFinishing());
		Backend.await("the upload", () -> CaseUploader.pendingCount.get() == 0 && CaseUploader.pendingCases.isEmpty());

		// nothing in the app starts the case book; it is opened as its launcher would, without extras
		CaseBookActivity book = Robolectric.buildActivity(CaseBookActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) book.findViewById(R.id.lv_case_book)).getRefreshableView();
		ListAdapter groups = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Backend.await("the case list", () -> groups.getCount() > 0);
		assertEquals(1, groups.getCount());
	}

	@Test
	public void caseWithoutNameIsRefused() throws Exception {
		BitmapUtils.selectedPhotos.add(photo("case.jpg"));
		UploadCaseBookActivity upload = Robolectric.buildActivity(UploadCaseBookActivity.class).setup().get();
		upload.findViewById(R.id.btn_complete).performClick();

		assertEquals(upload.getString(R.string.inspection_item_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(false, upload.isFinishing());
	}

	private static ImageItem photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageItem item = new ImageItem();
		item.setName(name);
		item.setChecked(true);
		item.setPath(file.getPath());
		return item;
	}
}
