/*
 * Describes a doctor on top of the inherited user fields and builds such objects from org.json
 * data. createBeanListFromJsonarray walks an array and hands each element to createBeanFromJson.
 * That method reads fixed keys and copies them into a new bean through inherited and own setters.
 * The constants give the values expected in dstatus and ofstatus, but nothing in the class checks
 * that a stored value is one of them.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:医生属性信息
 */
public class DoctorAttrBean extends UserInfo {

    /**
     * Codes compared against dstatus; the parser copies the JSON number as it is, so other numbers
     * can also appear.
     */
    public static final int DOCTOR_STATUS_USER = 0; //普通用户(未通过身份认证的用户)
    public static final int DOCTOR_STATUS_NOT_VALIDATE = 1; //未认证通过的
    public static final int DOCTOR_STATUS_VALIDATE = 2; //已认证通过
    public static final int DOCTOR_STATUS_NOT_COMPLETE = 3; //未完善资料(显示认证失败)
    /**
     * Strings to compare with ofstatus, which the parser also copies unchanged.
     */
    public static final String DOCTOR_OF_STATE_ONLINE = "online";
    public static final String DOCTOR_OF_STATE_OFFLINE = "offline";
    public static final String DOCTOR_OF_STATE_UNKNOWN = "unknown";
    private String personalIntroduction; //个人介绍
    private String clinicProfession; //职称
    private String oneDepartment; //科室
    private String twoDepartment; //专科二级
    private String workHospitalAddress;//工作单位
    private String workHospitalName;//所属医院
    private String workHospitalRank;//所属等级
    private String teachingTitle;//教研职务
    /**
     * createBeanFromJson fills neither feeScale nor workHospitalRank, so they stay 0 and null
     * unless set directly.
     */
    private int feeScale;
    private String specialty;//专长
    private int dstatus;//医生认证结果状态标识
    private String ofstatus;//在线状态 unknown（未知）, online（在线）, offline（离线）

    /**
     * 把Json数组转医生信息列表
     */
    public static List<DoctorAttrBean> createBeanListFromJsonarray(JSONArray array) {
        // A null or empty array gives null rather than an empty list, so callers must check for
        // null.
        if ((array == null) || (array.length() == 0)) {
            return null;
        }

        List<DoctorAttrBean> doctorList = new ArrayList<DoctorAttrBean>();

        // The try wraps the whole loop, so if getJSONObject throws for a non-object element the
        // loop stops and the doctors parsed before it are returned; with elements [ok, bad, ok]
        // only the first doctor comes back.
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                DoctorAttrBean doctor = createBeanFromJson(object);
                // createBeanFromJson returns null only for a null object.
                if (doctor != null) {
                    doctorList.add(doctor);
                }
            }
        } catch (Exception e) {
            // Returning here instead of rethrowing means the caller never learns that an element
            // was malformed.
            return doctorList;
        }
        return doctorList;
    }


    /**
     * 把Json信息创建为 DoctorAttrBean 信息
     */
    public static DoctorAttrBean createBeanFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // pid is read with an explicit fallback of 0, while the other keys use the helpers' own
        // defaults.
        int pid = JsonUtils.getInt(json, "pid", 0);
        String sex = JsonUtils.getString(json, "sex");
        String surname = JsonUtils.getString(json, "surname");
        String firstname = JsonUtils.getString(json, "firstname");
        String account = JsonUtils.getString(json, "username");
        String email = JsonUtils.getString(json, "email");
        String phone = JsonUtils.getString(json, "phone");
        JsonUtils.getString(json, "fullname");
        long aid = JsonUtils.getLong(json, "aid");
        String summary = JsonUtils.getString(json, "summary");
        String practitle = JsonUtils.getString(json, "practitle");
        String hospitalids = JsonUtils.getString(json, "hospitalids");
        String hospitalstr = JsonUtils.getString(json, "hospitalstr");
        String subdept = JsonUtils.getString(json, "subdept");
        String dept = JsonUtils.getString(json, "dept");
        String teachingtitle = JsonUtils.getString(json, "teachingtitle");

        String specialty = JsonUtils.getString(json, "specialty");
        int dstatus = JsonUtils.getInt(json, "dstatus");
        String ofstatus = JsonUtils.getString(json, "ofstatus");

        // JSON keys map onto differently named properties: summary to personalIntroduction,
        // practitle to clinicProfession, dept and subdept to oneDepartment and twoDepartment,
        // hospitalids to workHospitalName and hospitalstr to workHospitalAddress.
        DoctorAttrBean bean = new DoctorAttrBean();
        bean.setPid(pid);
        bean.setSex(sex);
        bean.setSurname(surname);
        bean.setFirstname(firstname);
        bean.setAccount(account);
        bean.setEmail(email);
        bean.setPhone(phone);
        bean.setPersonalIntroduction(summary);
        bean.setClinicProfession(practitle);
        bean.setWorkHospitalName(hospitalids);
        bean.setWorkHospitalAddress(hospitalstr);
        bean.setTwoDepartment(subdept);
        bean.setOneDepartment(dept);
        bean.setTeachingTitle(teachingtitle);
        bean.setSpecialty(specialty);
        bean.setDstatus(dstatus);
        bean.setOfstatus(ofstatus);
        // setAid and the personal setters above are not declared here, so they come from the
        // parent class.
        bean.setAid(aid);
        return bean;
    }

    public String getOfstatus() {
        return ofstatus;
    }

    public void setOfstatus(String ofstatus) {
        this.ofstatus = ofstatus;
    }

    public int getDstatus() {
        return dstatus;
    }

    public void setDstatus(int dstatus) {
        this.dstatus = dstatus;
    }

    public String getPersonalIntroduction() {
        return personalIntroduction;
    }

    public void setPersonalIntroduction(String personalIntroduction) {
        this.personalIntroduction = personalIntroduction;
    }

    /**
     * 职称
     */
    public String getPractitle() {
        return clinicProfession;
    }

    public void setClinicProfession(String clinicProfession) {
        this.clinicProfession = clinicProfession;
    }

    public String getOneDepartment() {
        return oneDepartment;
    }

    public void setOneDepartment(String oneDepartment) {
        this.oneDepartment = oneDepartment;
    }

    public String getTwoDepartment() {
        return twoDepartment;
    }

    public void setTwoDepartment(String twoDepartment) {
        this.twoDepartment = twoDepartment;
    }

    public String getWorkHospitalAddress() {
        return workHospitalAddress;
    }

    public void setWorkHospitalAddress(String workHospitalAddress) {
        this.workHospitalAddress = workHospitalAddress;
    }

    public String getWorkHospitalName() {
        return workHospitalName;
    }

    public void setWorkHospitalName(String workHospitalName) {
        this.workHospitalName = workHospitalName;
    }

    public String getWorkHospitalRank() {
        return workHospitalRank;
    }

    public void setWorkHospitalRank(String workHospitalRank) {
        this.workHospitalRank = workHospitalRank;
    }

    public String getTeachingTitle() {
        return teachingTitle;
    }

    public void setTeachingTitle(String teachingTitle) {
        this.teachingTitle = teachingTitle;
    }

    public int getFeeScale() {
        return feeScale;
    }

    public void setFeeScale(int feeScale) {
        this.feeScale = feeScale;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }
}
