/*
 * Lets the user pick one of four price images and one of four payment-type images for a doctor
 * received as a serialized `DoctorAttrBean` extra, keeping exactly one image of each group
 * selected. Pressing the buy button copies the doctor's account, joined name, phone and email into
 * an `InviteFriendBean` and opens `AddFriendPermissionActivity` with it. Only those doctor fields
 * go into the extra, not the chosen price or pay type. `onCreate` reads the extra before
 * `bindData`, which dereferences `doctorAttr`.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.AddFriendPermissionActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.bean.InviteFriendBean;

public class BuyDoctorServiceActivity extends BaseTitleActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView tvDoctorName;
    private ImageView ivPrice1, ivPrice2, ivPrice3, ivPrice4;
    private ImageView ivPayType1, ivPayType2, ivPayType3, ivPayType4;
    private Button btnNowBuy;

    /**
     * Both stay null until the user taps an image; the default selection made in `bindData` goes
     * through `setSelected` only and is not recorded here.
     */
    private ImageView selectedPrice, selectedPayType;

    private DoctorAttrBean doctorAttr;

    private void readExtras() {
        // Null when the extra is missing; `bindData` and `onTouch` use it without a null check.
        doctorAttr = (DoctorAttrBean) getIntent().getSerializableExtra("DoctorAttrBean");
    }

    private void initViews() {
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);

        btnNowBuy = (Button) findViewById(R.id.btn_now_buy);
        // The buy button uses a touch listener rather than a click listener, so `onTouch` drives
        // both the pressed-alpha feedback and the launch.
        btnNowBuy.setOnTouchListener(this);

        ivPrice1 = (ImageView) findViewById(R.id.iv_price_1);
        ivPrice2 = (ImageView) findViewById(R.id.iv_price_2);
        ivPrice3 = (ImageView) findViewById(R.id.iv_price_3);
        ivPrice4 = (ImageView) findViewById(R.id.iv_price_4);

        ivPayType1 = (ImageView) findViewById(R.id.iv_pay_type1);
        ivPayType2 = (ImageView) findViewById(R.id.iv_pay_type2);
        ivPayType3 = (ImageView) findViewById(R.id.iv_pay_type3);
        ivPayType4 = (ImageView) findViewById(R.id.iv_pay_type4);

        ivPrice1.setOnClickListener(this);
        ivPrice2.setOnClickListener(this);
        ivPrice3.setOnClickListener(this);
        ivPrice4.setOnClickListener(this);

        ivPayType1.setOnClickListener(this);
        ivPayType2.setOnClickListener(this);
        ivPayType3.setOnClickListener(this);
        ivPayType4.setOnClickListener(this);

    }

    private void bindData() {
        tvDoctorName.setText(getString(R.string.doctor_buy_server_name_practitle,
                doctorAttr.getSurname() + doctorAttr.getFirstname(), doctorAttr.getPractitle()));

        // The first price and the first payment type start selected.
        ivPrice1.setSelected(true);
        ivPayType1.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // The switch records which image was tapped; the branch below clears its whole group and
        // re-selects just that one. For example, tapping `iv_price_3` sets `selectedPrice` to
        // `ivPrice3`, deselects all four prices, selects `ivPrice3`, and leaves the pay types
        // untouched.
        int id = v.getId();
        switch (id) {
            case R.id.iv_price_1:
                selectedPrice = ivPrice1;
                break;
            case R.id.iv_price_2:
                selectedPrice = ivPrice2;
                break;
            case R.id.iv_price_3:
                selectedPrice = ivPrice3;
                break;
            case R.id.iv_price_4:
                selectedPrice = ivPrice4;
                break;
            case R.id.iv_pay_type1:
                selectedPayType = ivPayType1;
                break;
            case R.id.iv_pay_type2:
                selectedPayType = ivPayType2;
                break;
            case R.id.iv_pay_type3:
                selectedPayType = ivPayType3;
                break;
            case R.id.iv_pay_type4:
                selectedPayType = ivPayType4;
                break;

        }

        if (id == R.id.iv_price_1 ||
                id == R.id.iv_price_2 || id == R.id.iv_price_3 || id == R.id.iv_price_4) {
            ivPrice1.setSelected(false);
            ivPrice2.setSelected(false);
            ivPrice3.setSelected(false);
            ivPrice4.setSelected(false);

            // Never null here, because the switch has just assigned it for a price id.
            selectedPrice.setSelected(true);
        } else {
            ivPayType1.setSelected(false);
            ivPayType2.setSelected(false);
            ivPayType3.setSelected(false);
            ivPayType4.setSelected(false);

            selectedPayType.setSelected(true);
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.doctor_pay_money);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setContentView(R.layout.activity_buy_doctor_service);

        readExtras();

        initViews();

        bindData();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // `ACTION_UP` restores full opacity and `ACTION_DOWN` dims to 0.3. Other actions, such as
        // a cancel, leave the alpha as it is.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // `findViewById(v.getId())` returns the same view as `v`.
            findViewById(v.getId()).setAlpha(1f);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            findViewById(v.getId()).setAlpha(0.3f);

            switch (v.getId()) {
                // The purchase flow starts on press, before the finger is lifted.
                case R.id.btn_now_buy:
                    InviteFriendBean inviteFriendBean = new InviteFriendBean();
                    inviteFriendBean.setAccount(doctorAttr.getAccount());
                    // Surname and first name are concatenated with no separator.
                    inviteFriendBean.setName(doctorAttr.getSurname() + doctorAttr.getFirstname());
                    inviteFriendBean.setPhone(doctorAttr.getPhone());
                    inviteFriendBean.setEmail(doctorAttr.getEmail());

                    Intent intent = new Intent();
                    intent.setClass(this, AddFriendPermissionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("InviteFriendBean", inviteFriendBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }

        // Returning false leaves the event to the button itself, so its normal pressed state and
        // click handling still run.
        return false;
    }

}
