/*
 * Holds the text values, measurement rows and picture paths for one report as public fields that
 * HtmlParse reads by reflection and writes into template elements whose ids equal the field names.
 * Renaming a field therefore breaks its link to the template. NibpData describes one row of the
 * measurement table, and init fills the fields with sample data.
 */
package com.pelveno;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfDataBean {

    /**
     * Every String field starts as an empty string rather than null, so HtmlParse writes it even
     * when never set and the matching element ends up empty.
     */
    public String hospital = "";
    public String hospital_phone = "";
    public String hospital_fax = "";
    public String dateTime = "";
    public String deviceNo = "";
    public String name = "";
    public String sex = "";
    public String age = "";
    public String registerNo = "";
    public String hospitalId = "";
    public String socialNo = "";
    public String department = "";
    public String doctor = "";
    public String patientPhone = "";
    public String validDataCount = "";
    public String validRate = "";
    public String aveNibp = "";
    public String startTime = "";
    public String stopTime = "";
    public String maxSysSts = "";
    public String maxSysStsTime = "";
    public String minSysSts = "";
    public String minSysStsTime = "";
    public String maxSysEts = "";
    public String maxSysEtsTime = "";
    public String minSysEts = "";
    public String minSysEtsTime = "";
    public String dayRangeTime = "";
    public String dayAveNibp = "";
    public String daySysLoad = "";
    public String dayDiaLoad = "";
    public String nightRangeTime = "";
    public String nightAveNibp = "";
    public String nightSysLoad = "";
    public String nightDiaLoad = "";
    public String sysNightDecRate = "";
    public String diaNightDecRate = "";
    public String hour24Sys = "";
    public String hour24SysSD = "";
    public String hour24Dia = "";
    public String hour24DiaSD = "";
    public String daySys = "";
    public String dayDia = "";
    public String daySysSD = "";
    public String dayDiaSD = "";
    public String nightSys = "";
    public String nightDia = "";
    public String nightSysSD = "";
    public String nightDiaSD = "";
    public String morningNibp = "";
    public String hour24AveHr = "";
    public String hour24MaxHr = "";
    public String hour24minHr = "";
    public String dayAveHr = "";
    public String dayMaxHr = "";
    public String dayMinHr = "";
    public String nightAveHr = "";
    public String nightMaxHr = "";
    public String nightMinHr = "";
    /**
     * Each entry becomes one filled copy of the template row with id nibpDatas; an empty list
     * leaves only that template row.
     */
    public List<NibpData> nibpDatas = new ArrayList<>();

    /**
     * The seven fields fill a row's td cells by position: number, date, time, sys, dia, hr and ave
     * go to cells 0 to 6.
     */
    public static class NibpData {
        public String number = "";
        public String date = "";
        public String time = "";
        public String sys = "";
        public String dia = "";
        public String hr = "";
        public String ave = "";
    }

    /**
     * These five names go to the src attribute of their element instead of its text; other String
     * fields are written as text.
     */
    public String pic1FilePath = "";
    public String pic1_1FilePath = "";
    public String pic2FilePath = "";
    public String pic3FilePath = "";
    public String pic4FilePath = "";

    /**
     * Sets sample values for the report fields, adds ten measurement rows and points the picture
     * paths at one image file on external storage.
     */
    private void init(){
        hospital = "示例医院";
        dateTime = "2016-04-06 8:30";
        deviceNo = "123456";
        name = "测试用户";
        sex = "男";
        age = "55";
        registerNo = "10001";
        hospitalId = "65897";
        socialNo = "123456789";
        department = "外科";
        doctor = "示例医生";
        patientPhone = "10000000000";
        validDataCount = "20";
        validRate = "100%";
        aveNibp = "120/80";
        startTime = "6:30";
        stopTime = "18:30";
        maxSysSts = "136";
        maxSysStsTime = "12:30";
        minSysSts = "66";
        minSysStsTime = "09:30";
        maxSysEts = "146";
        maxSysEtsTime = "11:22";
        minSysEts = "110";
        minSysEtsTime = "10:42";
        dayRangeTime = "6:30-18:30";
        dayAveNibp = "120/80";
        daySysLoad = "60%";
        dayDiaLoad = "40%";
        nightRangeTime = "18:30-6:30";
        nightAveNibp = "110/80";
        nightSysLoad = "30%";
        nightDiaLoad = "70%";
        sysNightDecRate = "12%";
        diaNightDecRate = "11%";
        hour24Sys = "10%";
        hour24Dia = "12%";
        hour24SysSD = "120";
        hour24DiaSD = "80";
        daySys = "15%";
        daySysSD = "90";
        dayDia = "13%";
        dayDiaSD = "70";
        nightSys = "16%";
        nightSysSD = "130";
        nightDia = "14%";
        nightDiaSD = "60";
        morningNibp = "110/68";
        hour24AveHr = "66";
        hour24MaxHr = "77";
        hour24minHr = "55";
        dayAveHr = "44";
        dayMaxHr = "55";
        dayMinHr = "33";
        nightAveHr = "22";
        nightMaxHr = "44";
        nightMinHr = "33";
        // The number column counts from "1" to "10"; every other column repeats the same values.
        for (int i = 0; i < 10; i++) {
            NibpData data = new NibpData();
            data.number = "" + (i + 1);
            data.date = "2016-04-19";
            data.time = "6:30";
            data.sys = "132(14.8)";
            data.dia = "80(8.9)";
            data.hr = "78";
            data.ave = "88(11.7)";
            nibpDatas.add(data);
        }
        // Builds the external storage root followed by a pdf folder and separator; pic1_1FilePath
        // is not set here and stays "", so its element gets an empty src.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "pdf" + File.separator;
        pic1FilePath = path + "hero.png";
        pic2FilePath = path + "hero.png";
        pic3FilePath = path + "hero.png";
        pic4FilePath = path + "hero.png";
    }
}
