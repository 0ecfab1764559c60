package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.CaseBookBean;
import com.draralor.vitaphone.activity.archives.sync.CaseUploader;
import com.draralor.vitaphone.util.BitmapUtils;
import com.draralor.vitaphone.util.ImageItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Session.login(backend, "13800000141");
		account = VitaPhoneApplication.getInstance().getUserInfo().getAccount();
		BitmapUtils.selectedPhotos.clear();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		BitmapUtils.selectedPhotos.clear();
		backend.stop();
	}

	@Test
	public void uploadedCaseShowsInTheCaseBook() throws Exception {
		uploadCase("血常规");

		// nothing in the app starts the case book; it is opened as its launcher would, without extras
		ActivityController<CaseBookActivity> controller = Robolectric.buildActivity(CaseBookActivity.class).setup();
		opened.add(controller);
		CaseBookActivity book = controller.get();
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

	@Test
	public void caseIsRenamedFromItsViewer() throws Exception {
		LookAndEditCaseActivity viewer = openViewerMenu();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_context)).setText("胸片 01");
		edit.findViewById(R.id.tv_right).performClick();
		Backend.await("the rename", () -> viewer.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));

		JSONArray renamed = (JSONArray) Session.ask(r -> r.findListMh(account, 0, 0));
		assertEquals("胸片01", renamed.getJSONObject(0).getString("tag"));
	}

	@Test
	public void caseIsDeletedFromItsViewer() throws Exception {
		LookAndEditCaseActivity viewer = openViewerMenu();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_pic).performClick();
		Backend.await("the deletion", viewer::isFinishing);

		assertEquals(viewer.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((JSONArray) Session.ask(r -> r.findListMh(account, 0, 0))).length());
	}

	/** Uploads a case, opens it in the viewer as the case book's row does, and taps for the menu. */
	private LookAndEditCaseActivity openViewerMenu() throws Exception {
		uploadCase("血常规");
		JSONArray cases = (JSONArray) Session.ask(r -> r.findListMh(account, 0, 0));
		CaseBookBean bean = CaseBookBean.createListFromJSONOArray(cases).getFirst();
		ActivityController<LookAndEditCaseActivity> controller = Robolectric.buildActivity(LookAndEditCaseActivity.class,
				new Intent().putExtra("CaseBookBean", bean)).setup();
		opened.add(controller);
		LookAndEditCaseActivity viewer = controller.get();
		viewer.findViewById(R.id.vg_viewpager).performClick();
		return viewer;
	}

	/** Uploads one photo as a case through UploadCaseBookActivity and waits until it is stored. */
	private static void uploadCase(String name) throws Exception {
		// the album or the camera puts the chosen photo into the shared selection
		BitmapUtils.selectedPhotos.add(photo("case.jpg"));
		UploadCaseBookActivity upload = Robolectric.buildActivity(UploadCaseBookActivity.class).setup().get();
		((EditText) upload.findViewById(R.id.et_inspection_item)).setText(name);
		upload.findViewById(R.id.btn_complete).performClick();
		assertTrue(upload.isFinishing());
		Backend.await("the upload", () -> CaseUploader.pendingCount.get() == 0 && CaseUploader.pendingCases.isEmpty());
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
