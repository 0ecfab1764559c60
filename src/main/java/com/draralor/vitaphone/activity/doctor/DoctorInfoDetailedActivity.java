/*
 * Shows one doctor's profile, taken from the serialized bean passed in the launching intent.
 * onCreate styles the title bar and sets the layout, then calls readExtras, initViews and
 * fillViews in that order, because fillViews needs both the bean and the bound views. When no bean
 * arrives, fillViews does nothing and every view keeps what the layout gives it.
 */
package com.draralor.vitaphone.activity.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.measure.ImageLoaderHelper;

/**
 * 医生详细信息页面
 */
public class DoctorInfoDetailedActivity extends BaseTitleActivity {

	private ImageView headIcon;
	private RatingBar ratingBar;
	private TextView doctorName;
	private TextView doctorPractitle;
	private TextView teachProfession;
	private TextView workAddress;
	private TextView deptSubdept;
	private TextView doctorSpecialty;
	private TextView doctorSummary;

	/**
	 * Stays null when the intent carries no "DoctorAttrBean" extra, and fillViews checks for that.
	 */
	private DoctorAttrBean doctorAttr;
 
	/**
	 * 读取传入的医生信息
	 */
	private void readExtras() {
		// The key must match the one the sender used for its bundle, and a value of another type
		// under this key makes the cast throw ClassCastException.
		doctorAttr = (DoctorAttrBean) getIntent().getSerializableExtra("DoctorAttrBean");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Lookups only find views after setContentView, which onCreate calls before initViews.
		headIcon = (ImageView) findViewById(R.id.iv_head_icon);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_small);
		doctorName = (TextView) findViewById(R.id.tv_doctor_name);
		doctorPractitle = (TextView) findViewById(R.id.tv_doctor_practitle);
		teachProfession = (TextView) findViewById(R.id.tv_teach_profession);
		workAddress = (TextView) findViewById(R.id.tv_work_address);
		deptSubdept = (TextView) findViewById(R.id.tv_dept_subdept);
		doctorSpecialty = (TextView) findViewById(R.id.tv_doctor_specialty);
		doctorSummary = (TextView) findViewById(R.id.tv_doctor_summary);

	}

	private void fillViews() {
		if (doctorAttr != null) {
			
			doctorAttr.getAccount();
			// Surname and first name are joined with no separator, so "Li" and "Ming" give
			// "LiMing", and a null part prints as "null".
			String name = doctorAttr.getSurname() + doctorAttr.getFirstname();
			    
			String practitle =  doctorAttr.getPractitle();
			String teachingTitle =  doctorAttr.getTeachingTitle() ;
			String workHospitalAddress =  doctorAttr.getWorkHospitalAddress() ;
			String careerSubject = doctorAttr.getSpecialty();
			String personalIntroduction = doctorAttr.getPersonalIntroduction(); //个人简介
			// An empty or null department becomes "--", so department one "Cardiology" with an
			// empty department two shows "Cardiology/--".
			String deptSubdept = (TextUtils.isEmpty(doctorAttr.getOneDepartment()) ? "--" : doctorAttr.getOneDepartment()) + "/"
					+ (TextUtils.isEmpty(doctorAttr.getTwoDepartment()) ? "--" : doctorAttr.getTwoDepartment());
			int status = doctorAttr.getDstatus();
			String onlineStatus= doctorAttr.getOfstatus();
			
			doctorName.setText(name);
			doctorPractitle.setText(practitle);
			teachProfession.setText(teachingTitle);
			workAddress.setText(workHospitalAddress);
			// The prefix is needed because the local string of the same name hides the field.
			this.deptSubdept.setText(deptSubdept);
			doctorSpecialty.setText(careerSubject);
			doctorSummary.setText(personalIntroduction);
			// The status value sets how many stars the bar draws, not the rating it shows.
			ratingBar.setNumStars(status);
			// The photo address comes from formatting a string resource with the pid turned into
			// text.
			String photoUrl = getResources().getString(R.string.download_photo, doctorAttr.getPid()+"");
			
			// The placeholders are set on the shared loader instance before displayImage, so they
			// apply to this load and stay set for later users of the same instance.
			ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
			ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
			ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
			ImageLoaderHelper.getInstance().displayImage(headIcon, photoUrl);
			// Only the exact text "online" gives full opacity; any other value, null included,
			// dims the head icon to 0.3.
			if (TextUtils.equals(onlineStatus, "online") ) {
				headIcon.setAlpha(1.0f);
			} else {
				headIcon.setAlpha(0.3f);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.doctor_detailed_info);
		setTitleColor(R.color.three_level_title_color);
		setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);

		setContentView(R.layout.activity_doctor_info_detailed);
		readExtras();
		initViews();
		fillViews();
	}

}
