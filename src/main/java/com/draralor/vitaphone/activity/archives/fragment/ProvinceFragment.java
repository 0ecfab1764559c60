/*
 * Lists provinces fetched from the server and reports the one picked over the default EventBus.
 * Once the view exists it requests the list behind a loading dialog; onResponse parses it into
 * provinces and the parallel provinceNames, then posts an ImageList.ImageListHolder of the names.
 * The fragment is registered for that event type, and its handler either selects a fixed row or
 * installs a new adapter. Selecting a row highlights it and posts a "title_id" string.
 * Registration lasts from onCreate to onDestroy.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.archives.sync.ImageList;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.ProvinceInfoBean;
import com.draralor.vitaphone.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResponseCallback {

	private ListView listView;
	private CityAdapter cityAdapter;

	/**
	 * provinces and provinceNames are filled in the same order, so one index refers to the same
	 * entry in both.
	 */
	private List<ProvinceInfoBean> provinces = new ArrayList<ProvinceInfoBean>();

	private List<String> provinceNames;
	/**
	 * Starts at -1 in initEventBus so no row is highlighted until a selection.
	 */
	private int selectedPosition; // 被选中项的下标

	private UploadRequest archiveRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_province_list);

		initEventBus();
	}

	/**
	 * 初始化事件总线
	 */
	private void initEventBus() {
		selectedPosition = -1;
		EventBus.getDefault().register(this);
		archiveRequest = new UploadRequest(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looks the list up in the activity's view tree rather than in this fragment's own view.
		listView = (ListView) getActivity().findViewById(R.id.lv_province);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 联网获取省份/城市信息
		archiveRequest.getProvince(null);
		DialogUtils.showLoadingDialog(getContext(), getContext().getString(R.string.public_wait_please), false);
	}

	private class CityAdapter extends BaseAdapter {

		private List<String> cities;

		public CityAdapter(List<String> cities) {
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_province_city, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityText.setText(cities.get(position));
			// Only the row at selectedPosition gets a white background; every other row, recycled
			// ones included, is reset to grey.
			if (position != selectedPosition) {
				holder.cityText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_grey));
			} else {
				holder.cityText.setBackgroundColor(Color.WHITE);
			}

			return convertView;
		}

		private class ViewHolder {

			private TextView cityText;

			public ViewHolder(View view) {
				cityText = (TextView) view.findViewById(R.id.tv_province);
			}
		}

	}

	/**
	 * Posts the row's title and its province id joined by "_": title X with id 15 gives "X_15".
	 * Needs cityAdapter installed and position within provinces.
	 */
	public void selectCity(int position) {
		selectedPosition = position;
		cityAdapter.notifyDataSetChanged();
		EventBus.getDefault().post(cityAdapter.getItem(position) + "_" + String.valueOf(provinces.get(position).getId()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectCity(position);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ImageList.ImageListHolder imageListHolder) {
		// A holder with exactly one item equal to "0" or "8" selects and scrolls to that index;
		// any other holder installs a new adapter over the current provinceNames, whatever the
		// holder's own items are.
		if (imageListHolder.getItems().size() == 1 && "0".equals(imageListHolder.getItems().get(0))) {
			selectCity(0);
			listView.setSelection(0);
		} else if (imageListHolder.getItems().size() == 1 && "8".equals(imageListHolder.getItems().get(0))) {
			selectCity(8);
			listView.setSelection(8);
		} else {
			cityAdapter = new CityAdapter(provinceNames);
			listView.setAdapter(cityAdapter);
		}
	}

	@Override
	public void onResponse(int code, Object result, int id, int type) {
		if (id == R.string.get_province) {
			DialogUtils.dismissLoadingDialog();
			if (code == 0) {
				provinces = new ArrayList<ProvinceInfoBean>();
				JSONArray infos = (JSONArray) result;
				provinceNames = new ArrayList<String>();
				// An entry that fails to parse is skipped, so the two lists stay aligned with each
				// other but not with the JSON indexes.
				for (int index = 0; index < infos.length(); index++) {
					JSONObject object;
					try {
						object = infos.getJSONObject(index);
						ProvinceInfoBean info = ProvinceInfoBean.createFromJSONObject(object);
						provinces.add(info);
						provinceNames.add(info.getTitle());
					} catch (JSONException e) {

					}
				}
				// An empty list posts nothing, so no adapter is installed.
				if (provinces.size() > 0) {
					EventBus.getDefault().post(new ImageList.ImageListHolder(provinceNames));
				}
			} else {
				DialogUtils.dismissLoadingDialog();
				DialogUtils.showToast(getContext(), "获取省市信息失败");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initEventBus so the fragment stops receiving events once
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

}
