/*
 * Shows five toggle views for family-history conditions and keeps the host activity's save button
 * in step with them. onCreate binds the views and sends a familyDisease query; its reply lands in
 * onResponse, which stores savedTable and calls applyTable to set the views and the five baseline
 * state flags. Clicks toggle a view, keeping "other" exclusive with the four conditions, then call
 * refreshSaveState to compare the views with the baselines and show or hide the button.
 * saveFamilyHistory copies the views into editTable and baselines and uploads it, and its reply
 * also returns through onResponse.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.archives.HealthFileNewActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.JiaZuTable;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

import org.json.JSONObject;

public class JiaZuShiFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseCallback, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {

	private final static String TAG = JiaZuShiFragment.class.getSimpleName();

	private VitaPhoneApplication app;
	private HealthFileNewActivity healthActivity;
	private String account;

	private TextView hypertensionView; // 高血压
	private TextView hyperlipemiaView; // 高血脂
	private TextView diabetesView; //糖尿病
	private TextView strokeView; // 脑出中
	private TextView otherView; //其他

	/**
	 * Baseline flags, 1 or 0 per condition, taken from savedTable in applyTable or from the views
	 * in saveFamilyHistory; refreshSaveState compares the views with them to decide whether
	 * anything is unsaved.
	 */
	private int hypertensionState; // 高血压的状态标记,默认为0
	private int hyperlipemiaState; // 高血脂的状态标记，默认为0
	private int diabetesState; // 糖尿病的状态标记，默认为0
	private int strokeState; // 脑出中的状态标记，默认为0
	private int otherState; // “其他”的状态标记，默认为0

	/**
	 * savedTable is the record from the last query reply and stays null until one arrives, which
	 * refreshSaveState and saveFamilyHistory treat as no stored record yet; editTable is rebuilt
	 * on each save.
	 */
	private JiaZuTable savedTable;
	private JiaZuTable editTable;

	private UploadRequest archiveRequest;

	/**
	 * While true, clicks still toggle views but skip refreshSaveState, so taps made before the
	 * query settles do not show the save button.
	 */
	private boolean firstLoad = true;

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false reports every message as unhandled.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_jiazushi);

		app = (VitaPhoneApplication) getActivity().getApplication();
		account = app.getUserInfo().getAccount();
		archiveRequest = new UploadRequest(this);

		// Views must be bound before initActivity runs, because applyTable writes their selected
		// state.
		initViews();
		initActivity();
	}

	private void initActivity() {
		healthActivity = (HealthFileNewActivity) getActivity();
		if (savedTable != null) {
			applyTable();
		}

		// The reply comes back through onResponse with id R.string.family_disease; the pid becomes
		// a string by concatenation with "".
		archiveRequest.familyDisease(app.getUserInfo().getPid() + "");
	}

	private void initViews() {

		hypertensionView = (TextView) findContentView(R.id.tv_select_1);
		hyperlipemiaView = (TextView) findContentView(R.id.tv_select_2);
		diabetesView = (TextView) findContentView(R.id.tv_select_3);
		strokeView = (TextView) findContentView(R.id.tv_select_4);
		otherView = (TextView) findContentView(R.id.tv_select_5);

		hypertensionView.setOnClickListener(this);
		hyperlipemiaView.setOnClickListener(this);
		diabetesView.setOnClickListener(this);
		strokeView.setOnClickListener(this);
		otherView.setOnClickListener(this);
	}

	/**
	 * 根据已获取的数据初始化界面上的选择状态
	 */
	private void applyTable() {

		// When the host is gone nothing is applied and firstLoad keeps its value.
		if (healthActivity == null || healthActivity.isFinishing()) {
			return;
		}

		if (savedTable != null) {

			// Each condition set in the record selects its view, clears "other" and records its
			// flag. The qw check runs last and clears the four views, so with gxy = 1 and qw = 1
			// only otherView ends selected while hypertensionState is still 1.
			if (savedTable.getGxy() == 1) { //高血压
				hypertensionView.setSelected(true);
				otherView.setSelected(false);
				hypertensionState = 1;
			} else {
				hypertensionView.setSelected(false);
				hypertensionState = 0;
			}

			if (savedTable.getGxb() == 1) { //高血脂
				hyperlipemiaView.setSelected(true);
				otherView.setSelected(false);
				hyperlipemiaState = 1;
			} else {
				hyperlipemiaView.setSelected(false);
				hyperlipemiaState = 0;
			}

			if (savedTable.getTnb() == 1) { //糖尿病
				diabetesView.setSelected(true);
				otherView.setSelected(false);
				diabetesState = 1;
			} else {
				diabetesView.setSelected(false);
				diabetesState = 0;
			}

			if (savedTable.getNcz() == 1) { //脑出中
				strokeView.setSelected(true);
				otherView.setSelected(false);
				strokeState = 1;
			} else {
				strokeView.setSelected(false);
				strokeState = 0;
			}

			if (savedTable.getQw() == 1) { //其他
				otherView.setSelected(true);
				hypertensionView.setSelected(false);
				hyperlipemiaView.setSelected(false);
				diabetesView.setSelected(false);
				strokeView.setSelected(false);
				otherState = 1;
			} else {
				otherView.setSelected(false);
				otherState = 0;
			}
		}

		// The views now match the loaded data, so nothing is unsaved. firstLoad is cleared only
		// here, on an empty query reply or on a failed query.
		healthActivity.hideRightButton();
		firstLoad = false;
	}

	private void refreshSaveState() {
		if (healthActivity == null || healthActivity.isFinishing()) {
			return;
		}
		// With no stored record, every click counts as a change, even one that leaves all five
		// views unselected.
		if (savedTable == null) {
			// 如果savedTable = null，则为第一次为其创建
			healthActivity.setJzsChanged(true);
			healthActivity.showRightButton();
		} else if (savedTable != null) {
			if (toFlag(hypertensionView) == hypertensionState && toFlag(hyperlipemiaView) == hyperlipemiaState &&
					toFlag(diabetesView) == diabetesState && toFlag(strokeView) == strokeState && toFlag(otherView) == otherState) {
				// 如果当前控件状态同savedTable中已有的数据状态一样，则保存按钮隐藏
				healthActivity.setJzsChanged(false);
				// The save button is shared with the host's other sections, so it hides only when
				// none of them reports changes either.
				if (!healthActivity.isGeneralChanged() && !healthActivity.isXgjbsChanged() && !healthActivity.isFzjcChanged()) {
					healthActivity.hideRightButton();
				}
			} else {
				healthActivity.setJzsChanged(true);
				healthActivity.showRightButton();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Selecting any of the first four conditions clears "other"; deselecting one touches
			// nothing else.
			case R.id.tv_select_1: //高血压
				if (hypertensionView.isSelected()) {
					hypertensionView.setSelected(false);
				} else {
					hypertensionView.setSelected(true);
					otherView.setSelected(false);
				}
				if (firstLoad) {
					break;
				}
				refreshSaveState();
				break;
			case R.id.tv_select_2: // 高血脂
				if (hyperlipemiaView.isSelected()) {
					hyperlipemiaView.setSelected(false);
				} else {
					hyperlipemiaView.setSelected(true);
					otherView.setSelected(false);
				}
				if (firstLoad) {
					break;
				}
				refreshSaveState();
				break;
			case R.id.tv_select_3: // 糖尿病
				if (diabetesView.isSelected()) {
					diabetesView.setSelected(false);
				} else {
					diabetesView.setSelected(true);
					otherView.setSelected(false);
				}
				if (firstLoad) {
					break;
				}
				refreshSaveState();
				break;
			case R.id.tv_select_4: // 脑出中
				if (strokeView.isSelected()) {
					strokeView.setSelected(false);
				} else {
					strokeView.setSelected(true);
					otherView.setSelected(false);
				}
				if (firstLoad) {
					break;
				}
				refreshSaveState();
				break;
			// Selecting "other" clears all four conditions, keeping it exclusive with them.
			case R.id.tv_select_5: // 其他
				if (otherView.isSelected()) {
					otherView.setSelected(false);
				} else {
					otherView.setSelected(true);
					hypertensionView.setSelected(false);
					hyperlipemiaView.setSelected(false);
					diabetesView.setSelected(false);
					strokeView.setSelected(false);
				}
				if (firstLoad) {
					break;
				}
				refreshSaveState();
				break;
			default:
				break;
		}
	}

	/**
	 * 根据控件的选择状态返回标识值 如果控件处于“选择”状态，则flag为1；否则为0
	 */
	private int toFlag(TextView view) {
		int flag = 0;
		if (view.isSelected()) {
			flag = 1;
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Called from outside this fragment; copies the views into a new JiaZuTable and into the
	 * baseline flags, then uploads. The reply arrives in the non-query branch of onResponse, which
	 * closes the loading dialog.
	 */
	public void saveFamilyHistory() {

		if (healthActivity == null || healthActivity.isFinishing()) {
			return;
		}
		editTable = new JiaZuTable();
		editTable.setPid(app.getUserInfo().getPid());
		// The timestamp is the current time in milliseconds.
		editTable.setTs(System.currentTimeMillis());

		// With nothing selected every field is written as 0, the same result the per-view branches
		// below would give.
		if (!hypertensionView.isSelected() && !hyperlipemiaView.isSelected() && !diabetesView.isSelected() && !strokeView.isSelected() && !otherView.isSelected()) {
			editTable.setGxy(0);
			editTable.setGxb(0);
			editTable.setTnb(0);
			editTable.setNcz(0);
			editTable.setQw(0);
			hypertensionState = strokeState = diabetesState = hyperlipemiaState = otherState = 0;
		} else {
			if (hypertensionView.isSelected()) { // 高血压
				editTable.setGxy(1);
				hypertensionState = 1;
			} else {
				editTable.setGxy(0);
				hypertensionState = 0;
			}

			if (hyperlipemiaView.isSelected()) { // 高血脂
				editTable.setGxb(1);
				hyperlipemiaState = 1;
			} else {
				editTable.setGxb(0);
				hyperlipemiaState = 0;
			}

			if (diabetesView.isSelected()) { // 糖尿病
				editTable.setTnb(1);
				diabetesState = 1;
			} else {
				editTable.setTnb(0);
				diabetesState = 0;
			}

			if (strokeView.isSelected()) { // 脑出中
				editTable.setNcz(1);
				strokeState = 1;
			} else {
				editTable.setNcz(0);
				strokeState = 0;
			}

			if (otherView.isSelected()) { // 其他
				editTable.setQw(1);
				otherState = 1;
			} else {
				editTable.setQw(0);
				otherState = 0;
			}
		}
		// Uploads only when there is no stored record yet or the host marks this section changed;
		// otherwise nothing is sent and no dialog is shown.
		if (savedTable == null || healthActivity.isJzsChanged()) {
			DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
			archiveRequest.uploadFamilyDisease(editTable); // 将编辑好的内容立即上传到服务器
		}
	}

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {

	}

	@Override
	public void onResponse(int code, Object result, int id, int type) {

		// Query replies are handled here; any other id is treated as the reply to
		// uploadFamilyDisease.
		if (id == R.string.family_disease) {
			// A success whose type is not 1 does nothing, leaving firstLoad true.
			if (code == 0 && type == 1) {
				// A null result means an account without a stored record: savedTable stays null,
				// so the next click marks the section changed.
				if (result == null || result.equals(null)) {
					Logger.info(TAG, "新注册的用户 - - from JiaZuShiFragment");
					firstLoad = false;
				} else {
					JiaZuTable table = JiaZuTable.getTableFromJson((JSONObject) result);
					table.setAccount(account);
					// Each query reply replaces savedTable, so a rebuilt view shows the newest record.
					savedTable = table;
					applyTable();
				}
			} else if (code != 0) {
				// A failed query leaves no data to wait for, so edits count from the defaults.
				firstLoad = false;
			}
		} else {
			DialogUtils.dismissLoadingDialog();
			// On failure the save button is shown again; the baseline flags already hold the
			// views' values from saveFamilyHistory.
			if (code != 0) {
				if (healthActivity != null && !healthActivity.isFinishing()) {
					DialogUtils.showToast(getActivity(), getString(R.string.modify_famliy_history_fail));
				}
				Logger.info(TAG, "修改家族史资料失败");
				healthActivity.showRightButton();
			} else {
				if (healthActivity != null && !healthActivity.isFinishing()) {
					DialogUtils.showToast(getActivity(), getString(R.string.save_success));
				}
				// On success the section is marked unchanged and the button hidden; savedTable is
				// not replaced here, only the baselines set in saveFamilyHistory.
				healthActivity.setJzsChanged(false);
				healthActivity.hideRightButton();
			}
		}
	}
}
