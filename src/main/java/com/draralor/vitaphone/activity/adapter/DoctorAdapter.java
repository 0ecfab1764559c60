/*
 * Binds a list of DoctorAttrBean records to rows built from a layout resource chosen by the
 * caller. Each row shows the doctor's formatted name, titles, hospital address and specialty, a
 * star count and an avatar loaded by URL. getView reuses rows through a ViewHolder stored in the
 * view tag and reads every field from the bean at that position, leaving display text to
 * NetworkUtils.toDisplayText and name layout to NameFormatter.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.DoctorAttrBean;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.NetworkUtils;

import java.util.List;

public class DoctorAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DoctorAttrBean> doctors;
	/**
	 * Layout inflated for every row; it must contain every id looked up in getView, or the holder
	 * fields stay null and the later setText calls fail.
	 */
	private int layoutRes;

	public DoctorAdapter(Context context, List<DoctorAttrBean> doctors, int layoutRes) {
		super();
		this.context = context;
		this.doctors = doctors;
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem has no such guard and should only be called for
		// positions below this count.
		return doctors == null ? 0 : doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows get them back
		// from the tag.
		if (null == convertView) {
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head_icon);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_small);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_doctor_name);
			holder.practitionerText = (TextView) convertView.findViewById(R.id.tv_doctor_practitle);
			holder.teachingTitleText = (TextView) convertView.findViewById(R.id.tv_doctor_teachingtitle);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_work_address);
			holder.specialtyText = (TextView) convertView.findViewById(R.id.tv_doctor_specialty);
			holder.payText = (TextView) convertView.findViewById(R.id.tv_pay_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		long id = doctors.get(position).getPid();
		String name = NameFormatter.formatName(doctors.get(position).getSurname(),doctors.get(position).getFirstname());
		String practitionerId = NetworkUtils.toDisplayText(doctors.get(position).getPractitle());
		String teachingTitle = NetworkUtils.toDisplayText(doctors.get(position).getTeachingTitle());
		String address =NetworkUtils.toDisplayText( doctors.get(position).getWorkHospitalAddress());
		// The specialty line is a localized label string with the doctor's specialty text appended
		// to it, set as one string.
		String specialty = context.getResources().getString(R.string.doctor_info_specialty);
		specialty += NetworkUtils.toDisplayText(doctors.get(position).getSpecialty());
		int dstatus = doctors.get(position).getDstatus();
		doctors.get(position).getOfstatus();
		holder.nameText.setText(name);
		holder.practitionerText.setText(practitionerId);
		holder.teachingTitleText.setText(teachingTitle);
		holder.addressText.setText(address);
		holder.specialtyText.setText(specialty);
		// The number of stars drawn equals dstatus, so a dstatus of 3 shows three stars.
		holder.ratingBar.setNumStars(dstatus);

		//头像
		String url = context.getResources().getString(R.string.download_photo, String.valueOf(id));

		// The avatar URL comes from the download_photo string resource filled with the doctor's
		// pid. Loading, error and empty placeholders are set on the helper returned by getInstance
		// just before each display request, so all three show ic_head_icon for this row.
		ImageLoaderHelper.getInstance().setLoadingRes(R.drawable.ic_head_icon);
		ImageLoaderHelper.getInstance().setErrorRes(R.drawable.ic_head_icon);
		ImageLoaderHelper.getInstance().setEmptyRes(R.drawable.ic_head_icon);
		ImageLoaderHelper.getInstance().displayImage(holder.avatarView,url);

		return convertView;
	}

	/**
	 * Holds one row's child views, found once per inflated row.
	 */
	class ViewHolder {
		ImageView avatarView;// 头像
		RatingBar ratingBar;// 星级评分条
		TextView nameText;// 名
		TextView practitionerText;// 执业医师或执业证书
		TextView teachingTitleText;// 职称
		TextView addressText;// 工作的定点医院
		TextView specialtyText;// 发表专业
		TextView payText;//价格
	}

}
