/*
 * Holds one pushed blood pressure result, with systolic and diastolic values and a ts timestamp,
 * plus the shared message and measurement header fields. createBeanFromXML returns null for null
 * input. Otherwise it walks the pull parser's events once and creates the object at the vitacat
 * start tag. It fills fields from the text of recognised child elements, or from the first
 * attribute of data. The getters and setters do no checking, so anything not present in the XML
 * keeps its Java default.
 */
package com.draralor.vitaphone.bean;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description 血压测量结果
 */
public class MeasurePushNibpTable {

    private long sts;                            // 测量开始时间
    private long ets;                            // 测量结束时间
    /**
     * Parsed from the ts element with Long.parseLong, separately from sts and ets.
     */
    private long ts;                            // RFC值
    private int meaPid;                            // 病人ID
    private int meaId;                            // 测试ID
    private String meaCategory;                    // 测量种类
    private String meaUserName;                    // 设备上的姓名
    private int meaDevice;                        // 设备ID
    /**
     * The parser below has no isOverHardLimit branch, so this flag only changes through
     * setOverHardLimit.
     */
    private boolean isOverHardLimit;                // 为true时，代表测量结果超出绝对值


    /**
     * sys and dia come from the sys and dia elements with Integer.parseInt. No check relates the
     * two; for <sys>120</sys><dia>80</dia>, sys is 120 and dia is 80.
     */
    private int sys;                               //收缩压
    private int dia;                               //舒张压
    private int msgType;
    private String msgFrom;
    /**
     * Filled from the fromOfname element; the match is case-sensitive.
     */
    private String msgFromOfName;
    /**
     * 消息类型
     * @param msgType
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
    /**
     * 消息类型
     */
    public int getMsgType(){
        return msgType;
    }
    /**
     * 消息来源
     */
    public String getMsgFrom() {
        return msgFrom;
    }
    /**
     * 消息来源
     */
    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }



    /**
     * 舒张压
     * @return
     */
    public int getDia() {
        return dia;
    }
    /**
     * 舒张压
     * @param dia
     */
    public void setDia(int dia) {
        this.dia = dia;
    }
    /**
     * 收缩压
     * @return
     */
    public int getSys() {
        return sys;
    }
    /**
     * 收缩压
     * @param sys
     */
    public void setSys(int sys) {
        this.sys = sys;
    }
    /**
     * 测量RFC时间
     * @return
     */
    public long getTs() {
        return ts;
    }
    /**
     * 测量RFC时间
     * @param ts
     */
    public void setTs(long ts) {
        this.ts = ts;
    }
    /**
     * 测量种类
     */
    public String getMeaCategory() {
        return meaCategory;
    }
    /**
     * 测量种类
     *
     * @param meaCategory
     */
    public void setMeaCategory(String meaCategory) {
        this.meaCategory = meaCategory;
    }
    /**
     * 设备上的姓名
     *
     * @return
     */
    public String getMeaUserName() {
        return meaUserName;
    }
    /**
     * 设备上的姓名
     *
     * @param meaUserName
     */
    public void setMeaUserName(String meaUserName) {
        this.meaUserName = meaUserName;
    }

    /**
     * 设备ID
     *
     * @return
     */
    public int getMeaDevice() {
        return meaDevice;
    }
    /**
     * 设备ID
     *
     * @param meaDevice
     */
    public void setMeaDevice(int meaDevice) {
        this.meaDevice = meaDevice;
    }
    /**
     * 测量开始时间
     *
     * @return
     */
    public long getSts() {
        return sts;
    }
    /**
     * 测量开始时间
     *
     * @param sts
     */
    public void setSts(long sts) {
        this.sts = sts;
    }
    /**
     * 测量结束时间
     *
     * @return
     */
    public long getEts() {
        return ets;
    }
    /**
     * 测量结束时间
     *
     * @param ets
     */
    public void setEts(long ets) {
        this.ets = ets;
    }
    /**
     * 病人ID
     *
     * @return
     */
    public int getMeaPid() {
        return meaPid;
    }
    /**
     * 病人ID
     *
     * @param meaPid
     */
    public void setMeaPid(int meaPid) {
        this.meaPid = meaPid;
    }
    /**
     * 测试ID
     *
     * @return
     */
    public int getMeaId() {
        return meaId;
    }
    /**
     * 测试ID
     *
     * @param meaId
     */
    public void setMeaId(int meaId) {
        this.meaId = meaId;
    }
    /**
     * 为true时，代表测量结果超出绝对值
     *
     * @return
     */
    public boolean isOverHardLimit() {
        return isOverHardLimit;
    }
    /**
     * 为true时，代表测量结果超出绝对值
     *
     * @param isOverHardLimit
     */
    public void setOverHardLimit(boolean isOverHardLimit) {
        this.isOverHardLimit = isOverHardLimit;
    }

    public String getMsgFromOfName() {
        return msgFromOfName;
    }

    public void setMsgFromOfName(String msgFromOfName) {
        this.msgFromOfName = msgFromOfName;
    }

    @Override
    public String toString() {
        // Joins the field values into one string; null string fields print as "null".
        return "MeasurePushNibpTable [sts=" + sts + ", ets=" + ets + ", meaPid=" + meaPid + ", meaId=" + meaId + ", meaCategory=" + meaCategory + ", meaUserName=" + meaUserName + ", meaDevice=" + meaDevice + ", isOverHardLimit=" + isOverHardLimit + ", sys=" + sys + ", dia=" + dia + ", msgType=" + msgType + ", msgFrom=" + msgFrom + "]";
    }

    public static MeasurePushNibpTable createBeanFromXML(String xmlString) {
        // Left null for a null argument, or when no vitacat start tag appears before the end or
        // before an exception.
        MeasurePushNibpTable measurePushBpTable = null;
        if (xmlString != null) {
            // The string's bytes use the platform default charset and are read back as UTF-8; on
            // Android both are UTF-8.
            ByteArrayInputStream msteam = new ByteArrayInputStream(xmlString.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(msteam, "UTF-8");
                int state = parser.getEventType();
                // The bottom next() moves one event per pass. Text-reading branches first step
                // onto the element's content, so the bottom call then lands on its end tag.
                while (state != XmlPullParser.END_DOCUMENT) {
                    switch (state) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if("vitacat".equals(tag)){
                                // A new object is made at each vitacat start tag; a later vitacat
                                // discards the fields gathered under the earlier one.
                                measurePushBpTable = new MeasurePushNibpTable();
                            }else if(tag.equals("type")){
                                state = parser.next();
                                // For <type>4</type>, msgType becomes 4. A non-integer value
                                // throws NumberFormatException and ends the parse with the fields
                                // read so far.
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setMsgType(Integer.parseInt(temp));
                                }
                            }else if(tag.equals("from")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setMsgFrom(temp);
                                }
                            }else if(tag.equals("fromOfname")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setMsgFromOfName(temp);
                                }
                            }else if(tag.equals("data")){
                                // Uses the first attribute of data whatever its name. A data
                                // element with no attributes makes the parser throw
                                // IndexOutOfBoundsException, which stops the parse.
                                String temp = parser.getAttributeValue(0);
                                if(temp != null){
                                    measurePushBpTable.setMeaCategory(temp);
                                }
                            }
                            // This second chain begins with its own if. No tag name appears in
                            // both chains, so each tag triggers at most one branch.
                            if (tag.equals("sts")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setSts(Long.parseLong(temp));
                                }
                            } else if (tag.equals("ets")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setEts(Long.parseLong(temp));
                                }
                            }else if (tag.equals("ts")) {
                                state = parser.next();
                                String temp = parser.getText();
                                // For <ts>1500</ts>, ts becomes 1500 as given; no conversion is
                                // applied.
                                if(temp != null){
                                    measurePushBpTable.setTs(Long.parseLong(temp));
                                }
                            }else if (tag.equals("id")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setMeaId(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("pid")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setMeaPid(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("sys")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    // A repeated sys element overwrites the earlier value, so the
                                    // last one parsed wins.
                                    measurePushBpTable.setSys(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("dia")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setDia(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("device")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushBpTable.setMeaDevice(Integer.parseInt(temp));
                                }
                            }
                            else if (tag.equals("username")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    // The username text is stored as read, with no trimming or
                                    // length check.
                                    measurePushBpTable.setMeaUserName(temp);
                                }
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    // Moves past the event the switch left the parser on; the loop stops at
                    // END_DOCUMENT.
                    state = parser.next();
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, and the partly filled object, or null,
                // is still returned below.
                e.printStackTrace();
            }
        }
        return measurePushBpTable;
    }
}
