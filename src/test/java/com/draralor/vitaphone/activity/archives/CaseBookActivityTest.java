/*
 * Tests the case book reached from the home menu's health archive. setUp logs in a fresh account
 * with a completed profile and empties the static photo selection. Cases are added through the
 * upload screen with uploadCase, which waits on CaseUploader's counters until the background
 * upload ends. Renaming and deleting go through openViewerMenu and the viewer's popup. The results
 * are read back from the book's grouped adapter and from the server's list via Session.ask. Every
 * opened book and viewer is destroyed in tearDown so none keeps reacting to later tests' syncs.
 */
package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.CaseBookBean;
import com.draralor.vitaphone.activity.archives.sync.CaseBookCollection;
import com.draralor.vitaphone.activity.archives.sync.CaseFileUtil;
import com.draralor.vitaphone.activity.archives.sync.CaseUploader;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.ImageItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseBookActivityTest {

	private Backend backend;
	private String account;
	/** Screens that listen to the app-wide case sync; destroyed after each test so they stop listening. */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Session.loginWithProfile(backend, "13800000141");
		account = VitaPhoneApplication.getInstance().getUserInfo().getAccount();
		// selectedPhotos is static and shared by the app's screens, so it is emptied before and
		// after each test to keep one test's photos out of the next.
		BitmapUtils.selectedPhotos.clear();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			// Taking each screen through pause, stop and destroy ends its listening.
			controller.pause().stop().destroy();
		}
		BitmapUtils.selectedPhotos.clear();
		backend.stop();
	}

	@Test
	public void casesOfOneDayShowInOneGroupWithTheirThumbnails() throws Exception {
		CaseBookActivity book = openBook();
		uploadCase(book, "血常规");
		uploadCase(book, "胸片");
		// Deleting each stored case's thumbnail means the reopened book must make the thumbnails
		// again.
		JSONArray cases = (JSONArray) Session.ask(r -> r.findListMh(account, 0, 0));
		for (int i = 0; i < cases.length(); i++) {
			new File(thumbnail(cases.getJSONObject(i).getString("filehash"))).delete();
		}

		// opened again, the book shows the server's list
		ListAdapter groups = groups(openBook());
		Backend.await("the case list", () -> groups.getCount() > 0);
		assertEquals(1, groups.getCount());
		CaseBookCollection day = (CaseBookCollection) groups.getItem(0);
		// Both uploads fall on today, so there is one group labelled with today's yyyyMMdd date,
		// holding two cases.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), day.getLabel());
		assertEquals(2, day.getCaseBooks().size());
		for (CaseBookBean bean : day.getCaseBooks()) {
			Backend.await("the thumbnail", () -> new File(thumbnail(bean.getFilehash())).exists());
		}
	}

	@Test
	public void caseWithoutNameIsRefused() throws Exception {
		openBook().findViewById(R.id.btn_right).performClick();
		BitmapUtils.selectedPhotos.add(photo("case.jpg"));
		// With no inspection item typed, completing must show the refusal toast and keep the
		// screen open.
		UploadCaseBookActivity upload = Backend.started(UploadCaseBookActivity.class).get();
		upload.findViewById(R.id.btn_complete).performClick();

		assertEquals(upload.getString(R.string.inspection_item_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(false, upload.isFinishing());
	}

	@Test
	public void caseIsRenamedFromItsViewer() throws Exception {
		CaseBookActivity book = openBook();
		uploadCase(book, "血常规");
		LookAndEditCaseActivity viewer = openViewerMenu(book);
		// The viewer's menu is a popup window, reached through the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_context)).setText("胸片 01");
		edit.findViewById(R.id.tv_right).performClick();
		Backend.await("the rename", () -> viewer.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));

		JSONArray renamed = (JSONArray) Session.ask(r -> r.findListMh(account, 0, 0));
		// The name was typed with a space and is stored without it: "胸片 01" becomes "胸片01".
		assertEquals("胸片01", renamed.getJSONObject(0).getString("tag"));
	}

	@Test
	public void caseDeletedFromItsViewerLeavesTheOthersInTheBook() throws Exception {
		CaseBookActivity book = openBook();
		uploadCase(book, "血常规");
		uploadCase(book, "胸片");
		LookAndEditCaseActivity viewer = openViewerMenu(book);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_pic).performClick();
		// The viewer finishes once the server has confirmed the deletion.
		Backend.await("the deletion", viewer::isFinishing);
		assertEquals(viewer.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());

		ListAdapter groups = groups(book);
		Backend.await("the reloaded book", () -> groups.getCount() == 1
				&& ((CaseBookCollection) groups.getItem(0)).getCaseBooks().size() == 1);
		// The case left in the book is the one uploaded first.
		assertEquals("血常规", ((CaseBookCollection) groups.getItem(0)).getCaseBooks().getFirst().getTag());
		assertEquals(1, ((JSONArray) Session.ask(r -> r.findListMh(account, 0, 0))).length());
	}

	@Test
	public void pullingUpAfterADeletionLoadsTheRestOfTheBook() throws Exception {
		CaseBookActivity book = openBook();
		// Twelve cases are uploaded so the book holds more than one page.
		for (int i = 0; i < 12; i++) {
			uploadCase(book, "血常规");
		}
		PullToRefreshListView list = (PullToRefreshListView) book.findViewById(R.id.lv_case_book);
		// pulled up at the end of the book: there is no further page
		list.setRefreshing();
		LookAndEditCaseActivity viewer = openViewerMenu(book);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_pic).performClick();
		Backend.await("the deletion", viewer::isFinishing);

		ListAdapter groups = groups(book);
		// After one deletion, 11 cases remain. The reload shows the first 10, and pulling again
		// adds the 11th to the same day's group.
		Backend.await("the first page", () -> groups.getCount() == 1
				&& ((CaseBookCollection) groups.getItem(0)).getCaseBooks().size() == 10);
		list.setRefreshing();
		Backend.await("the second page", () -> ((CaseBookCollection) groups.getItem(0)).getCaseBooks().size() == 11);
		assertEquals(1, groups.getCount());
	}

	/** Opens the case book from the home menu's health archive. */
	private CaseBookActivity openBook() {
		// The controller is kept so tearDown can destroy the book.
		ActivityController<CaseBookActivity> controller = Session.fromArchive(R.id.tv_case_book, CaseBookActivity.class);
		opened.add(controller);
		return controller.get();
	}

	/**
	 * The pull-to-refresh view's inner ListView wraps the adapter for headers and footers.
	 * Unwrapping it reaches the adapter whose items are CaseBookCollection days.
	 */
	private static ListAdapter groups(CaseBookActivity book) {
		ListView list = ((PullToRefreshListView) book.findViewById(R.id.lv_case_book)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the newest case in the book, as a user does, and taps its viewer for the menu. */
	private LookAndEditCaseActivity openViewerMenu(CaseBookActivity book) {
		ListAdapter groups = groups(book);
		Backend.await("the case list", () -> groups.getCount() > 0);
		// The group and cell views are built straight from the adapters with no parent view, and
		// only their click listeners are used.
		GridView grid = groups.getView(0, null, null).findViewById(R.id.gv_group_cases);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_case_image).performClick();
		ActivityController<LookAndEditCaseActivity> controller = Backend.started(LookAndEditCaseActivity.class);
		opened.add(controller);
		LookAndEditCaseActivity viewer = controller.get();
		// Tapping the pager makes the viewer show its edit/delete popup for callers to use.
		viewer.findViewById(R.id.vg_viewpager).performClick();
		return viewer;
	}

	/** Uploads one photo as a case from the book's add button and waits until it is stored. */
	private static void uploadCase(CaseBookActivity book, String name) throws Exception {
		book.findViewById(R.id.btn_right).performClick();
		// the album or the camera puts the chosen photo into the shared selection
		BitmapUtils.selectedPhotos.add(photo(name + ".jpg"));
		UploadCaseBookActivity upload = Backend.started(UploadCaseBookActivity.class).get();
		((EditText) upload.findViewById(R.id.et_inspection_item)).setText(name);
		upload.findViewById(R.id.btn_complete).performClick();
		// The upload screen finishes at once. The upload itself carries on in the background and
		// is done only when CaseUploader has no pending count and no queued cases.
		assertTrue(upload.isFinishing());
		Backend.await("the upload", () -> CaseUploader.pendingCount.get() == 0 && CaseUploader.pendingCases.isEmpty());
	}

	private String thumbnail(String hash) {
		// The thumbnail path is built from the app's case-book directory string, the account and
		// the file hash.
		return CaseFileUtil.getThumbImagePath(RuntimeEnvironment.getApplication().getString(R.string.case_book_file_path), account, hash);
	}

	/**
	 * Writes an 8x8 JPEG to the cache directory and wraps it in a checked ImageItem, the form the
	 * selection holds.
	 */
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
