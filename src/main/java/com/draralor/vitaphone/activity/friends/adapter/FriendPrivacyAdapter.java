/*
 * Lists friends, each with a SlideButton that turns the friend's passiveauth flag on or off.
 * Flipping a switch to a value different from the bean's stored one shows a loading dialog,
 * records the value under the row's position, and sends a change request through UploadRequest.
 * The position goes along as the index. onResponse handles only the two authority request ids. On
 * success it writes the recorded value into the bean and persists it. On failure it shows the
 * error and redraws, so each switch falls back to the bean's stored value.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.SlideButton;

import java.util.List;

public class FriendPrivacyAdapter extends BaseAdapter implements ResponseCallback{

    private Context context;
    private List<FriendsInfoBean> friends;
    private LayoutInflater inflater;
    private ViewHolder holder;
    /**
     * One field shared by all rows: it holds the most recent toggle's value.
     */
    private int privacyState = 0;
    /**
     * Value sent for each row, keyed by position; onResponse writes it into the responding row.
     */
    private final SparseIntArray sentStates = new SparseIntArray();
    private UploadRequest uploadRequest;

    /**
     * The friend list is kept by reference, and onResponse changes its beans in place.
     * UploadRequest receives this adapter as its ResponseCallback, which is how replies reach
     * onResponse.
     */
    public FriendPrivacyAdapter(Context context, int resource, List<FriendsInfoBean> friends) {
        this.friends = friends;
        this.context = context;
        uploadRequest = new UploadRequest(this);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = View.inflate(context, R.layout.list_item_power_privacy, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_icon);
            holder.privacySwitch = (SlideButton) convertView.findViewById(R.id.sb_privacy);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener is set on every bind, capturing this call's final position, so a recycled
        // switch always acts for the row it currently shows.
        holder.privacySwitch.setOnToggleStateChangeListener(new SlideButton.OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChanged(boolean state) {

                // Switch on maps to 1 and off maps to 0.
                if (state) {
                    privacyState = 1;
                } else {
                    privacyState = 0;
                }

                FriendsInfoBean bean = friends.get(position);

                // A request is sent only when the value changes. For example, with a stored
                // passiveauth of 1, turning the switch on sends nothing, while turning it off
                // gives 0 and sends a request.
                if (bean.getPassiveauth() != privacyState) {
                    DialogUtils.showLoadingDialog(context, context.getString(R.string.public_wait));
                    // Recorded before sending, so the reply handler can find the value no matter
                    // how quickly the reply comes back.
                    sentStates.put(position, privacyState);
                    // Relation "0" rows call changeDocAuthority with the bean's group id. All
                    // other rows call changeAuthority with the literal "account". Both pass the
                    // position as the index that onResponse uses to find the row.
                    if ("0".equals(bean.getRelation())) {
                        //关注医生
                        uploadRequest.changeDocAuthority("passiveauth", privacyState, bean.getGroupid(), position, bean.getSelfaid(), bean.getConversation_id());
                    } else {
                        //好友
                        uploadRequest.changeAuthority("passiveauth", privacyState, "account", position, bean.getSelfaid(), bean.getConversation_id());
                    }
                }
            }
        });

        FriendsInfoBean bean = friends.get(position);

        holder.name.setText(bean.getSurname() + bean.getFirstname());
        // Only exactly 1 turns the switch on. Any other stored value, such as 0, 2 or -1, shows it
        // off.
        if (bean.getPassiveauth() != 1) {
            holder.privacySwitch.setToggleState(false);
        } else {
            holder.privacySwitch.setToggleState(true);
        }

        // The avatar URL is built from the pid in the same way as in the contacts list. The shared
        // loader's placeholders are reset before each display.
        String photo = context.getResources().getString(R.string.download_photo, String.valueOf(bean.getPid()));
        ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().displayImage(holder.avatar, photo);
        return convertView;
    }

    @Override
    public void onResponse(int state, Object data, int request, int index) {
        // Replies to any other request id are ignored, and the loading dialog stays untouched for
        // them.
        if (request == R.string.change_doc_authority || request == R.string.change_authority) {
            DialogUtils.dismissLoadingDialog();
            // State 0 is success: the row at index takes the value sent for it and is persisted.
            if (state == 0) {
                FriendsInfoBean bean = friends.get(index);
                // If no value was recorded for the index, the field holding the latest toggle is
                // used instead. For example, if row 2 sent 1 and row 5 later sent 0, row 2's reply
                // still stores 1.
                bean.setPassiveauth(sentStates.get(index, privacyState));
                FriendsInfoBean.updatePowerPrivacy(bean);
            } else {
                //刷新list
                DialogUtils.showToast(context, ResponseMessages.getErrorMessage(state, data));
                // A redraw rebinds every visible switch from the bean's stored passiveauth, which
                // the failed request did not change.
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder {
        ImageView avatar;
        SlideButton privacySwitch;
        TextView name;
    }
}
