/*
 * Holds one pushed ECG measurement result as plain fields and builds it from an XML message in a
 * single pass. createBeanFromXML steps through the pull parser's events and creates the object
 * when it meets the vitacat start tag. For each recognised child element, it reads the following
 * text (or, for data, the first attribute) into the matching setter. The getters and setters do no
 * checking, so any field not found in the message keeps its Java default of 0, false or null.
 * Because values go into the object made at vitacat, a recognised element before vitacat raises an
 * exception, which is caught and gives a null result.
 */
package com.draralor.vitaphone.bean;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description 心电 测量结果
 */
public class MeasurePushEcgTable {

    /**
     * sts and ets are read with Long.parseLong from the sts and ets elements; no unit or ordering
     * check is made between them.
     */
    private long sts;                            // 测量开始时间
    private long ets;                            // 测量结束时间
    private int meaPid;                            // 病人ID
    private int meaId;                            // 测试ID
    private String meaCategory;                    // 测量种类
    private String meaUserName;                    // 设备上的姓名
    private int meaDevice;                        // 设备ID
    /**
     * Set only from the isOverHardLimit element, where just the exact text "true" gives true.
     */
    private boolean isOverHardLimit;                // 为true时，代表测量结果超出绝对值

    /**
     * msgType is parsed from the type element with Integer.parseInt, and msgFrom is copied as text
     * from the from element.
     */
    private int msgType;        //消息类型
    private String msgFrom; //消息来源

    /**
     * Filled from the isnormal element (all lower case); stays false when that element is missing
     * or empty.
     */
    private boolean isNormal;
    /**
     * dxxl through maxhr are each set from the element of the same lower-case name with
     * Integer.parseInt; the parser makes no range check, including none between minhr, hr and
     * maxhr.
     */
    private int dxxl;
    private int xlbq;
    private int xdgs;
    private int xdgh;
    private int hr;
    private int minhr;
    private int maxhr;

    /**
     * 消息类型
     */
    public int getMsgType() {
        return msgType;
    }
    /**
     * 消息类型
     * @param msgType
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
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
     * 是否为true代表测量数值是正常的
     * @return
     */
    public boolean isNormal() {
        return isNormal;
    }

    /**
     * 是否为true代表测量数值是正常的
     * @param isNormal
     */
    public void setNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    public int getDxxl() {
        return dxxl;
    }

    public void setDxxl(int dxxl) {
        this.dxxl = dxxl;
    }

    /**
     * 诊断标签
     */
    public int getXlbq() {
        return xlbq;
    }

    /**
     * 诊断标签
     * @param xlbq
     */
    public void setXlbq(int xlbq) {
        this.xlbq = xlbq;
    }

    /**
     * 心脏功率
     * @return
     */
    public int getXdgs() {
        return xdgs;
    }

    /**
     * 心脏功率
     * @param xdgs
     */
    public void setXdgs(int xdgs) {
        this.xdgs = xdgs;
    }

    /**
     * 心脏功率 （心脏功能）
     */
    public int getXdgh() {
        return xdgh;
    }

    public void setXdgh(int xdgh) {
        this.xdgh = xdgh;
    }
    /**
     * 心率 （测量结果）
     * @return
     */
    public int getHr() {
        return hr;
    }

    /**
     * 心率 （测量结果）
     * @param hr
     */
    public void setHr(int hr) {
        this.hr = hr;
    }

    /**
     * 最小心率
     */
    public int getMinhr() {
        return minhr;
    }

    /**
     * 最小心率
     * @param minhr
     */
    public void setMinhr(int minhr) {
        this.minhr = minhr;
    }

    /**
     * 最大心率
     * @return
     */
    public int getMaxhr() {
        return maxhr;
    }
    /**
     * 最大心率
     * @param maxhr
     */
    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }
    /**
     * 测量种类
     */
    public String getMeaCategory() {
        return meaCategory;
    }
    /**
     * 测量种类
     * @param meaCategory
     */
    public void setMeaCategory(String meaCategory) {
        this.meaCategory = meaCategory;
    }

    /**
     * 设备上的姓名
     * @return
     */
    public String getMeaUserName() {
        return meaUserName;
    }
    /**
     * 设备上的姓名
     * @param meaUserName
     */
    public void setMeaUserName(String meaUserName) {
        this.meaUserName = meaUserName;
    }

    /**
     * 设备ID
     * @return
     */
    public int getMeaDevice() {
        return meaDevice;
    }
    /**
     * 设备ID
     * @param meaDevice
     */
    public void setMeaDevice(int meaDevice) {
        this.meaDevice = meaDevice;
    }

    /**
     * 测量开始时间
     * @return
     */
    public long getSts() {
        return sts;
    }
    /**
     * 测量开始时间
     * @param sts
     */
    public void setSts(long sts) {
        this.sts = sts;
    }

    /**
     * 测量结束时间
     * @return
     */
    public long getEts() {
        return ets;
    }
    /**
     * 测量结束时间
     * @param ets
     */
    public void setEts(long ets) {
        this.ets = ets;
    }

    /**
     * 病人ID
     * @return
     */
    public int getMeaPid() {
        return meaPid;
    }
    /**
     * 病人ID
     * @param meaPid
     */
    public void setMeaPid(int meaPid) {
        this.meaPid = meaPid;
    }

    /**
     * 测试ID
     * @return
     */
    public int getMeaId() {
        return meaId;
    }
    /**
     * 测试ID
     * @param meaId
     */
    public void setMeaId(int meaId) {
        this.meaId = meaId;
    }

    /**
     * 为true时，代表测量结果超出绝对值
     * @return
     */
    public boolean isOverHardLimit() {
        return isOverHardLimit;
    }
    /**
     * 为true时，代表测量结果超出绝对值
     * @param isOverHardLimit
     */
    public void setOverHardLimit(boolean isOverHardLimit) {
        this.isOverHardLimit = isOverHardLimit;
    }

    /**
     * Concatenates all eighteen fields in declaration order; null string fields print as "null",
     * so this never throws on an unparsed object.
     */
    @Override
    public String toString() {
        return "MeasurePushEcgTable [sts=" + sts + ", ets=" + ets + ", meaPid=" + meaPid + ", meaId=" + meaId + ", meaCategory=" + meaCategory + ", meaUserName=" + meaUserName + ", meaDevice=" + meaDevice + ", isOverHardLimit=" + isOverHardLimit + ", msgType=" + msgType + ", msgFrom=" + msgFrom + ", isNormal=" + isNormal + ", dxxl=" + dxxl
                + ", xlbq=" + xlbq + ", xdgs=" + xdgs + ", xdgh=" + xdgh + ", hr=" + hr + ", minhr=" + minhr + ", maxhr=" + maxhr + "]";
    }

    /**
     * 解析xml获取数据
     * @param xmlString  xml的主体
     * @return
     */
    public static MeasurePushEcgTable createBeanFromXML(String xmlString) {
        // Stays null unless a vitacat start tag is seen, which is also what a null argument
        // returns, since parsing is skipped.
        MeasurePushEcgTable measurePushEcgTable = null;
        if (xmlString != null) {
            // The string is encoded with the platform default charset and then read as UTF-8; on
            // Android the default charset is UTF-8, so the two match.
            ByteArrayInputStream msteam = new ByteArrayInputStream(xmlString.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(msteam, "UTF-8");
                // The loop moves one event per pass with the next() at the bottom; a branch that
                // reads element text also calls next() itself, to step from the start tag onto its
                // content.
                int state = parser.getEventType();
                while (state != XmlPullParser.END_DOCUMENT) {
                    switch (state) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            // A vitacat start tag creates a fresh object; if a message holds more
                            // than one, each replaces the previous, and only fields read after the
                            // last one are returned.
                            if("vitacat".equals(tag)){
                                measurePushEcgTable = new MeasurePushEcgTable();
                            }else if(tag.equals("type")) {
                                // For <type>3</type>, next() lands on the text event, getText
                                // returns "3" and msgType becomes 3. Text that is not a number
                                // throws NumberFormatException, which ends the whole parse.
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMsgType(Integer.parseInt(temp));
                                }
                            }else if(tag.equals("from")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMsgFrom(temp);
                                }
                            }
                            else if(tag.equals("data")){
                                // Takes the first attribute of data whatever its name, so <data
                                // k="A"> sets the category to "A". If data has no attributes, the
                                // parser throws IndexOutOfBoundsException and parsing stops.
                                String temp = parser.getAttributeValue(0);
                                if(temp != null){
                                    measurePushEcgTable.setMeaCategory(temp);
                                }
                            }
                            // This chain starts with a plain if, apart from the one above. Each
                            // branch in both chains tests a different tag name, so at most one
                            // branch runs for any tag.
                            if (tag.equals("sts")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    // For <sts>1000</sts>, Long.parseLong gives 1000; the value is
                                    // stored exactly as sent.
                                    measurePushEcgTable.setSts(Long.parseLong(temp));
                                }
                            } else if (tag.equals("ets")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setEts(Long.parseLong(temp));
                                }
                            } else if (tag.equals("id")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMeaId(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("pid")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMeaPid(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("device")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMeaDevice(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("username")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMeaUserName(temp);
                                }
                            }else if (tag.equals("isOverHardLimit")) {
                                state = parser.next();
                                String temp = parser.getText();
                                // Only the exact text "true" sets the flag to true. Any other
                                // non-empty text, such as "True" or "1", sets it to false. Empty
                                // text leaves the field as it was.
                                if(temp != null && !temp.equals("")){
                                    boolean temData = temp.equals("true") ? true : false;
                                    measurePushEcgTable.setOverHardLimit(temData);
                                }
                            }else if (tag.equals("isnormal")) {
                                state = parser.next();
                                String temp = parser.getText();
                                // Same rule as isOverHardLimit: "true" gives true, other non-empty
                                // text gives false, and empty text changes nothing.
                                if(temp != null && !temp.equals("")){
                                    boolean temData = temp.equals("true") ? true : false;
                                    measurePushEcgTable.setNormal(temData);
                                }
                            }
                            else if (tag.equals("dxxl")) {
                                // If an element is repeated, each copy is parsed in turn and
                                // overwrites the last, so the final <dxxl> value wins.
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null) {
                                    measurePushEcgTable.setDxxl(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("xlbq")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setXlbq(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("xdgs")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setXdgs(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("xdgh")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setXdgh(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("hr")) {
                                // For <hr>72</hr>, hr becomes 72. After this branch the parser
                                // sits on the text "72", and the bottom next() moves it to </hr>.
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null) {
                                    measurePushEcgTable.setHr(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("minhr")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMinhr(Integer.parseInt(temp));
                                }
                            }else if (tag.equals("maxhr")) {
                                state = parser.next();
                                String temp = parser.getText();
                                if(temp != null){
                                    measurePushEcgTable.setMaxhr(Integer.parseInt(temp));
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
                    // Advances past whatever event the switch left the parser on; the loop ends at
                    // END_DOCUMENT.
                    state = parser.next();
                }
            } catch (Exception e) {
                // Any exception from the parser or from number parsing is printed and then
                // swallowed. The method returns the object with the fields read before the
                // failure, or null if vitacat had not yet been seen.
                e.printStackTrace();
            }
        }
        return measurePushEcgTable;
    }


}
