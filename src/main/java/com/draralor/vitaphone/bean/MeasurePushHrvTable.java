/*
 * Holds one pushed test result whose measured values are the four indices tired, jsyl, kynl and
 * ylzs, along with the same message and measurement header fields. createFromXML walks the pull
 * parser's events in one pass and creates the object at the vitacat start tag. It then copies the
 * text of each recognised child element, or the first attribute of data, through the matching
 * setter. The accessors are plain and unchecked, so unparsed fields keep 0, false or null. A
 * failure partway through returns what was filled so far.
 */
package com.draralor.vitaphone.bean;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description 心脏活力测试结果
 */
public class MeasurePushHrvTable {

    private long sts;                            // 测量开始时间
    private long ets;                            // 测量结束时间
    private int meaPid;                            // 病人ID
    private int meaId;                            // 测试ID
    private String meaCategory;                    // 测量种类
    private String meaUserName;                    // 设备上的姓名
    private int meaDevice;                        // 设备ID
    private boolean isOverHardLimit;                // 为true时，代表测量结果超出绝对值
    /**
     * msgType comes from the type element through Integer.parseInt, and msgFrom is the raw text of
     * the from element.
     */
    private int msgType;
    private String msgFrom;
    /**
     * tired, jsyl, kynl and ylzs are each parsed with Integer.parseInt from the element of the
     * same name; no range is enforced.
     */
    private int tired;
    private int jsyl;
    private int kynl;
    private int ylzs;
    /**
     * Filled from the element spelled fromOfname, with a lower-case n. Tag matching is
     * case-sensitive, so an element named fromOfName would not be read.
     */
    private String msgFromOfName;


    /**
     * 疲劳指数
     */
    public int getTired() {
        return tired;
    }
    /**
     * 疲劳指数
     */
    public void setTired(int tired) {
        this.tired = tired;
    }
    /**
     * 健身指数
     * @return
     */
    public int getJsyl() {
        return jsyl;
    }
    /**
     *
     * @param jsyl 健身指数
     */
    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    /**
     * 抗压能力
     * @return
     */
    public int getKynl() {
        return kynl;
    }

    /**
     *
     * @param kynl  抗压能力
     */
    public void setKynl(int kynl) {
        this.kynl = kynl;
    }

    /**
     *
     * @return 运动指数
     */
    public int getYlzs() {
        return ylzs;
    }
    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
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

    public void setMsgFromOfName(String msgFromOfName) {
        this.msgFromOfName = msgFromOfName;
    }

    public String getMsgFromOfName() {
        return msgFromOfName;
    }

    @Override
    public String toString() {
        // Builds the text from the field values; null string fields appear as "null".
        return "MeasurePushHrvTable [sts=" + sts + ", ets=" + ets + ", meaPid=" + meaPid + ", meaId=" + meaId + ", meaCategory=" + meaCategory + ", meaUserName=" + meaUserName + ", meaDevice=" + meaDevice + ", isOverHardLimit=" + isOverHardLimit + ", tired=" + tired + ", jsyl=" + jsyl + ", kynl=" + kynl + ", ylzs=" + ylzs + ", msgType=" + msgType + ", msgFrom=" + msgFrom + "]";
    }


    /**
     * The argument must not be null: getBytes runs before the try, so a null string throws
     * NullPointerException to the caller instead of returning null.
     */
    public static MeasurePushHrvTable createFromXML(String xmlString) {
        // Remains null unless a vitacat start tag is seen, so a message without vitacat gives
        // null.
        MeasurePushHrvTable measurePushHrvTable = null;
        ByteArrayInputStream msteam = new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(msteam, "UTF-8");
            int state = parser.getEventType();
            // One event is consumed per pass by the next() at the bottom. Text-reading branches
            // call next() first, to move from the start tag onto its content.
            while (state != XmlPullParser.END_DOCUMENT) {
                switch (state) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Each vitacat start tag makes a new object, replacing any earlier one, so
                        // with two vitacat elements only the second's fields survive.
                        if ("vitacat".equals(tag)) {
                            measurePushHrvTable = new MeasurePushHrvTable();
                        } else if (tag.equals("type")) {
                            state = parser.next();
                            // For <type>2</type>, getText returns "2" and msgType becomes 2. A
                            // value that is not an integer throws NumberFormatException and ends
                            // the parse.
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMsgType(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("from")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMsgFrom(temp);
                            }
                        } else if (tag.equals("fromOfname")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMsgFromOfName(temp);
                            }
                        } else if (tag.equals("data")) {
                            // Reads the first attribute of data regardless of its name, so <data
                            // k="A"> stores "A". If there are no attributes,
                            // IndexOutOfBoundsException stops the parse.
                            String temp = parser.getAttributeValue(0);
                            if (temp != null) {
                                measurePushHrvTable.setMeaCategory(temp);
                            }
                        }
                        // A separate if chain; the tag names tested in the two chains are all
                        // different, so a tag matches at most one branch.
                        if (tag.equals("sts")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setSts(Long.parseLong(temp));
                            }
                        } else if (tag.equals("ets")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setEts(Long.parseLong(temp));
                            }
                        } else if (tag.equals("id")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMeaId(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("pid")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMeaPid(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("device")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMeaDevice(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("username")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setMeaUserName(temp);
                            }
                        } else if (tag.equals("isOverHardLimit")) {
                            state = parser.next();
                            String temp = parser.getText();
                            // Exactly "true" gives true; any other non-empty text gives false;
                            // empty text leaves the flag unchanged.
                            if (temp != null && !temp.equals("")) {
                                boolean temData = temp.equals("true") ? true : false;
                                measurePushHrvTable.setOverHardLimit(temData);
                            }
                        } else if (tag.equals("tired")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                // For <tired>5</tired>, tired becomes 5. A repeated element
                                // overwrites the earlier value, so the last one wins.
                                measurePushHrvTable.setTired(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("jsyl")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setJsyl(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("ylzs")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setYlzs(Integer.parseInt(temp));
                            }
                        } else if (tag.equals("kynl")) {
                            state = parser.next();
                            String temp = parser.getText();
                            if (temp != null) {
                                measurePushHrvTable.setKynl(Integer.parseInt(temp));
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
                // Moves past the event the switch finished on; after a text-reading branch this
                // steps from the content to the element's end tag.
                state = parser.next();
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller cannot tell a failed parse from
            // a short message except by missing or default fields.
            e.printStackTrace();
        }

        // The result is either null or the object created at the last vitacat, filled with
        // whatever was parsed before the end or before an exception.
        return measurePushHrvTable;
    }

}
