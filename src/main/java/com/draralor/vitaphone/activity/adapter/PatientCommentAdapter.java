/*
 * Adapts a list of PatientCommentDoctorBean records to rows inflated from a layout resource chosen
 * by the caller; getView returns an inflated row without writing any bean data into it.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draralor.vitaphone.bean.PatientCommentDoctorBean;

import java.util.List;

public class PatientCommentAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 rows and getItem returns null.
	 */
	private List<PatientCommentDoctorBean> comments;
	
	private Context context;
	
	private int layoutRes;
	
	private LayoutInflater inflater;
	
	public PatientCommentAdapter(Context context,List<PatientCommentDoctorBean> comments,int layoutRes) {
		super();
		this.comments = comments;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when none is recycled; a recycled row is returned unchanged.
		if (null == convertView) {
			convertView = inflater.inflate(layoutRes, null);
			convertView.setTag(null);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder{
		
	}
}
