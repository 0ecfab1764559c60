/*
 * Edits a friend's warning settings, passed as the "data" extra: an on/off switch plus "sys" and
 * "dia" thresholds chosen on two SubscriptSeekBar scales. onCreate builds the value lists, then
 * initViews creates the AuthorityPresenter and requests the current settings, which arrive in
 * onLoaded or onLoadFailed. Each change sends requestFriendData with a key and a request code:
 * 1000 for activeauth, 1001 for sys, 1002 for dia. onAuthorityChanged applies the accepted value,
 * and onAuthorityChangeFailed restores the switch and the last confirmed values. Every request
 * shows a loading dialog that each callback dismisses.
 */
package com.draralor.vitaphone.activity.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.ItemListener;
import com.draralor.vitaphone.activity.view.callback.OnRangeChangeListener;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.AuthorityBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.presenter.AuthorityPresenter;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ErrorMessages2;
import com.draralor.vitaphone.views.SlideButton;
import com.draralor.vitaphone.views.SubscriptSeekBar;

import java.util.ArrayList;

/**
 * 数据预警
 */

public class NibpWarningActivity extends BaseTitleActivity implements View.OnClickListener,
        OnRangeChangeListener  , ItemListener<AuthorityBean>{


    /**
     * Created in initViews with this activity as both context and listener; detached in onDestroy.
     */
    private AuthorityPresenter presenter;
    private AuthorityBean authority;
    private FriendsInfoBean friendInfo;
    private TextView lowValueText;
    private TextView highValueText;
    /**
     * Copied from friendInfo when the extra is present; stays 0 otherwise.
     */
    private long pid;
    private SubscriptSeekBar highSeekBar;
    private SubscriptSeekBar lowSeekBar;
    /**
     * Filled by initData with 9 entries, "120" to "160" in steps of 5; lowValues gets 7 entries,
     * "80" to "110". Scale positions index these lists.
     */
    private ArrayList<String> highValues = new ArrayList<>();
    private ArrayList<String> lowValues = new ArrayList<>();
    private TextView tipText;
    private View highValueLayout;
    private View lowValueLayout;
    /**
     * The last values the server confirmed. onAuthorityChangeFailed puts the text and cursors back
     * to these after a failed change.
     */
    private int sysValue ;
    /**
     * Stays 0 until onLoaded sets it from the loaded settings.
     */
    private int diaValue = 0;
    private SlideButton warningSwitch;

    private void initViews() {
        highValueLayout = findViewById(R.id.rl_high_value);
        lowValueLayout = findViewById(R.id.rl_low_value);
        highValueText = (TextView) findViewById(R.id.tv_gy);
        lowValueText = (TextView) findViewById(R.id.tv_dy);
        tipText = (TextView) findViewById(R.id.tv_nibp_warning_tip);
        warningSwitch = (SlideButton) findViewById(R.id.sb_warning);
        // The switch starts on until the loaded authority arrives in onLoaded.
        warningSwitch.setToggleState(true);
        // Switching sends activeauth 1 or 0 under request code 1000; the panels change only when
        // onAuthorityChanged or onAuthorityChangeFailed handles the reply.
        warningSwitch.setOnToggleStateChangeListener(new SlideButton.OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChanged(boolean opened) {
                if (opened) {
                    DialogUtils.showLoadingDialog(NibpWarningActivity.this, getString(R.string.public_wait_please));
                    presenter.requestFriendData("activeauth", 1, "account", 1000, friendInfo);
                } else {
                    DialogUtils.showLoadingDialog(NibpWarningActivity.this, getString(R.string.public_wait_please));
                    presenter.requestFriendData("activeauth", 0, "account", 1000, friendInfo);
                }
            }
        });
        highValueLayout.setOnClickListener(this);
        lowValueLayout.setOnClickListener(this);
        //引入presenter
        presenter = new AuthorityPresenter(this, this);
        // Dismissed by onLoaded or onLoadFailed when the settings request completes.
        DialogUtils.showLoadingDialog(this, "请等待");
        presenter.requestFriendAccount(friendInfo);

        //高压刻度尺
        highSeekBar = (SubscriptSeekBar) findViewById(R.id.ssb_high);
        highSeekBar.setTexts(NibpWarningActivity.this,highValues);
        highSeekBar.setonBarCursorListener(new NibpWarningActivity.CursorChangeListener("high"));
        // Default cursors: position 7 is "155" on the high scale and position 5 is "105" on the
        // low scale, until onLoaded moves them.
        highSeekBar.setCursorPosition(7);
        //低压刻度尺
        lowSeekBar = (SubscriptSeekBar) findViewById(R.id.ssb_low);
        lowSeekBar.setTexts(NibpWarningActivity.this, lowValues);
        lowSeekBar.setonBarCursorListener(new NibpWarningActivity.CursorChangeListener("low"));
        lowSeekBar.setCursorPosition(5);
    }

    /**
     * The bar string, "high" or "low", decides which scale, text view, value list and request key
     * each callback uses.
     */
    private class CursorChangeListener implements SubscriptSeekBar.OnCursorListener {
        String bar;


        public CursorChangeListener(String bar) {
            this.bar = bar;
        }

        @Override
        public void onStartTracking(int progress) {
        }

        @Override
        public void onProgressChanged2(int position, boolean touch) {
            // position indexes highValues or lowValues directly, so it must lie within that
            // scale's list size.
            if ("high".equals(bar)) {
                highValueText.setText(highValues.get(position));
                highSeekBar.highlightTab(position);
            } else if ("low".equals(bar)) {
                lowValueText.setText(lowValues.get(position));
                lowSeekBar.highlightTab(position);
            }
        }

        @Override
        public void onStopTracking(int progress) {
            // On release, the value sent is parsed from the text view, which onProgressChanged2
            // last set, so it matches the final cursor position.
            if ("high".equals(bar)) {
                DialogUtils.showLoadingDialog(NibpWarningActivity.this, "请等待");
                presenter.requestFriendData(
                        "sys",
                        Integer.parseInt(highValueText.getText().toString()),
                        "account",
                         1001,
                        friendInfo);
            } else if ("low".equals(bar)) {
                DialogUtils.showLoadingDialog(NibpWarningActivity.this, "请等待");
                presenter.requestFriendData(
                        "dia",
                        Integer.parseInt(lowValueText.getText().toString()),
                        "account",
                         1002,
                        friendInfo);
            }
        }

        @Override
        public void onTabClick(int position) {
            // A tab tap moves the cursor and sends the list value directly; for example, tab 2 on
            // the high scale sends sys 130 under code 1001.
            if ("high".equals(bar)) {
                highSeekBar.setCursorPosition(position);
                DialogUtils.showLoadingDialog(NibpWarningActivity.this, "请等待");
                presenter.requestFriendData(
                        "sys",
                        Integer.parseInt(highValues.get(position)),
                        "account",
                        1001,
                        friendInfo);
            } else if ("low".equals(bar)) {
                lowSeekBar.setCursorPosition(position);
                DialogUtils.showLoadingDialog(NibpWarningActivity.this, "请等待");
                presenter.requestFriendData(
                        "dia",
                        Integer.parseInt(lowValues.get(position)),
                        "account",
                        1002,
                        friendInfo);
            }
        }
    }

    private void initData() {
        //朋友
        friendInfo = (FriendsInfoBean) getIntent().getSerializableExtra("data");
        if (null != friendInfo) {
            pid = friendInfo.getPid();
        }
        // Example: the first pass adds "80" and raises lowStep to 85; after 7 passes the last
        // entry is "110".
        int lowStep = 80;
        for (int i = 0; i < 7; i++) {
            lowValues.add(lowStep + "");
            lowStep = lowStep + 5;
        }
        int highStep = 120;
        for (int i = 0; i < 9; i++) {
            highValues.add(highStep + "");
            highStep = highStep + 5;
        }
    }

    private void initTitle() {
        setTitleText(getString(R.string.nibp_warning_setting));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }


    /**
     * Called with the value the server accepted. authority must already be set by onLoaded or
     * onLoadFailed.
     */
    @Override
    public void onAuthorityChanged(int value, int requestCode) {
        // Case 1000 shows both value rows only when activeauth is 1 and hides both scales either
        // way; cases 1001 and 1002 also update sysValue or diaValue so a later failure reverts to
        // this value.
        DialogUtils.dismissLoadingDialog();
        switch (requestCode) {
            case 1000:
                authority.setActiveauth(value);
                if(authority.getActiveauth()==1){
                    highValueLayout.setVisibility(View.VISIBLE);
                    lowValueLayout.setVisibility(View.VISIBLE);
                    tipText.setText(getResources().getString(R.string.nibp_warning_tip_on));
                }else{
                    highValueLayout.setVisibility(View.GONE);
                    lowValueLayout.setVisibility(View.GONE);
                    tipText.setText(getResources().getString(R.string.nibp_warning_tip_off));
                }
                highSeekBar.setVisibility(View.GONE);
                lowSeekBar.setVisibility(View.GONE);
                break;
            case 1001:
                authority.setSys(value);
                sysValue = value;
                highValueText.setText(value + "");
                break;
            case 1002:
                authority.setDia(value);
                diaValue  = value;
                lowValueText.setText(value + "");
                break;
            default:
                break;
        }
    }



    @Override
    public void onLoaded(AuthorityBean authority) {
        DialogUtils.dismissLoadingDialog();
        this.authority=authority;
        if(authority.getActiveauth()==1){
            warningSwitch.setToggleState(true);
            highValueLayout.setVisibility(View.VISIBLE);
            lowValueLayout.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.nibp_warning_tip_on));
        }else{
            warningSwitch.setToggleState(false);
            highValueLayout.setVisibility(View.GONE);
            lowValueLayout.setVisibility(View.GONE);
            tipText.setText(getResources().getString(R.string.nibp_warning_tip_off));
        }
        highSeekBar.setVisibility(View.GONE);
        lowSeekBar.setVisibility(View.GONE);

        lowValueText.setText(authority.getDia() + "");
        diaValue = authority.getDia();
        // The cursor moves only when the loaded value exactly matches a list entry; a dia of 92
        // matches none, so the text shows 92 and the cursor keeps its default position.
        for (int i1 = 0; i1 < lowValues.size(); i1++) {
            if ((authority.getDia() + "").equals(lowValues.get(i1))) {
                lowSeekBar.setCursorPosition(i1);
                break;
            }
        }
        highValueText.setText(authority.getSys() + "");
        sysValue = authority.getSys();
        for (int i2 = 0; i2 < highValues.size(); i2++) {
            if ((authority.getSys() + "").equals(highValues.get(i2))) {
                highSeekBar.setCursorPosition(i2);
                break;
            }
        }
    }

    @Override
    public void onAuthorityChangeFailed(int statusCode, int requestCode) {
        DialogUtils.dismissLoadingDialog();
         DialogUtils.showToast( this, ErrorMessages2.getErrorMessage(statusCode, null)) ;

        if (requestCode == 1000)  {
            if(authority!=null&&authority.getActiveauth()!=1){
                warningSwitch.setToggleState(false);
                highValueLayout.setVisibility(View.GONE);
                lowValueLayout.setVisibility(View.GONE);
            }else{
                warningSwitch.setToggleState(true);
                highValueLayout.setVisibility(View.VISIBLE);
                lowValueLayout.setVisibility(View.VISIBLE);
            }
            highSeekBar.setVisibility(View.GONE);
            lowSeekBar.setVisibility(View.GONE);
        }

        // For every request code, texts and cursors go back to the last confirmed values; for
        // example, with dia 95 confirmed and a failed change to 100, the text reverts to "95" and
        // the cursor to index 3.
        lowValueText.setText( diaValue + "");
        for (int i1 = 0; i1 < lowValues.size(); i1++) {
            if ((diaValue + "").equals(lowValues.get(i1))) {
                lowSeekBar.setCursorPosition(i1);
                break;
            }
        }
        highValueText.setText(sysValue + "");
        for (int i2 = 0; i2 < highValues.size(); i2++) {
            if ((sysValue + "").equals(highValues.get(i2))) {
                highSeekBar.setCursorPosition(i2);
                break;
            }
        }
    }

    @Override
    public void onLoadFailed(int statusCode) {
        // A blank bean keeps onAuthorityChanged from dereferencing null after a failed load.
        authority = new AuthorityBean();
        // The dialog is closed and the error shown, but no control state is reset; sysValue and
        // diaValue keep their earlier values.
        DialogUtils.dismissLoadingDialog();
        DialogUtils.showToast(this, ErrorMessages2.getErrorMessage(statusCode, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_high_value:
                if (highSeekBar.getVisibility() == View.VISIBLE) {
                    highSeekBar.setVisibility(View.GONE);
                } else {
                    highSeekBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_low_value:
                if (lowSeekBar.getVisibility() == View.VISIBLE) {
                    lowSeekBar.setVisibility(View.GONE);
                } else {
                    lowSeekBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /* 生命周期 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yujing);
        // initData must run before initViews, which reads friendInfo and the value lists.
        initTitle();
        initData();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the presenter created in initViews.
        presenter.detach();
    }
}
