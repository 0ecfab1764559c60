/*
 * Turns each app action, such as logging in, sending measurements and calibration data, chatting
 * with doctors or uploading report files, into one call of AsyncClient's inherited request method.
 * Each call passes a numeric code (1, 2 or 3 here), a string resource id that names the call, an
 * array of path values and usually a map of form fields. Every method builds its maps and arrays
 * anew, so calls share no state beyond what AsyncClient keeps and the callback handed to the
 * constructor. Uploads that hash their file with Digests and HexCodec do so inside a Runnable
 * submitted to TaskRunner, and the request is issued from that task. Device-dependent fields read
 * the DeviceInfo singleton, and some calls read UserUtils.getAid() at call time.
 */
package com.draralor.vitaphone.api;

import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.CrashBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.FuzhuTable;
import com.draralor.vitaphone.bean.GeneralTable;
import com.draralor.vitaphone.bean.HrDataBean;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.bean.InviteFriendBean;
import com.draralor.vitaphone.bean.JiaZuTable;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.bean.Spo2DataBean;
import com.draralor.vitaphone.bean.UpdateInfo;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.bean.XiangGuanJiBingShiTable;
import com.draralor.vitaphone.bean.YiBanQingKuangTable;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.util.AppVersionUtil;
import com.bravitec.app.net.AsyncClient;
import com.bravitec.app.support.TaskRunner;
import com.bravitec.app.support.crypto.Digests;
import com.bravitec.app.support.crypto.HexCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods return nothing to the caller. Each one fills local maps and arrays on every call, so a
 * single instance can issue many calls in a row without one call's values leaking into the next.
 */
public class UploadRequest extends AsyncClient {
    private static final String TAG = UploadRequest.class.getSimpleName();

    /**
     * The callback goes straight to AsyncClient's constructor; this class declares no instance
     * fields of its own.
     */
    public UploadRequest(ResponseCallback callback) {
        super(callback);
    }

    public void login(String loginName, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("loginname", loginName);
        params.put("pswd", password);
        // The phone model and OS version are read from AppVersionUtil on every call, so they
        // always describe the device at login time and are sent beside the credentials.
        params.put("pmodel", AppVersionUtil.getPhoneModel());
        params.put("pversion", AppVersionUtil.getPhoneVersion());
        request(2, R.string.login, true, params);
    }

    public void register(String phone, String code, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        // Phone, SMS code and password travel only as form fields; this short overload passes no
        // path values.
        request(2, R.string.register, true, params);
    }

    public void easemobActive(String easemobUser) {
        Map<String, String> params = new HashMap<>();
        params.put("password", easemobUser);
        request(2, R.string.easemob_active, true, params);
    }

    public void getDynId(String nPid, String ts) {
        // nPid and ts become the two path values, in that order.
        request(1, R.string.get_dynid, true, new String[]{nPid, ts});
    }

    public void getQrCode(String pid) {
        request(1, R.string.get_qr_code, true, new String[]{pid});
    }

    public void getMh(long pid, int ver, int type, int others) {
        // pid is narrowed to int to fit the Integer array, so only its low 32 bits are sent; a pid
        // above Integer.MAX_VALUE arrives as a different, possibly negative number.
        request(1, R.string.get_mh, true, new Integer[]{(int) pid, ver, type, others});
    }

    public void uploadMh(List<String> files, int checkType, long pid) {
        HashMap<String, List<String>> fileMap = new HashMap<>();
        fileMap.put("file", files);
        HashMap<String, String> params = new HashMap<>();
        params.put("checktype", checkType + "");
        // checkType goes as a form field and pid as the single path value. The files list is put
        // under the key "file" exactly as given, so every path in it belongs to this one request.
        request(2, R.string.upload_mh, false, new String[]{pid + ""}, params, fileMap, null, 1, 3, false, false);
    }

    /**
     * add_mh: one case image record. Type "1" adds the record of the stored file, "2" deletes
     * record id, "3" renames it to tag.
     */
    public void upload(String type, String tag, String id, String filehash, int connectionId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("tag", tag);
        params.put("id", id);
        params.put("filehash", filehash);
        // All four keys are put on every call, whichever type is chosen, so values that a type
        // does not use still go out. connectionId is passed through unchanged as the last
        // argument.
        request(2, R.string.add_mh, true, null, params, connectionId);
    }

    /**
     * check_progress: code 0 when the server holds the whole file, code 4 with the offset it holds
     * otherwise.
     */
    public void checkProgress(String filehash, int connectionId) {
        Map<String, String> params = new HashMap<>();
        params.put("filehash", filehash);
        // The offset returned with code 4 is the value to give uploadProgress as its offset, so an
        // interrupted image can continue from where the server stopped; code 0 means the server
        // already holds the whole file and nothing needs sending.
        request(2, R.string.check_progress, true, null, params, connectionId);
    }

    /**
     * upload_progress: sends the case image; code 0 once the server holds it whole.
     */
    public void uploadProgress(String filePath, String filehash, long offset, int connectionId) {
        Map<String, List<String>> fileMap = new HashMap<>();
        List<String> sendurllist = new ArrayList<>();
        sendurllist.add(filePath);
        fileMap.put("file", sendurllist);
        Map<String, String> params = new HashMap<>();
        params.put("filehash", filehash);
        params.put("offset", offset + "");
        // The file path is attached as given, while offset and filehash travel as form fields
        // beside it; nothing in this method reads or cuts the file itself.
        request(2, R.string.upload_progress, false, null, params, fileMap, null, connectionId, 3, false, false);
    }

    /**
     * find_list_mh: one page of 10 case images from offset on.
     */
    public void findListMh(String account, int offset, int connectionId) {
        // account and offset are the two path values. With a page size of 10, the first page uses
        // offset 0, the second offset 10, the third offset 20.
        request(1, R.string.find_list_mh, true, new String[]{account, offset + ""}, null, connectionId);
    }

    public void inviteFriend(InviteFriendBean bean) {
    }

    public void searchUser(String condition) {
        // UserUtils.getAid() is read on each call and placed before the search condition in the
        // path.
        request(1, R.string.search_user, true, new String[]{"" + UserUtils.getAid(), condition});
    }

    public void searchUserAidAll(String condition) {
        // Same shape as searchUser, with the aid first and the condition second; only the resource
        // id differs.
        request(1, R.string.search_user_aid_all, true, new String[]{"" + UserUtils.getAid(), condition});
    }

    public void getRelationList() {
        // No path values and no form fields: only the code, resource id and flag are passed.
        request(1, R.string.get_relation_list, true);
    }

    public void getNewFriendRelatedBy(String relation) {
        // relation is the only path value.
        request(1, R.string.get_new_friend_related_by, true, new String[]{relation});
    }

    /**
     * The current user's pending invitations; the path value is the aid from UserUtils.
     */
    public void noopFive() {
        request(1, R.string.get_new_friend_invate_info_new, true, new String[]{"" + UserUtils.getAid()});
    }

    public void receiveInvite(String icode, boolean lookReport, String relation) {
        Map<String, String> params = new HashMap<>();
        params.put("icode", icode);
        // lookReport is sent as "1" when true and "0" when false; the aid from UserUtils is the
        // only path value, while icode and relation go as form fields.
        params.put("lookreport", (lookReport ? 1 : 0) + "");
        params.put("relation", relation);
        request(2, R.string.receive_old_invate_new, true, new String[]{"" + UserUtils.getAid()}, params);
    }

    public void remarkVisit(long doctorId, long pid, long visitid, String reason, int score) {
        Map<String, String> params = new HashMap<>();
        params.put("context", reason);
        params.put("score", score + "");
        // The reason text is sent under the form key context. doctorId, pid and visitid are the
        // path values in that order, boxed as Long.
        request(2, R.string.remark_visit, true, new Long[]{doctorId, pid, visitid}, params);
    }

    public void updateLabel(String pid, String tag, String visitid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("label", tag);
        // tag is sent under label; pid and visitid are the path values, with pid first.
        request(2, R.string.update_label, true, new String[]{pid, visitid}, map);
    }

    public void checkUpdateApk(UpdateInfo applicationInfo) {
        // A null info sends nothing. Otherwise app name, language, the minimum API level as text
        // and the device become the four path values in that order.
        if (applicationInfo != null) {
            request(1, R.string.check_update_apk, true,
                    new String[]{applicationInfo.getAppName(),
                            applicationInfo.getLang(),
                            String.valueOf(applicationInfo.getMinApi()),
                            applicationInfo.getDevice()});
        }

    }

    public void generalCheck(String pid) {
        // pid + "" leaves a String unchanged except that null becomes the text "null". The
        // trailing 1, 3, false, false are the same values that generalCheckLite, fuzhuCheck, both
        // checkRelatedDisease methods, familyDisease and userProfile pass in these positions.
        request(1, R.string.general_check, true, new String[]{pid + ""}, null, 1, 3,
                false, false);
    }

    public void generalCheckLite(String pid) {
        // Builds exactly the same request as generalCheck.
        request(1, R.string.general_check, true, new String[]{pid + ""}, null, 1, 3,
                false, false);
    }

    public void fuzhuCheck(String pid) {
        request(1, R.string.fuzhu_check, true, new String[]{pid + ""}, null, 1, 3,
                false, false);
    }

    public void checkRelatedDisease1(String pid) {
        request(1, R.string.xiangguanjbs1, true, new String[]{pid + ""}, null, 1, 3,
                false, false);
    }

    public void checkRelatedDisease2(String pid) {
        request(1, R.string.xiangguanjbs2, true, new String[]{pid + ""}, null, 1, 3,
                false, false);
    }

    public void familyDisease(String pid) {
        request(1, R.string.family_disease, true, new String[]{pid + ""}, null, 1, 3,
                false, false);
    }

    public void uploadGeneralSurvey(YiBanQingKuangTable table) {
        HashMap<String, String> params = new HashMap<>();
        params.put("highsalt", table.getGaoyanyinshi());
        params.put("exercise", table.getJingchangyundong());
        // Only the high-salt and exercise answers go out, taken as strings from the table;
        // uploadGeneral sends these plus alcohol and smoke to the same resource. The uploads use 0
        // in the int slot where the read calls above pass 1.
        request(2, R.string.upload_general, true, new String[]{table.getPid() + ""}, params, 0, 3,
                false, false);
    }

    public void uploadBasicInfo(YiBanQingKuangTable table) {
        HashMap<String, String> params = new HashMap<>();
        params.put("surname", table.getXingshi());
        params.put("firstname", table.getMingzi());
        params.put("sex", table.getSex());
        params.put("height", table.getHeight());
        params.put("weight", table.getWeight());
        params.put("bust", table.getYaowei());
        params.put("weakhand", table.getFeiguanyongshou());
        params.put("bloodtype", table.getBloodtype());
        // birth is turned to text by concatenation with an empty string before it is sent.
        params.put("birthdate", table.getBirth() + "");
        params.put("nativeplace", table.getJiguan());
        params.put("nation", table.getMinzu());
        params.put("job", table.getJob());
        params.put("address", table.getAddress());
        params.put("location", table.getLocation());
        // Uses code 3 and the same updata_userinfo resource as updateUserInfo, but passes pid as a
        // String path value taken from the table and sends a wider set of fields.
        request(3, R.string.updata_userinfo, true, new String[]{table.getPid() + ""},
                params, 0, 3, false, false);
    }

    public void uploadFamilyDisease(JiaZuTable table) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gxy", table.getGxy() + "");
        params.put("gxb", table.getGxb() + "");
        params.put("tnb", table.getTnb() + "");
        params.put("ncz", table.getNcz() + "");
        params.put("qw", table.getQw() + "");
        // Each of the five values is turned to text by concatenation; pid from the table is the
        // only path value.
        request(2, R.string.upload_family_disease, true, new String[]{table.getPid() + ""},
                params, 0, 3, false, false);
    }

    /**
     * Each section is "name:yyyyMM" items joined by ";".
     */
    public void updatePastHistory(String disease, String operation, String injury, String transfusion) {
        HashMap<String, String> params = new HashMap<>();
        params.put("disease", disease);
        params.put("operation", operation);
        params.put("injury", injury);
        params.put("transfusion", transfusion);
        // This short overload passes no path values, so the request itself names no patient; each
        // section string is sent exactly as the caller built it.
        request(2, R.string.add_disease_history, true, params);
    }

    public void saveHealthProfile(String profileJson) {
        HashMap<String, String> params = new HashMap<>();
        params.put("profile", profileJson);
        // The JSON is sent as one form field named profile; nothing here parses or checks it.
        request(2, R.string.add_health_profile, true, params);
    }

    public void uploadDiseaseHistory(XiangGuanJiBingShiTable table) {
        HashMap<String, String> params = new HashMap<>();
        // Keys come in triples per condition: the flag, its _yongyao value under the yy suffix and
        // its _time value under the bc suffix, as with xy, xyyy and xybc from the getGaoxueya
        // getters.
        params.put("xy", table.getGaoxueya() + "");
        params.put("xyyy", table.getGaoxueya_yongyao() + "");
        params.put("xybc", table.getGaoxueya_time() + "");
        params.put("sys", table.getShousuoya() + "");
        params.put("dia", table.getShuzhangya() + "");
        params.put("xzyc", table.getXuezhiyichang() + "");
        params.put("xzyy", table.getXuezhiyichang_yongyao() + "");
        params.put("xzbc", table.getXuezhiyichang_time() + "");
        params.put("tnb", table.getTangniaobing() + "");
        params.put("tnbyy", table.getTangniaobing_yongyao() + "");
        params.put("tnbbc", table.getTangniaobing_time() + "");
        params.put("kfxt", table.getKongfuxuetang() + "");
        params.put("gxb", table.getGuanxinbing() + "");
        params.put("gxbyy", table.getGuanxinbing_yongyao() + "");
        params.put("gxbbc", table.getGuanxinbing_time() + "");
        params.put("ncz", table.getNaozuzhong() + "");
        params.put("nczyy", table.getNaozuzhong_yongyao() + "");
        params.put("nczbc", table.getNaozuzhong_time() + "");
        params.put("dmyh", table.getZhouweidongmaiyinghua() + "");
        params.put("dmyhyy", table.getZhouweidongmaiyinghua_yongyao() + "");
        params.put("dmyhbc", table.getZhouweidongmaiyinghua_time() + "");
        params.put("qtxzb", table.getOther() + "");
        params.put("qtxzbyy", table.getOther_yongyao() + "");
        params.put("qtxzbbc", table.getOther_time() + "");
        // cyy is put without concatenation, so it goes through exactly as the table returns it,
        // including null.
        params.put("cyy", table.getChangyongyaos());
        params.put("strokehistory", table.getStrokehistory() + "");
        params.put("fat", table.getFat() + "");
        params.put("smoke", table.getSmoke() + "");
        params.put("alcohol", table.getAlcohol() + "");
        params.put("alcohol_additional", table.getAlcohol_additional() + "");
        params.put("carotidstenosis", table.getCarotidstenosis() + "");
        params.put("cardiopathy", table.getCardiopathy() + "");
        params.put("cardiacfailure", table.getCardiacfailure() + "");
        params.put("arrhythmia", table.getArrhythmia() + "");
        params.put("acidemia", table.getAcidemia() + "");
        params.put("pad", table.getPad() + "");
        params.put("pocd", table.getPocd() + "");
        params.put("hcs", table.getHcs() + "");
        params.put("cephalagra", table.getCephalagra() + "");
        params.put("sdb", table.getSdb() + "");
        params.put("pepticulcer", table.getPepticulcer() + "");
        params.put("gb", table.getGb() + "");
        // The many fields still go with code 2 and pid as the only path value; uploadFuzhuTable,
        // by contrast, uses code 3 with two path values.
        request(2, R.string.upload_xiangguan1, true, new String[]{table.getPid() + ""},
                params, 0, 3, false, false);
    }

    public void uploadGeneral(GeneralTable table) {
        HashMap<String, String> params = new HashMap<>();
        params.put("highsalt", table.getHighsalt() + "");
        params.put("exercise", table.getExercise() + "");
        params.put("alcohol", table.getAlcohol() + "");
        params.put("smoke", table.getSmoke() + "");
        // Sends the four lifestyle answers as text to the same upload_general resource as
        // uploadGeneralSurvey.
        request(2, R.string.upload_general, true, new String[]{table.getPid() + ""},
                params, 0, 3, false, false);
    }

    public void uploadFuzhuTable(FuzhuTable table) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zdgc", table.getZdgc());
        params.put("zdgcu", table.getZdgcu() + "");
        params.put("dmddgc", table.getDmggdc());
        params.put("dmddgcu", table.getDmggdcu() + "");
        params.put("gmddgc", table.getGmddgc());
        params.put("gmddgcu", table.getGmddgcu() + "");
        params.put("gysz", table.getGysz());
        params.put("gyszu", table.getGyszu() + "");
        params.put("xjg", table.getXjg());
        params.put("ns", table.getNs());
        params.put("nsd", table.getNsd());
        params.put("xqj", table.getXqj());
        params.put("xqn", table.getXqn());
        params.put("xql", table.getXql());
        params.put("xqg", table.getXqg());
        // The first four entries each have a u-suffixed partner that is turned to text by
        // concatenation, while the remaining values are put as returned. pid and haid become the
        // two path values, pid first.
        request(3, R.string.update_xiangguan2, true,
                new String[]{table.getPid() + "", table.getHaid() + ""}, params, 0, 3,
                false, false);
    }

    public void uploadDynamicFirst(DynamicMeasureTable table) {
        // A null table sends nothing.
        if (table != null) {
            Map<String, String> params = new HashMap<>();
            params.put("cid", table.getCid() + "");
            params.put("dyntag", table.getMeaNumber());
            params.put("sts", table.getStartTime() + "");
            params.put("ets", table.getStopTime() + "");
            // data_source is 412 for an H1 device and 410 for a D1 device; for any other type the
            // key is left out of the request.
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                params.put("data_source", String.valueOf(412));
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                params.put("data_source", String.valueOf(410));
            }
            // locate_id is the fixed text "17", the same value uploadDynamicReport sends.
            params.put("locate_id", "17");
            // Milliseconds become whole minutes by integer division: a stop 5,400,000 ms after the
            // start gives 5,400,000 / 60 = 90,000, then / 1000 = 90. A span of 95 seconds
            // truncates to 1.
            int duration = (int) (((table.getStopTime() - table.getStartTime()) / 60) / 1000);
            params.put("duration", duration + "");
            params.put("dperiod", table.getDperiod());
            params.put("dinterval", table.getDinterval() + "");
            params.put("nperiod", table.getNperiod());
            params.put("ninterval", table.getNinterval() + "");
            // The path value is the measured user's pid, not the cid that is sent as a form field.
            request(2, R.string.uplaod_dyn_first, true, new String[]{table.getMeaUserPid()},
                    params);
        }
    }

    public void uploadDynamicSecond(String pid, long sts, boolean isSuc, String dyid, long startTime, long ets) {
        Map<String, String> params = new HashMap<>();
        // content is only added when dyid is neither null nor empty, so a missing id leaves the
        // key out entirely.
        if (!TextUtils.isEmpty(dyid)) {
            params.put("content", dyid);
        }
        params.put("status", (isSuc ? 1 : 0) + "");

        // Same device rule as uploadDynamicFirst: 412 for H1, 410 for D1, no data_source for any
        // other type.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            params.put("data_source", String.valueOf(412));
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            params.put("data_source", String.valueOf(410));
        }
        params.put("ets", ets + "");
        // Duration is counted from startTime, not from the sts path value; with ets 3,600,000 ms
        // after startTime it is 60 minutes.
        int duration = (int) (((ets - startTime) / 60) / 1000);
        params.put("duration", duration + "");
        request(2, R.string.uplaod_dyn_second, true, new String[]{pid, sts + ""},
                params);
    }

    public void getUserList(long pid) {
        // pid is sent as its decimal text as the only path value.
        request(1, R.string.userlist, true, new String[]{pid + ""});
    }

    public void getDocTeam(long pid) {
        // pid goes boxed in a Long array rather than as text.
        request(1, R.string.get_doc_team, true, new Long[]{pid});
    }

    public void getContinueReport(long pid, int type, int page) {
        // type and page are widened to long so all three values fit one Long array, in the order
        // pid, type, page.
        request(1, R.string.get_continue_report, true, new Long[]{pid, (long) type, (long) page});
    }

    public void getImageId(long pid, long imageId) {
        // pid then imageId, both boxed as Long.
        request(1, R.string.get_imageid, true, new Long[]{pid, imageId});
    }

    public void sendHrData(String pid, String ts, int page) {
        // The four trend methods differ only in the type string they pass: hr, hrv, nibp or
        // breath.
        sendHistoryTrends(pid, "hr", ts, page);
    }

    public void sendHrvData(String pid, String ts, int page) {
        sendHistoryTrends(pid, "hrv", ts, page);
    }

    public void sendNibpData(String pid, String ts, int page) {
        sendHistoryTrends(pid, "nibp", ts, page);
    }

    public void sendBreath(String pid, String ts, int page) {
        sendHistoryTrends(pid, "breath", ts, page);
    }

    private void sendHistoryTrends(String pid, String type, String ts, int page) {
        // Path order is pid, ts, type. page goes in the int slot where the check reads above pass
        // 1 and the form uploads pass 0.
        request(1, R.string.history_data_trends, true, new String[]{pid, ts + "", type},
                null, page, 3, false, false);
    }

    public void sendHistoryReport(String pid, String ts, int bag, int seq, int page) {
        // Path order is pid, bag, seq, ts, so ts comes last here, unlike the trend calls where it
        // is second.
        request(1, R.string.history_report, true, new String[]{pid, bag + "", seq + "", ts},
                null, page, 3, false, false);
    }

    public void historyReport(String pid, String ts, int bag, int seq, int page) {
        // Builds the same request as sendHistoryReport from the same five arguments.
        request(1, R.string.history_report, true, new String[]{pid, bag + "", seq + "", ts},
                null, page, 3, false, false);
    }

    public void sendReport(String pid, String ts, int bag, int seq, int page, boolean isBack) {
        // Delegates straight to sendHistoryReport with the same pid, ts, bag, seq and page.
        sendHistoryReport(pid, ts, bag, seq, page);
    }

    public void sendBreathReport(String pid, String ts, int seq, int page, boolean isBack, long sts) {
        // Breath reports always go with bag 0 in the second path position.
        sendHistoryReport(pid, ts, 0, seq, page);
    }

    public void sendReportWithTime(String pid, String ts, long sts, int bag, int seq, int page) {
        // Forwards pid, ts, bag, seq and page to historyReport.
        historyReport(pid, ts, bag, seq, page);
    }

    public void queryHistoryRange(String pid, String type, long sts, long ets, int bag, int page) {
    }

    public void noopVisit(String pid, String type, long sts, long ets, int bag, int page) {
        // Five path values in order pid, type, sts, ets, bag; the time bounds are sent as their
        // decimal text and page goes in the later int slot.
        request(1, R.string.history, true, new String[]{pid, type, sts + "", ets + "", bag + ""},
                null, page, 3, false, false);
    }

    public void sendHistoryAbnormal(String pid, long sts, long ets, String aid, int page) {
        // aid comes before pid in the path, the reverse of the trend and report calls where pid
        // leads.
        request(1, R.string.history_data_abnormal, true,
                new String[]{aid, pid, sts + "", ets + ""}, null, page, 3, false, false);
    }

    public void downloadThreeCalibrate(String pid, int type, int pageoffset) {
        // pageoffset is the third path value here, and the later int slot stays 0. The first
        // trailing boolean is true, as in uploadThreeCalibrate.
        request(1, R.string.download_three_calibrate, true,
                new String[]{pid, type + "", String.valueOf(pageoffset)}, null, 0, 3, true, false);
    }

    public void uploadThreeCalibrate(boolean isOk, ChangeCaliValueBean bean) {
        Map<String, String> params = new HashMap<>();
        // rver and data_source pair up by device: H1 gives 3 and 412, D1 gives 2 and 410, and any
        // other type falls back to the H1 pair.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            params.put("rver", String.valueOf(3));
            params.put("data_source", String.valueOf(412));
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            params.put("rver", String.valueOf(2));
            params.put("data_source", String.valueOf(410));
        } else {
            params.put("rver", String.valueOf(3));
            params.put("data_source", String.valueOf(412));
        }
        params.put("bptag", bean.getBptag());
        params.put("sequence", bean.getBptagNumber() + "");
        // isok is sent as "1" when the calibration succeeded and "0" otherwise.
        if (isOk) {
            params.put("isok", String.valueOf(1));
        } else {
            params.put("isok", String.valueOf(0));
        }
        // ctype is always 3 for this call.
        params.put("ctype", String.valueOf(3));
        params.put("sts", String.valueOf(bean.getSts()));
        params.put("ets", String.valueOf(bean.getEts()));
        params.put("age", String.valueOf(bean.getAge()));
        params.put("agent", String.valueOf(bean.getSex()));
        params.put("height", String.valueOf(bean.getHeight()));
        params.put("weight", String.valueOf(bean.getWeight()));
        params.put("drug", String.valueOf(bean.getGxyyclm()));
        params.put("posture", String.valueOf(bean.getPsition()));
        params.put("sys", String.valueOf(bean.getSys()));
        params.put("dia", String.valueOf(bean.getDia()));
        params.put("size", String.valueOf(bean.getCaliValidCount()));
        // comma-separated list of the valid calibration values
        float[] caliArray = bean.getCaliArray();
        // pm is only sent when the array exists, is non-empty and holds at least the valid count.
        // With {1.5, 2.0, 3.25} and a count of 2 it becomes "1.5,2.0"; with a count of 0 the loop
        // is skipped but the first value is still sent.
        if (caliArray != null && caliArray.length >= bean.getCaliValidCount() && caliArray.length >= 1) {
            StringBuffer buffer = new StringBuffer(String.valueOf(caliArray[0]));
            for (int i = 1; i < bean.getCaliValidCount(); i++) {
                buffer.append(",").append(String.valueOf(caliArray[i]));
            }
            params.put("pm", buffer.toString());
        }
        // Both n-numbered slots are sent as an empty login name with 0 for both pressures on every
        // call from this method.
        params.put("nloginname1", "");
        params.put("ncsys1", String.valueOf(0));
        params.put("ncdia1", String.valueOf(0));
        params.put("nloginname2", "");
        params.put("ncsys2", String.valueOf(0));
        params.put("ncdia2", String.valueOf(0));
        // bean.getUserId() is the only path value; the 0, 3, true, false tail matches
        // downloadThreeCalibrate.
        request(2, R.string.upload_three_calibrate, true, new String[]{bean.getUserId()}, params, 0, 3, true, false);
    }

    public void changeDoctor(int bind, String pid, String user, long pidd) {
        Map<String, String> params = new HashMap<>();
        params.put("action", bind + "");
        params.put("actaid", pid + "");
        // signaction and sign are fixed at "2" and "1". pid appears twice, as actaid and as the
        // second path value after user.
        params.put("signaction", "2");
        params.put("sign", "1");
        params.put("groupid", pidd + "");
        request(2, R.string.change_doc, true,
                new String[]{user, pid}, params);
    }

    public void changeFriend(int bind, String user, String admin) {
        Map<String, String> params = new HashMap<>();
        params.put("action", bind + "");
        // Only the action goes as a form field; user and admin are the path values in that order.
        request(2, R.string.change_friend, true,
                new String[]{user, admin}, params);

    }

    public void changeAuthority(String authKey, int authValue, String
            authType, int connectionId, long pid, long tpid) {
        Map<String, String> params = new HashMap<>();
        params.put("authtype", authType);
        params.put("authkey", authKey);
        params.put("authvalue", authValue + "");

        // Uses code 3 with pid and tpid as the path values; connectionId is passed as the last
        // argument.
        request(3, R.string.change_authority, true,
                new String[]{pid + "",
                        tpid + ""
                }, params, connectionId);
    }

    public void changeDocAuthority(String authtype, int authvalue, long
            authpid, int pageoffset, long pid, long tpid) {
        Map<String, String> params = new HashMap<>();
        // authkey is fixed at "letdoc" and only authvalue varies. The path is authpid then pid,
        // and pageoffset goes in the last argument.
        params.put("authkey", "letdoc");
        params.put("authvalue", authvalue + "");
        request(3, R.string.change_doc_authority, true,
                new String[]{authpid + "",
                        pid + ""}, params, pageoffset);
    }

    public void noopEvent(String studyType, long visitid, long duration, int bp, boolean endMeasure, int avgBp) {

    }

    public void userProfile(String uid) {
        // uid + "" leaves the String as it is, except that null becomes the text "null".
        request(1, R.string.userprofile, true, new String[]{uid + ""}, null, 1, 3,
                false, false);
    }

    public void getAuthority(long pid, long tpid, String targetid) {
        // Three path values in order pid, tpid, targetid.
        request(1, R.string.get_authority, true,
                new String[]{pid + "", tpid + "", targetid});
    }

    public void queryByTime(String pid, String ts) {

    }

    public void refreshUser(String pid) {

    }

    public void removeUser(String pid) {

    }

    public void queryUser(String pid) {

    }

    public void uploadSpo2Result(Spo2DataBean dataBean) {
        // A null bean sends nothing.
        if (dataBean != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("sts", dataBean.getStartTime() + "");
            params.put("ets", dataBean.getStopTime() + "");
            params.put("hr", dataBean.getHr() + "");
            params.put("category", "spo2");
            params.put("spo2", dataBean.getSpo2() + "");
            params.put("firmware", dataBean.getFirmware());
            params.put("locate_id", String.valueOf(dataBean.getLocateId()));
            // data_source comes from the bean itself here, not from DeviceInfo as in the dynamic
            // and calibration uploads.
            params.put("data_source", dataBean.getDeviceType());
            params.put("status", String.valueOf(dataBean.getStatus()));
            // 4 marks an oxygen saturation below 95
            if (dataBean.getSpo2() >= 95) {
                params.put("isnormal", String.valueOf(0));
            } else {
                params.put("isnormal", String.valueOf(4));
            }
            params.put("share", String.valueOf(0));
            request(2, R.string.upload_spo2_result, true,
                    new String[]{dataBean.getMeaPid() + ""}, params);
        }
    }

    public void uploadHrResult(HrDataBean dataBean) {
        // A null bean sends nothing; isnormal is always "0" for heart-rate results, with no
        // threshold check.
        if (dataBean != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("sts", dataBean.getStartTime() + "");
            params.put("ets", dataBean.getStopTime() + "");
            params.put("hr", dataBean.getHr() + "");
            params.put("maxhr", dataBean.getMaxHr() + "");
            params.put("minhr", dataBean.getMinHr() + "");
            params.put("category", "hr");
            params.put("firmware", dataBean.getFirmware());
            params.put("locate_id", String.valueOf(dataBean.getLocateId()));
            params.put("data_source", dataBean.getDeviceType());
            params.put("status", String.valueOf(dataBean.getStatus()));
            params.put("isnormal", String.valueOf(0));
            params.put("share", String.valueOf(0));
            request(2, R.string.upload_hr_result, true,
                    new String[]{dataBean.getMeaPid() + ""}, params);
        }
    }

    public void uploadHrvResult(HrvDataBean dataBean) {
        if (dataBean != null) {
            // Besides the heart-rate values, the four HRV scores jsyl, tired, kynl and ylzs are
            // sent as text, with category fixed to "hrv".
            HashMap<String, String> params = new HashMap<>();
            params.put("sts", dataBean.getStartTime() + "");
            params.put("ets", dataBean.getStopTime() + "");
            params.put("hr", dataBean.getHr() + "");
            params.put("maxhr", dataBean.getMaxHr() + "");
            params.put("minhr", dataBean.getMinHr() + "");
            params.put("category", "hrv");
            params.put("jsyl", dataBean.getJsyl() + "");
            params.put("tired", dataBean.getTired() + "");
            params.put("kynl", dataBean.getKynl() + "");
            params.put("ylzs", dataBean.getYlzs() + "");
            params.put("firmware", dataBean.getFirmware());
            params.put("locate_id", String.valueOf(dataBean.getLocateId()));
            params.put("share", "0");
            params.put("data_source", dataBean.getDeviceType());
            params.put("status", String.valueOf(dataBean.getStatus()));
            params.put("isnormal", String.valueOf(0));
            params.put("share", String.valueOf(0));
            request(2, R.string.upload_hrv_result, true,
                    new String[]{dataBean.getMeaPid() + ""}, params);
        }
    }

    public void uploadResult(ResultTable table) {
        // table must not be null: its getters are called with no guard, unlike the three bean
        // uploads above.
        HashMap<String, String> params = new HashMap<>();
        params.put("sts", table.getSts() + "");
        params.put("ets", table.getEts() + "");
        params.put("sys", table.getSys() + "");
        params.put("dia", table.getDia() + "");
        params.put("hr", table.getHr() + "");
        params.put("spo2", table.getSpo2() + "");
        params.put("bptag", table.getBptag());
        params.put("category", table.getCategory());
        params.put("csys", table.getCsys() + "");
        params.put("cdia", table.getCdia() + "");
        params.put("tea", table.getTea() + "");
        params.put("coffee", table.getCoffee() + "");
        params.put("smoke", table.getSmoke() + "");
        params.put("alcohol", table.getAlcohol() + "");
        params.put("sport", table.getSport() + "");
        params.put("medicine", table.getMedicine() + "");
        params.put("temperature", table.getTemperature() + "");
        params.put("humidity", table.getHumidity());
        params.put("fingertip", table.getFingertip());
        params.put("atmos", table.getAtoms());
        params.put("rest", table.getRest() + "");
        params.put("mposture", table.getMposture() + "");
        params.put("night_sleep", table.getNight() + "");
        params.put("noon_sleep", table.getNoon() + "");
        params.put("jsyl", table.getJsyl() + "");
        params.put("tired", table.getTired() + "");
        params.put("kynl", table.getKynl() + "");
        params.put("ylzs", table.getYlzs() + "");
        params.put("maxhr", table.getMaxHr() + "");
        params.put("minhr", table.getMinHr() + "");
        params.put("dxxl", table.getDxxl() + "");
        params.put("xlbq", table.getXlbq() + "");
        params.put("xdgs", table.getXdgs() + "");
        params.put("xdgh", table.getXdgh() + "");
        // The second-measurement fields pass through from the table as text, whereas
        // uploadThreeCalibrate always sends them blank and zero.
        params.put("npid1", table.getnPid1() + "");
        params.put("ncsys1", table.getNcsys1() + "");
        params.put("ncdia1", table.getNcdia1() + "");
        params.put("npid2", table.getNpid2() + "");
        params.put("ncsys2", table.getNcsys2() + "");
        params.put("ncdia2", table.getNcdia2() + "");
        params.put("ppt0", table.getPpt0() + "");
        params.put("syncsys", table.getSyncsys() + "");
        params.put("syncdia", table.getSyncdia() + "");
        params.put("firmware", table.getFirmware());
        params.put("locate_id", String.valueOf(table.getLocateId()));
        params.put("data_source", table.getDevice());
        params.put("status", String.valueOf(table.getStatus()));
        // 16: heart rate outside 60..100, 17: no valid blood pressure
        if (table.getSys() > 0 && table.getDia() > 0) {
            params.put("isnormal", String.valueOf(0));
            if (table.getHr() > 100 || table.getHr() < 60) {

                params.put("isnormal", String.valueOf(16));
            }
        } else {
            params.put("isnormal", String.valueOf(17));
        }
        request(2, R.string.upload_result, true,
                new String[]{table.getPid() + ""}, params);
    }

    public void uploadFile(String pid, String type, String filePath, int bptag, long sts, int pageoffset) {
        // Hashing and the request both run inside the task, so the request only starts once the
        // digest is done or has failed.
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                String fileMd5 = null;
                try {
                    // If hashing throws, the stack trace is printed and filehash is put as null;
                    // the upload is still attempted.
                    fileMd5 = HexCodec.toHex(Digests.digestFile(file, "MD5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, List<String>> fileMap = new HashMap<>();
                List<String> sendurllist = new ArrayList<>();
                sendurllist.add(filePath);
                fileMap.put("file", sendurllist);
                Map<String, String> params = new HashMap<>();
                // bptag goes under atype and type under category; pid is the only path value.
                params.put("atype", bptag + "");
                params.put("sts", sts + "");
                params.put("filehash", fileMd5);
                params.put("category", type);
                request(2, R.string.upload, true,
                        new String[]{pid + ""}, params, fileMap, null, pageoffset, 3, false, false);
            }
        });
    }

    public void uploadCali(String pid, String fileKey, String filePath, int atype, int seq, String bpTag, int connectionId) {
        // Same hash-then-send pattern as uploadFile, with the request also issued from inside the
        // task.
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                String fileMd5 = null;
                try {
                    fileMd5 = HexCodec.toHex(Digests.digestFile(file, "MD5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, List<String>> fileMap = new HashMap<>();
                List<String> sendurllist = new ArrayList<>();
                sendurllist.add(filePath);
                fileMap.put("file", sendurllist);
                Map<String, String> params = new HashMap<>();
                params.put("atype", atype + "");
                // bpTag + "" turns a null tag into the text "null" rather than leaving the key
                // empty.
                params.put("bptag", bpTag + "");
                params.put("sequence", seq + "");
                params.put("filehash", fileMd5);
                params.put("category", fileKey);
                request(2, R.string.upload_cali, true,
                        new String[]{pid + ""}, params, fileMap, null, connectionId, 3, false, false);
            }
        });
    }

    /**
     * Uploads a compressed measurement file under the account alone, with no patient id, hashed
     * on a TaskRunner thread the same way uploadFile does.
     */
    public void anonymousUpload(String account, String filePath) {
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                String fileMd5 = null;
                try {
                    fileMd5 = HexCodec.toHex(Digests.digestFile(new File(filePath), "MD5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, List<String>> fileMap = new HashMap<>();
                List<String> sendurllist = new ArrayList<>();
                sendurllist.add(filePath);
                fileMap.put("file", sendurllist);
                Map<String, String> params = new HashMap<>();
                params.put("account", account);
                params.put("filehash", fileMd5);
                // The empty path array means no patient id appears in the URL values; only account
                // and filehash identify the upload.
                request(2, R.string.anonymous_upload, true,
                        new String[]{}, params, fileMap, null, 0, 3, false, false);
            }
        });
    }

    public void getCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The phone goes both as the path value and as a form field, and 1 is passed as the final
        // argument.
        request(1, R.string.get_code, true, new String[]{phone}, params, 1);
    }

    /**
     * Logs in with the phone and its SMS code; an empty code asks the server to send the code.
     */
    public void dynamicLogin(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        request(2, R.string.dynamic_login, true, params);
    }

    public void requestCheckCode(String account) {
        // account is the only path value.
        request(1, R.string.account_get_check_code, true, new String[]{account});
    }

    public void getProvince(String version) {
        Map<String, String> params = new HashMap<>();
        params.put("query", version);
        request(2, R.string.get_province, true);
    }

    public void getCity(int index, String version) {
        Map<String, String> params = new HashMap<>();
        params.put("stateid", index + "");
        params.put("query", version);
        // index is sent as stateid and version as query, with no path values.
        request(2, R.string.get_city, true, null, params);
    }

    public void prepareParams(int type, int index) {
        new HashMap<>();
    }

    public void passwordReset(String phone, String password, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        // Phone, new password and code go together as form fields in one request.
        request(2, R.string.password_reset, true, params);
    }

    public void resetPasswordCode(String phone) {
        // Only the phone is sent, as a path value.
        request(1, R.string.password_reset_code, true, new String[]{phone});
    }

    public void updatePassword(long uid, String oldpwd, String newpwd) {
        Map<String, String> params = new HashMap<>();
        params.put("oldpwd", oldpwd);
        params.put("newpwd", newpwd);
        // Uses code 3 with uid boxed as Long as the only path value; old and new passwords go as
        // form fields.
        request(3, R.string.update_password, true, new Long[]{uid}, params);
    }

    public void updateUserInfo(UserInfo userInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("firstname", userInfo.getFirstname());
        params.put("surname", userInfo.getSurname());
        params.put("sex", userInfo.getSex());
        params.put("birthdate", userInfo.getBirthdate() + "");
        params.put("height", userInfo.getHeight());
        params.put("bloodtype", userInfo.getBloodtype());
        params.put("weight", userInfo.getWeight());
        params.put("email", userInfo.getEmail());
        // The phone number is sent under the key contactinfo.
        params.put("contactinfo", userInfo.getPhone());
        params.put("address", userInfo.getAddress());
        params.put("location", userInfo.getLocation());
        // Uses code 3 and the same resource as uploadBasicInfo, with pid boxed as Long instead of
        // as text.
        request(3, R.string.updata_userinfo, true, new Long[]{userInfo.getPid()},
                params);
    }

    public void uploadCrash(CrashBean bean) {
        // Phone type, app version and Android version come from UserUtils at the moment of
        // sending, not from the crash bean, so they describe the running app.
        Map<String, String> params = new HashMap<>(10);
        params.put("trace", bean.getTrace());
        params.put("ts", bean.getTs() + "");
        params.put("phoneType", UserUtils.getPhoneType());
        params.put("version", UserUtils.getAppVersion());
        params.put("androidVer", UserUtils.getAndroidVersion());
        request(2, R.string.upload_crash, true, null, params);
    }

    public void doctorList(String pid) {
        Map<String, String> params = new HashMap<>();
        // pid is sent under the form key condition, with no path values.
        params.put("condition", pid);
        request(2, R.string.doctor_list, true, params);
    }

    //   doctor add list
    public void doctorAddList(String pid) {
        // The second path value is always "1".
        request(1, R.string.doctor_add_list, true, new String[]{pid, "1"});
    }


    public void sendText(String pid, long groupId, String content, int cType, int ver) {
        Map<String, String> params = new HashMap<>();
        // content goes under msg, cType under chat_type and ver under type; pid and groupId are
        // the path values.
        params.put("msg", content);
        params.put("chat_type", cType + "");
        params.put("type", ver + "");
        request(2, R.string.send_text, true, new String[]{pid, groupId + ""}, params);
    }

    public void sendTextDoc(String pid, long groupId, String content, int cType, int ver, long docid) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", content);
        params.put("chat_type", cType + "");
        params.put("type", ver + "");
        // The third path value is the doctor id.
        request(2, R.string.send_text_doc, true, new String[]{pid, groupId + "", docid + ""}, params);
    }

    public void sendFile(final String pid, final long groupId, final int cType, final int ver, final long dur, final String fpath, final long _docid) {
        // The file is hashed inside the task before sending; a failed digest leaves filehash null
        // and the message is still sent.
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> fileMap = new HashMap<>();
                File file = new File(fpath);
                String fileMd5 = null;
                try {
                    fileMd5 = HexCodec.toHex(Digests.digestFile(file, "MD5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<String> sendurllist = new ArrayList<>();
                sendurllist.add(fpath);
                fileMap.put("file", sendurllist);
                Map<String, String> params = new HashMap<>();
                params.put("chat_type", cType + "");
                params.put("type", ver + "");
                params.put("duration", dur + "");
                params.put("filehash", fileMd5);
                // A _docid of 0 chooses send_file with two path values; any other id chooses
                // send_file_doc and adds the doctor id as the third path value.
                if (_docid == 0) {
                    request(2, R.string.send_file, false, new String[]{pid, groupId + ""}, params,
                            fileMap, null, 0, 3, false, false);
                } else {
                    request(2, R.string.send_file_doc, false, new String[]{pid, groupId + "", _docid + ""}, params,
                            fileMap, null, 0, 3, false, false);
                }


            }
        });
    }

    public void startVisit(long doctorId, long drarea) {
        // doctorId and drarea are boxed as Long and sent as the two path values.
        request(2, R.string.start_visit, true, new Long[]{doctorId,
                drarea});
    }


    public void login(String name, String pwd, String device) {

    }

    public void uploadRecord(String pid, String type, String ts, String content) {

    }

    public void uploadRecord(String pid, String type, String ts, String content, int page) {

    }

    public void uploadPhoto(String file, String path) {
        // A null or empty path sends nothing. Otherwise path is the attached file and file becomes
        // the single path value.
        if (!TextUtils.isEmpty(path)) {


            Map<String, List<String>> fileMap = new HashMap<>();
            List<String> sendurllist = new ArrayList<>();
            sendurllist.add(path);
            fileMap.put("file", sendurllist);
            request(2, R.string.upload_photo, true, new String[]{file}, null, fileMap, null, 0, 3, false, false);

        }

    }

    public void uploadMedicine() {
        // Same resource as uploadMedicineByName, but with code 1 and no fields.
        request(1, R.string.upload_medicine, true);
    }

    public void uploadMedicineByName(String name, String hword) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("hword", hword);
        // Same resource as uploadMedicine, but with code 2 and the name and hword fields.
        request(2, R.string.upload_medicine, true, params);
    }

    public void downloadDynamicData(long pid, int type, int pageoffset) {
        // Three path values in order pid, type, pageoffset.
        request(1, R.string.download_dynamic_data, true, new String[]{pid + "", type + "", pageoffset + ""});
    }

    public void downloadDynamicDetail(long dynId, long dyntag) {
        // dynId then dyntag, both sent as text.
        request(1, R.string.download_dynamic_detail, true, new String[]{dynId + "", dyntag + ""});
    }

    public void uploadDynamicReport(final UploadFileTable table) {
        // As in the other file uploads, the hash is computed inside the task before the request is
        // built.
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> fileMap = new HashMap<>();
                File file = new File(table.getFilePath());
                String fileMd5 = null;
                try {
                    fileMd5 = HexCodec.toHex(Digests.digestFile(file, "MD5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<String> sendurllist = new ArrayList<>();
                sendurllist.add(table.getFilePath());
                fileMap.put("file", sendurllist);
                Map<String, String> params = new HashMap<>();
                // The hash goes under md5 here, not under filehash as in uploadFile and sendFile.
                params.put("md5", fileMd5);
                params.put("dyntag", table.getMeaNum());
                params.put("sts", table.getStartTime() + "");
                params.put("ets", table.getStopTime() + "");
                // Duration is in whole hours by integer division: 5,400,000 ms / 3,600,000 gives
                // 1, so 90 minutes is sent as 1.
                params.put("duration", (table.getStopTime() - table.getStartTime()) / (3600 * 1000) + "");
                params.put("dperiod", table.getDperiod());
                params.put("dinterval", table.getDinterval() + "");
                params.put("nperiod", table.getNperiod());
                params.put("ninterval", table.getNinterval() + "");
                params.put("born", table.getCpdfts());
                params.put("content", table.getDynamicJson());
                params.put("cid", table.getCid() + "");
                params.put("data_source", String.valueOf(table.getDataSource()));
                // locate_id is the fixed text "17", matching uploadDynamicFirst, while data_source
                // comes from the table.
                params.put("locate_id", "17");
                params.put("getuptime", table.getGetuptime() + "");
                request(2, R.string.upload_dynamic_report, false,
                        new String[]{table.getUserId() + ""}, params, fileMap, null, 0, 3, false, false);
            }
        });
    }

    public void uploadDynamicPdf(final String pid, final String ts, final String filePath) {
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> fileMap = new HashMap<>();
                File file = new File(filePath);
                String fileMd5 = null;
                try {
                    fileMd5 = HexCodec.toHex(Digests.digestFile(file, "MD5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<String> sendurllist = new ArrayList<>();
                sendurllist.add(filePath);
                fileMap.put("file", sendurllist);
                Map<String, String> params = new HashMap<>();
                // filetype is always "1"; the hash again goes under md5.
                params.put("filetype", "1");
                params.put("md5", fileMd5);
                // ts comes before pid in the path. This overload takes no null between the file
                // map and the 0, unlike the other multipart calls, and its first trailing boolean
                // is true.
                request(2, R.string.upload_dynamic_pdf, false,
                        new String[]{ts, pid}, params, fileMap, 0, 3, true, false);
            }
        });
    }

    public void updateVisit(String user, String visitid) {

    }

    public void reset() {

    }

    public void uploadVisitFile(String filepath, boolean isTimeout, String visitid) {

    }

    public void release() {

    }

    public void getContinueItemReport(long pid) {
        // pid is boxed as Long and sent as the only path value.
        request(1, R.string.get_continue_item_report, true, new Long[]{pid});
    }
}
