/*
 * Shows friend search results as list rows and lets the user send a friend request from each row.
 * getView recycles rows through a ViewHolder, fills name, account and avatar from a
 * FriendsInfoBean, and wires the add button. The button skips anyone FriendsInfoBean.containFriend
 * reports as a friend and otherwise calls IMManager.addFriend, answering with a toast either way.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.lordavik.im.chat.IMManager;
import com.lordavik.im.chat.contact.FriendOperationCallback;

import java.util.List;

public class FriendSearchAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, and getCount, getItem and getView index into it
	 * directly.
	 */
	private List<FriendsInfoBean> friendList;
	private Context context;


	public FriendSearchAdapter(Context context, List<FriendsInfoBean> list) {
		this.context = context;
		this.friendList = list;
	}

	@Override
	public int getCount() {
		return friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_friend, null);
			viewHolder = new ViewHolder();
			viewHolder.addButton = (TextView) convertView.findViewById(R.id.tv_user_add);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.accountText = (TextView) convertView.findViewById(R.id.tv_user_account);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FriendsInfoBean info = friendList.get(position);

		// Surname and first name are joined with no space, e.g. "Li" and "Ming" give "LiMing".
		viewHolder.nameText.setText(info.getSurname() + info.getFirstname());

		viewHolder.accountText.setText(info.getUsername());

		// A non-empty phone replaces the username that was just set.
		if (!TextUtils.isEmpty(info.getPhone()))
			viewHolder.accountText.setText(info.getPhone());

		String url = context.getResources().getString(R.string.download_photo, "" + info.getPid());
		ImageLoaderHelper imageLoderHelper = ImageLoaderHelper.getInstance();
		imageLoderHelper.displayImage(viewHolder.icon, url);
		// This is reset on each bind because onSuccess hides the button, and a recycled row would
		// otherwise keep it hidden for a different user.
		viewHolder.addButton.setVisibility(View.VISIBLE);
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String toNickName = context.getString(R.string.huanxin) + info.getAid();
				// Both ids are compared as strings; a match only shows a toast and sends nothing.
				if (FriendsInfoBean.containFriend(UserUtils.getAid() + "", info.getAid() + "")) {
					DialogUtils.showToast(context, context.getString(R.string.is_friend_no_need_to_add));
				} else {
					IMManager.getInstance().addFriend(toNickName, "", new FriendOperationCallback() {

						@Override
						public void onError(int code,String message) {
							// A failed request for one's own aid gets a fixed message; any other
							// error shows the message from the service.
							if (info.getAid() == UserUtils.getAid()) {
								DialogUtils.showToast(context, context.getString(R.string.you_cannot_add_yourself));
							} else {
								DialogUtils.showToast(context, message);
							}
						}

						@Override
						public void onSuccess() {
							DialogUtils.showToast(context, context.getString(R.string.waiting_others_agreement));
							// Hides only the clicked button, so this row cannot send the request
							// again.
							v.setVisibility(View.GONE);
						}
					});

				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView accountText;
		TextView addButton;
	}

}
