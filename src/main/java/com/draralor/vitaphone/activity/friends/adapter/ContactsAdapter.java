/*
 * Binds FriendsInfoBean entries to contact rows. Each row shows an avatar loaded from a URL built
 * from the friend's pid, a formatted name, the username as the account, and a relation label. Row
 * views are reused through a ViewHolder stored as the row's tag, and the item for each position
 * comes from ArrayAdapter's own list.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.NameFormatter;
import com.bravitec.app.support.Logger;

import java.util.List;

public class ContactsAdapter extends ArrayAdapter<FriendsInfoBean> {

    private Context context;
    /**
     * Shared across rows, so it only refers to the row currently being bound in getView.
     */
    private ViewHolder holder;

    public ContactsAdapter(Context context, int resource, List<FriendsInfoBean> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_contacts_friends, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_image);
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.relation = (TextView) convertView.findViewById(R.id.tv_user_relation);
            holder.account = (TextView) convertView.findViewById(R.id.tv_user_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The reset matters because a recycled row still carries the previous friend's label, and
        // the branch below writes only when relation is non-empty.
        holder.relation.setText("");//默认各关系显示为空
        FriendsInfoBean friendsInfoBean = getItem(position);
        Logger.info("dev", friendsInfoBean.toString());

        // The download_photo format string receives the pid as text. For example, pid 42 fills its
        // placeholder with "42".
        String photo = context.getString(R.string.download_photo, friendsInfoBean.getPid() + "");
        // ImageLoaderHelper is a singleton whose placeholder images other adapters also set, so
        // all three are set again before each display.
        ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
        ImageLoaderHelper.getInstance().displayImage(holder.avatar, photo);

        String surname = friendsInfoBean.getSurname();
        String firstname = friendsInfoBean.getFirstname();

        String name = NameFormatter.formatName(surname, firstname);
        holder.name.setText(name);
        holder.account.setText(friendsInfoBean.getUsername());

        String relation = friendsInfoBean.getRelation();
        // "0" shows the doctor label. Any other non-empty value, such as "1" or "2", shows the
        // public_me label. An empty or null value leaves the label blank.
        if (!TextUtils.isEmpty(relation)) {
            if ("0".equals(relation)) {//医生
                holder.relation.setText(context.getResources().getString(R.string.public_relation_doctor));
            } else {
                holder.relation.setText(context.getResources().getString(R.string.public_me));
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView relation;
        TextView account;
    }
}
