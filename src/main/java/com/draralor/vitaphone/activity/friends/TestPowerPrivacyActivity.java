/*
 * Shows a list of privacy rows built from a JSON array, where each row displays one person's name.
 * onCreate sets up the title bar, inflates the layout, then runs initData, initViews and loadData
 * in that order. When the activity's Handler receives a message with what 1000, handleMessage
 * parses msg.obj into PrivacyItem objects, wraps them in a new PrivacyAdapter and installs it on
 * the ListView. PrivacyItem.parseList turns each JSON object into an item. PrivacyAdapter reuses
 * row views through a ViewHolder kept in each row's tag.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.util.JsonUtils;
import com.draralor.vitaphone.views.SlideButton;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class TestPowerPrivacyActivity extends BaseTitleActivity implements Handler.Callback, ResponseCallback {

	private static final String TAG = TestPowerPrivacyActivity.class.getSimpleName();

	private VitaPhoneApplication app;
	private ListView listView;
	private List<PrivacyItem> items;
	private PrivacyAdapter adapter;
	private UploadRequest uploadRequest;
	private Handler handler;

	/**
	 * Creates the Handler bound to this activity's handleMessage and the UploadRequest that takes
	 * this activity as its ResponseCallback. Both must exist before any message or reply can
	 * arrive.
	 */
	private void initData() {

		app = (VitaPhoneApplication) getApplication();
		uploadRequest = new UploadRequest(this);
		handler = new Handler(this);
	}

	/**
	 * Must run after setContentView, because the ListView is looked up in the inflated layout.
	 * items starts empty and is replaced as a whole when a 1000 message arrives.
	 */
	private void initViews() {

		listView = (ListView) findViewById(R.id.power_privacy_listview);
		items = new ArrayList<PrivacyItem>();
	}

	private void loadData() {
	}

	/**
	 * Only logs the state code. data, request and index are not read here.
	 */
	@Override
	public void onResponse(int state, Object data, int request, int index) {
		Logger.info(TAG, "state"+state);
	}


	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		// msg.obj must be a JSONArray, or the cast throws ClassCastException. A new adapter is
		// built on each message instead of refreshing the old one, so the ListView always shows
		// the list parsed last.
		case 1000:

			items = PrivacyItem.parseList((JSONArray) msg.obj);

			adapter = new PrivacyAdapter(this, items, R.layout.list_item_power_privacy);

			listView.setAdapter(adapter);

			break;
		}

		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
	}

	/**
	 * initViews must follow setContentView so findViewById can find the list. initData must come
	 * before loadData so the request and handler already exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitle();
		setContentView(R.layout.activity_powerprivacy);

		initData();
		initViews();
		loadData();
	}

	/**
	 * Styles the title bar through BaseTitleActivity setters: title text and colour, left button
	 * image and bar background.
	 */
	private void initTitle() {

		setTitleText(getString(R.string.power_privacy_title));
		setTitleColor(R.color.three_level_title_color);

		setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);
	}



	/**
	 * Binds PrivacyItem rows to the given layout and fills in only the name text. getItem returns
	 * null and getItemId returns 0 for every position, so callers cannot get a row's data back
	 * through them.
	 */
	public static class PrivacyAdapter extends BaseAdapter implements Handler.Callback, ResponseCallback {

		private Context context;
		private List<PrivacyItem> items;
		private LayoutInflater inflater;
		private ViewHolder holder;
		private int layoutRes;

		private UploadRequest uploadRequest;
		private Handler handler;

		/**
		 * The list is stored by reference, not copied, so changes made to it later appear once the
		 * list redraws.
		 */
		public PrivacyAdapter(Context context, List<PrivacyItem> datas, int layoutRes) {
			this.context = context;
			this.items = datas;
			this.layoutRes = layoutRes;
			this.inflater = LayoutInflater.from(context);

			this.uploadRequest = new UploadRequest(this);
			this.handler = new Handler(this);
		}

		@Override
		public void onResponse(int state, Object data, int request, int index) {

		}

		/**
		 * The row count comes straight from the list, so the list must not be null when the
		 * ListView asks for it.
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row inflates layoutRes with no parent and caches its four child views in a
		 * ViewHolder set as the row's tag. A recycled row gets its holder back from the tag.
		 * holder is a field, so it only refers to the row currently being bound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(layoutRes, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.privacySwitch = (SlideButton) convertView.findViewById(R.id.sb_privacy);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.relation = (TextView) convertView.findViewById(R.id.tv_relation);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// 显示姓名
			String surname = items.get(position).getSurname();
			String firstname = items.get(position).getFirstname();
			// Surname and first name are joined with no separator. For example, "Li" and "Wei"
			// give "LiWei".
			holder.name.setText(surname + firstname);

			return convertView;
		}

		@Override
		public boolean handleMessage(Message msg) {

			return false;
		}

		class ViewHolder {

			ImageView icon;
			SlideButton privacySwitch;
			TextView name;
			TextView relation;
		}
	}

	/**
	 * Plain holder for one row's fields as read from a JSON object.
	 */
	public static class PrivacyItem {

		private String username;
		private String surname;
		private String firstname;
		private String relation;
		private int state;

		/**
		 * A null object gives an item with every field at its default: null strings and state 0.
		 * Otherwise each field is read by its key through JsonUtils.
		 */
		private static PrivacyItem parse(JSONObject json) {

			PrivacyItem item = new PrivacyItem();

			if (json != null) {

				String username = JsonUtils.getString(json, "username");
				String surname = JsonUtils.getString(json, "surname");
				String firstname = JsonUtils.getString(json, "firstname");
				String relation = JsonUtils.getString(json, "relation");
				int state = JsonUtils.getInt(json, "state");
				item.setUsername(username);
				item.setSurname(surname);
				item.setFirstname(firstname);
				item.setRelation(relation);
				item.setState(state);

			}
			return item;
		}

		/**
		 * A null array gives a null list. Otherwise there is one item per element, in order. If
		 * getJSONObject throws for a non-object element, the loop stops and returns the items
		 * parsed so far. For example, [obj, 5, obj] returns only the first item.
		 */
		public static List<PrivacyItem> parseList(JSONArray array) {

			List<PrivacyItem> list = null;
			if (array == null) {
				return list;
			}
			list = new ArrayList<PrivacyItem>();
			try {

				for (int i = 0; i < array.length(); i++) {

					list.add(parse(array.getJSONObject(i)));
				}
			} catch (Exception e) {
			}
			return list;
		}

		public String getSurname() {
			return surname;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getFirstname() {
			return firstname;
		}

		public void setSurname(String surname) {
			this.surname = surname;
		}

		public void setFirstname(String firstname) {
			this.firstname = firstname;
		}

		public void setRelation(String relation) {
			this.relation = relation;
		}
	}

}
