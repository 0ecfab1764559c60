/*
 * Turns JSON array text into typed bean lists. Every method takes the same path: the text is
 * parsed into a Gson JsonArray, each element is taken as a JsonObject and handed to
 * GsonUtils.fromJson with the target bean class, and the results are appended in array order. The
 * only shared state is the Gson instance held by GsonUtils. parseImageCases also calls
 * parseImageDetails on each element's nested array, so the two depend on the same shape of nested
 * JSON.
 */
package com.draralor.vitaphone.util;

import com.draralor.vitaphone.bean.ContinueItemBean;
import com.draralor.vitaphone.bean.ContinueReportBean;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.ImageCaseInfo;
import com.draralor.vitaphone.bean.ImageDetail;
import com.draralor.vitaphone.bean.MeasureReportBean;
import com.draralor.vitaphone.bean.RelaxBean;
import com.draralor.vitaphone.bean.TeamInfoBean;
import com.draralor.vitaphone.bean.TotalMedicineTable;

import java.util.ArrayList;
import java.util.List;

public class BeanListParser {

	/**
	 * Returns a new list, never null, and "[]" yields an empty list. Nothing is caught here. Text
	 * that is not a JSON array makes getAsJsonArray throw IllegalStateException, and malformed
	 * text makes the parser throw, so the caller must handle both.
	 */
	public static List<TotalMedicineTable> parseMedicines(String json){
		List<TotalMedicineTable> list = new ArrayList<TotalMedicineTable>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			// Each element must be a JSON object, or getAsJsonObject throws. Gson skips any JSON
			// key that has no matching field in the bean.
			TotalMedicineTable bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), TotalMedicineTable.class);
			list.add(bean);
		}
		return list;
	}
	
	public static List<FriendsInfoBean> parseFriends(String json){
		List<FriendsInfoBean> list = new ArrayList<FriendsInfoBean>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			FriendsInfoBean bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), FriendsInfoBean.class);
			list.add(bean);
		}
		return list;
	}
	
	public static List<MeasureReportBean> parseMeasureReports(String json){
		List<MeasureReportBean> list = new ArrayList<MeasureReportBean>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			MeasureReportBean bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), MeasureReportBean.class);
			list.add(bean);
		}
		return list;
	}
	
	public static List<ImageCaseInfo> parseImageCases(String json){
		List<ImageCaseInfo> list = new ArrayList<ImageCaseInfo>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			ImageCaseInfo bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), ImageCaseInfo.class);
			// the grid reads its images as ImageDetail
			bean.setImageList(new ArrayList<Object>(parseImageDetails(array.get(i).getAsJsonObject().get("imageList").toString())));
			list.add(bean);
		}
		return list;
	}
	
	/**
	 * Used directly and by parseImageCases. An array of N objects gives N ImageDetail entries in
	 * the same order.
	 */
	public static List<ImageDetail> parseImageDetails(String json){
		List<ImageDetail> list = new ArrayList<ImageDetail>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			ImageDetail bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), ImageDetail.class);
			list.add(bean);
		}
		return list;
	}
	
	public static List<RelaxBean> parseRelaxBeans(String json){
		List<RelaxBean> list = new ArrayList<RelaxBean>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			RelaxBean bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), RelaxBean.class);
			list.add(bean);
		}
		return list;
	}

	public static List<TeamInfoBean> parseTeamInfos(String json) {
		List<TeamInfoBean> list = new ArrayList<TeamInfoBean>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			TeamInfoBean bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), TeamInfoBean.class);
			list.add(bean);
		}
		
		return list;
	}

	public static List<ContinueReportBean> parseContinueReports(String json) {
		List<ContinueReportBean> list = new ArrayList<ContinueReportBean>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			ContinueReportBean bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), ContinueReportBean.class);
			list.add(bean);
		}
		
		return list;
	}

	public static List<ContinueItemBean> parseContinueItems(String json) {
		List<ContinueItemBean> list = new ArrayList<ContinueItemBean>();
		com.google.gson.JsonArray array = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
		for(int i=0; i<array.size(); i++){
			ContinueItemBean bean = GsonUtils.fromJson(array.get(i).getAsJsonObject(), ContinueItemBean.class);
			list.add(bean);
		}
		
		return list;
	}

}
