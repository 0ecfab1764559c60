/*
 * Shows a menu of tappable images and text links, each of which opens another screen. The four
 * images start ArteryCheckedActivity with an int extra named state that picks the kind of check.
 * The three text links open the case book, past medical history and personal history activities.
 * Views are looked up through the host activity once it exists, and the pull-to-refresh, message
 * and list callbacks do nothing.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.ArteryCheckedActivity;
import com.draralor.vitaphone.activity.archives.CaseBookActivity;
import com.draralor.vitaphone.activity.archives.UpdatePastMedicalHistoryActivity;
import com.draralor.vitaphone.activity.archives.UpdatePersonalHistoryActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * @ClassName: HuaYanDanFragment
 * @Description: 化验单
 */

public class HuaYanDanFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Check images; each is wired to onClick in onActivityCreated.
     */
    ImageView xindianView;
    ImageView otherView;
    ImageView dongmaiView;
    ImageView caichaoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only the layout is set here; its views are found later, in onActivityCreated.
        setContentLayout(R.layout.view_huayandan);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Lookups go through the activity's view tree, so the layout has to be attached by this
        // point.
        xindianView = (ImageView) getActivity().findViewById(R.id.iv_xindian);
        xindianView.setOnClickListener(this);
        otherView = (ImageView) getActivity().findViewById(R.id.iv_other);
        otherView.setOnClickListener(this);
        dongmaiView = (ImageView) getActivity().findViewById(R.id.iv_dongmai);
        dongmaiView.setOnClickListener(this);
        caichaoView = (ImageView) getActivity().findViewById(R.id.iv_caichao);
        caichaoView.setOnClickListener(this);
        getActivity().findViewById(R.id.tv_case_book).setOnClickListener(this);
        getActivity().findViewById(R.id.tv_past_medical_history).setOnClickListener(this);
        getActivity().findViewById(R.id.tv_personal_history).setOnClickListener(this);


    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is treated as handled.
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onClick(View v) {
        // Image taps map to check types 1, 3, 2 and 99, as the inline notes give them, and text
        // taps open their activities directly.
        switch (v.getId()) {
            case R.id.iv_xindian://心电图
                // A NullPointerException while opening is printed, and the tap is otherwise
                // ignored.
                try {
                    openCheckedActivity(1);//1心电图
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_dongmai:
                try {
                    openCheckedActivity(3);//3动脉硬化
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_caichao:
                try {
                    openCheckedActivity(2);//2彩超
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_other:
                try {
                    openCheckedActivity(99);//99其它
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_case_book://病历本
                // These links open their screens with no extras.
                startActivity(new Intent(getActivity(), CaseBookActivity.class));
                break;
            case R.id.tv_past_medical_history://既往史
                startActivity(new Intent(getActivity(), UpdatePastMedicalHistoryActivity.class));
                break;
            case R.id.tv_personal_history://个人史
                startActivity(new Intent(getActivity(), UpdatePersonalHistoryActivity.class));
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * checkType travels as the int extra "state", and nothing else is put into the intent.
     */
    private void openCheckedActivity(int checkType) {
        Intent intent =new Intent(getActivity(),ArteryCheckedActivity.class);
        intent.putExtra("state",checkType);
        startActivity(intent);

    }
}
