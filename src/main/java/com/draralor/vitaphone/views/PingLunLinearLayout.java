/*
 * Builds a two-level comment list inside a vertical LinearLayout. Each top-level comment is a row
 * inflated from pinglun_listitem and added straight to this layout. Each reply is a row inflated
 * from pinglun_listitem_in and added to the ll_add_pinglun_out container inside its parent row.
 * setAllDataList fills the list from data, while addItem appends one row later and uses
 * getInnerLayout and getItemView to find its container. Every row's reply icon carries a WeiZhi
 * position tag, so one shared click listener can tell which row was tapped.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.PingLunData;
import com.draralor.vitaphone.activity.friends.bean.PingLunDataItem;
import com.draralor.vitaphone.activity.friends.bean.PingLunDataItem.WeiZhi;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

/**
 * Children of this layout are the top-level rows in display order, so a child index is also a
 * top-level comment index.
 */
@SuppressLint("NewApi")
public class PingLunLinearLayout extends LinearLayout {
    /**
     * Context kept from whichever constructor ran and used for every View.inflate call.
     */
    private Context context;

    public PingLunLinearLayout(Context context) {
        super(context);

        setContext(context);
    }


    public PingLunLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContext(context);
    }


    public PingLunLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setContext(context);
    }


    private void setContext(Context context) {
        this.context = context;

    }

    /**
     * Returns this layout when index2 is -1, otherwise the reply container of the top-level row at
     * index1. A negative index1 returns null in both cases. For example, getInnerLayout(2, -1)
     * returns this, and getInnerLayout(2, 0) returns row 2's ll_add_pinglun_out.
     */
    public LinearLayout getInnerLayout(int index1, int index2) {
        LinearLayout linearLayout = this;
        if (index1 < 0) {
            return null;
        }
        RelativeLayout item = getItemView(index1);
        if (index2 != -1) {
            linearLayout = (LinearLayout) item.findViewById(R.id.ll_add_pinglun_out);
        }

        return linearLayout;
    }

    /**
     * Every child is cast to RelativeLayout, so rows added here are expected to have that root.
     * getChildAt gives null for an index outside 0 to childCount-1.
     */
    public RelativeLayout getItemView(int index) {
        return (RelativeLayout) getChildAt(index);
    }

    //动态添加
    public void addItem(PingLunDataItem PingLunDataItem, int index1, int index2,
                        OnClickListener listener) {
        // index2 only picks the branch (-1 for a top-level comment, anything else for a reply
        // under row index1); its value is not stored. Positions are read from the container's
        // child count before the add, so they equal the index the new row will take.
        LinearLayout aadfinnerLayout = getInnerLayout(index1, index2);
        if (index2 == -1) {
            //外层评论和 评论
            View view = View.inflate(context, R.layout.pinglun_listitem, null);
            TextView tv_context_out = (TextView) view
                    .findViewById(R.id.tv_context_out);
            TextView tv_name_relation_out = (TextView) view
                    .findViewById(R.id.tv_name_relation_out);
            TextView tv_date_time_out = (TextView) view
                    .findViewById(R.id.tv_date_time_out);
            ImageView iv_head_icon_out = (ImageView) view
                    .findViewById(R.id.iv_head_icon_out);
            ImageView iv_pinglun_out = (ImageView) view
                    .findViewById(R.id.iv_pinglun_out);
            tv_context_out.setText(PingLunDataItem.getmContextText());
            tv_name_relation_out.setText(PingLunDataItem.getmNameRelation());
            tv_date_time_out.setText(DateUtil.formatDateTime(PingLunDataItem.getmTime(),
                    "HH:mm"));
            Drawable userIcon = PingLunDataItem.getmUserIcon();
            if (userIcon != null) {
                iv_head_icon_out.setImageDrawable(userIcon);
            }

            // Example: with three top-level rows present, the new row becomes child 3 and its icon
            // is tagged WeiZhi(3, -1).
            int border = aadfinnerLayout.getChildCount();


            iv_pinglun_out.setTag(new WeiZhi(
                    border, index2));


            // The same listener can serve every row; it tells rows apart only by the tag set
            // above.
            iv_pinglun_out.setOnClickListener(listener);

            aadfinnerLayout.addView(view);

        } else {
            //内层评论
            View view = View.inflate(context,
                    R.layout.pinglun_listitem_in, null);
            TextView tv_context_in = (TextView) view
                    .findViewById(R.id.tv_context_in);
            TextView tv_name_relation_in = (TextView) view
                    .findViewById(R.id.tv_name_relation_in);
            TextView tv_date_time_in = (TextView) view
                    .findViewById(R.id.tv_date_time_in);
            ImageView iv_head_icon_in = (ImageView) view
                    .findViewById(R.id.iv_head_icon_in);
            ImageView iv_pinglun_in = (ImageView) view
                    .findViewById(R.id.iv_pinglun_in);
            tv_context_in.setText(PingLunDataItem.getmContextText());
            tv_name_relation_in.setText(PingLunDataItem.getmNameRelation());
            tv_date_time_in.setText(DateUtil.formatDateTime(
                    PingLunDataItem.getmTime(), "HH:mm"));
            Drawable userIcon = PingLunDataItem.getmUserIcon();
            if (userIcon != null) {
                iv_head_icon_in.setImageDrawable(userIcon);
            }

            // Example: addItem(item, 1, 0, l) when row 1 already holds two replies tags the new
            // reply WeiZhi(1, 2).
            int border = aadfinnerLayout.getChildCount();


            iv_pinglun_in.setTag(new WeiZhi(
                    index1, border));


            iv_pinglun_in.setOnClickListener(listener);

            aadfinnerLayout.addView(view);
        }

    }


    /**
     * Kept by reference; addItem does not update it.
     */
    private List<PingLunData> allDataList;


    /**
     * Appends rows after any that already exist and removes none, so each call adds the whole list
     * again. A null or empty list is stored and nothing is added.
     */
    public void setAllDataList(List<PingLunData> allDataList) {
        this.allDataList = allDataList;

        if (this.allDataList == null || allDataList.size() == 0) {
            return;
        }


        int bo = allDataList.size();

        for (PingLunData allData : allDataList) {

            // An entry with no top-level item is skipped together with its replies.
            PingLunDataItem PingLunDataItem = allData.getmPingLunDataItem();
            //外层评论和 评论

            if (PingLunDataItem != null) {
                //外层评论和 评论
                View view = View.inflate(context, R.layout.pinglun_listitem, null);
                TextView tv_context_out = (TextView) view
                        .findViewById(R.id.tv_context_out);
                TextView tv_name_relation_out = (TextView) view
                        .findViewById(R.id.tv_name_relation_out);
                TextView tv_date_time_out = (TextView) view
                        .findViewById(R.id.tv_date_time_out);
                ImageView iv_head_icon_out = (ImageView) view
                        .findViewById(R.id.iv_head_icon_out);
                ImageView iv_pinglun_out = (ImageView) view
                        .findViewById(R.id.iv_pinglun_out);
                // Unlike addItem, the tags here come from positions stored in the data, so the
                // data must carry positions that match the rows.
                int pox = PingLunDataItem.getmPosx();
                int py = PingLunDataItem.getmPosy();

                iv_pinglun_out.setTag(new WeiZhi(
                        pox, py));

                String contextText = PingLunDataItem.getmContextText();
                String nameRelation = PingLunDataItem.getmNameRelation();
                Drawable userIcon = PingLunDataItem.getmUserIcon();
                long time = PingLunDataItem.getmTime();
                // Null text or name leaves the layout's default text in place. The time is always
                // set, as hours and minutes only.
                if (contextText != null) {
                    tv_context_out.setText(contextText);
                }
                if (nameRelation != null) {
                    tv_name_relation_out.setText(nameRelation);
                }
                tv_date_time_out.setText(DateUtil.formatDateTime(
                        time, "HH:mm"));
                if (userIcon != null) {
                    iv_head_icon_out.setImageDrawable(userIcon);
                }

                //最外层布局view
                addView(view);


                // An entry with a null or empty reply list still gets its row, with an empty reply
                // container.
                List<PingLunDataItem> data = allData.getList();
                if (data == null || data.size() == 0) {
                    continue;
                }
                //内层布局innerLinearLayout
                LinearLayout innerLinearLayout = (LinearLayout) view.findViewById(R.id.ll_add_pinglun_out);


                int s = data.size();

                for (PingLunDataItem PingLunDataItemIn : data) {
                    //内层评论
                    View view1In = View.inflate(context,
                            R.layout.pinglun_listitem_in, null);
                    TextView tv_context_in = (TextView) view1In
                            .findViewById(R.id.tv_context_in);
                    TextView tv_name_relation_in = (TextView) view1In
                            .findViewById(R.id.tv_name_relation_in);
                    TextView tv_date_time_in = (TextView) view1In
                            .findViewById(R.id.tv_date_time_in);
                    ImageView iv_head_icon_in = (ImageView) view1In
                            .findViewById(R.id.iv_head_icon_in);
                    ImageView iv_pinglun_in = (ImageView) view1In
                            .findViewById(R.id.iv_pinglun_in);

                    int inposx = PingLunDataItemIn.getmPosx();
                    int inposy = PingLunDataItemIn.getmPosy();

                    iv_pinglun_in.setTag(new WeiZhi(
                            inposx, inposy));


                    String contextText1 = PingLunDataItemIn.getmContextText();
                    String nameRelation1 = PingLunDataItemIn.getmNameRelation();
                    Drawable userIcon1 = PingLunDataItemIn.getmUserIcon();
                    long time1 = PingLunDataItemIn.getmTime();
                    if (contextText1 != null) {
                        tv_context_in.setText(contextText1);
                    }
                    if (nameRelation1 != null) {
                        tv_name_relation_in.setText(nameRelation1);
                    }
                    tv_date_time_in.setText(DateUtil.formatDateTime(
                            time1, "HH:mm"));
                    if (userIcon1 != null) {
                        iv_head_icon_in.setImageDrawable(userIcon1);
                    }


                    innerLinearLayout.addView(view1In);

                }
            }


        }

    }


}
