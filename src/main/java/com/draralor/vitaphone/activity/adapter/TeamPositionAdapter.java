/*
 * Lists TeamInfoBean entries as single text rows showing each team's name, inflating
 * item_team_position only when no row is recycled and keeping its text view in a ViewHolder stored
 * in the view tag.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.TeamInfoBean;

import java.util.List;

public class TeamPositionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference and must be non-null, since getCount reads its size without a check.
     */
    private List<TeamInfoBean> teams;

    public TeamPositionAdapter(Context context, List<TeamInfoBean> teams) {
        this.context = context;
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int i) {
        return teams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_team_position, null);

            viewHolder.positionText = (TextView) view.findViewById(R.id.btn_position);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TeamInfoBean team = teams.get(i);


        // The name is set on every bind so a recycled row never shows an earlier team.
        viewHolder.positionText.setText(team.getName());

        return view;
    }

    class ViewHolder {
        TextView positionText;
    }

}
