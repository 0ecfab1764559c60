package com.draralor.vitaphone.activity.friends.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.chat.TimeUtils;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.message.entity.Conversation;

import java.util.List;

/**
 * Rows for conversations: name, last message, time, unread badge and head icon. NewApi is
 * suppressed for setAlpha.
 */
@SuppressLint("NewApi")
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private ViewHolder holder;
    private Context context;

    public ConversationAdapter(Context context, List<Conversation> objects) {
        // Resource 0 is passed because getView always inflates its own layout.
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_user_message, null);
            holder = new ViewHolder();

            holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_context);
            holder.number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.relation = (TextView) convertView.findViewById(R.id.tv_relation);
            holder.alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Conversation conversation = getItem(position);

        String content = conversation.getMessage();
        // A null message or name leaves the recycled row's old text in place.
        if (content != null) {
            holder.content.setText(content);
        }

        String name = conversation.getFullName();
        if (name != null) {
            holder.name.setText(name);
        }

        long time = conversation.getTime();
        holder.time.setText(TimeUtils.formatTime(time));

        int number = conversation.getUnread();
        String badgeText;
        // Counts above 99 are capped: 150 shows "99+", 42 shows "42".
        if (number > 99) {
            badgeText = "99+";
        } else {
            badgeText = number + "";
        }
        // Alpha 0 hides the badge but keeps its space in the layout. When the count is zero, the
        // old text stays but is invisible.
        if (number > 0) {
            holder.number.setText(badgeText);
            holder.number.setAlpha(1);
        } else {
            holder.number.setAlpha(0);
        }

        // The icon is set only when a matching friend is found; otherwise a recycled row keeps its
        // previous image.
        FriendsInfoBean item = FriendsInfoBean.findBeanByAid(conversation.getAccount(), conversation.getSelfAid());
        if (item != null) {
            String photo = context.getString(R.string.download_photo, item.getPid() + "");
            // The placeholders are set on the shared loader before every display call.
            ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
            ImageLoaderHelper.getInstance().displayImage(holder.headIcon, photo);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView headIcon;
        TextView name;
        TextView time;
        TextView content;
        TextView number;
        TextView relation;
        ImageView alarm;
    }
}
