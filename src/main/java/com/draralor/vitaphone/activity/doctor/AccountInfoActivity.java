/*
 * Fills the account-money field of a user-info screen with a number computed from the logged-in
 * user's account. `initData` creates the application reference and a `TextEncoder`, and
 * `initViews` passes `getUserInfo().getAccount()` to `encode` and prints the returned int.
 * `initData` must run before `initViews`, which uses both fields.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.measure.TextEncoder;

/**
 * 账户余额
 */
@SuppressLint("ResourceAsColor")
public class AccountInfoActivity extends BaseTitleActivity {


    private TextView tvAccountMoney;

    private VitaPhoneApplication app;
    private TextEncoder accountMoneyManager;
    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        accountMoneyManager = new TextEncoder();
    }

    private void initViews(){
        tvAccountMoney = (TextView) findViewById(R.id.tv_account_money);

        // `app.getUserInfo()` must be non-null here. The int result is shown as plain decimal text
        // with no currency or grouping.
        int money = accountMoneyManager.encode(app.getUserInfo().getAccount());
        tvAccountMoney.setText(money + "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_info);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setContentView(R.layout.activity_account_info);

        initData();

        initViews();
    }


}
