/*
 * Builds a FriendMeasureDataPushBean holding a friend's pushed measurement, from either an XML
 * message or a JSON message. The XML path walks the document with a pull parser: a vitacat tag
 * creates the object, and the type, from and fromOfname tags fill the sender fields. Each entry in
 * data is a key tag followed by a value tag, and the value goes to the start and end times or into
 * an EcgDataBean, NibpDataBean or HrvDataBean. Those three beans live outside the loop and are
 * attached only when vitacat closes. The JSON path reads one data object into time, heart rate and
 * blood pressure.
 */
package com.draralor.vitaphone.bean;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FriendMeasureDataPushBean
{
    private static final String TAG = FriendMeasureDataPushBean.class.getCanonicalName();

    /**
     * Parsed as an int from the type text by the XML factory; the JSON factory leaves it at 0.
     */
    private int msgType;

    /**
     * Sender account taken from the from text.
     */
    private String msgFrom;

    /**
     * Sender name taken from the fromOfname text.
     */
    private String msgFromOfName;

    /**
     * Parsed as a long from the value of an sts entry. The JSON factory leaves it at 0 and stores
     * its time on the NibpDataBean instead.
     */
    private long meaSts;

    /**
     * Parsed as a long from the value of an ets entry.
     */
    private long meaEts;

    private String meaThread;

    private int meaDevice;

    private String meaUserName;

    /**
     * Set at the closing vitacat tag with the bean filled during the XML walk, or set by the JSON
     * factory; null until then.
     */
    private EcgDataBean ecgBean;

    private NibpDataBean nibpBean;

    /**
     * The JSON factory never sets this, so its result has a null hrvBean.
     */
    private HrvDataBean hrvBean;

    /**
     * Returns null for null or empty input, or when no vitacat tag appears. Exceptions are
     * swallowed without any log, so a bad number or a field tag before vitacat ends parsing
     * quietly and returns whatever model exists at that point.
     */
    public static FriendMeasureDataPushBean createBeanFormXml(String xmlString)
    {
        FriendMeasureDataPushBean model = null;

        if (!TextUtils.isEmpty(xmlString))
        {
            // These beans are created once per call and filled by entries anywhere in the
            // document. If several vitacat elements occur, the same three instances are attached
            // to each new model and the last model is returned.
            EcgDataBean ecgBean = new EcgDataBean();
            NibpDataBean nibpBean = new NibpDataBean();
            HrvDataBean hrvBean = new HrvDataBean();

            try
            {
                XmlPullParser parser = Xml.newPullParser();
                InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
                parser.setInput(stream, "UTF-8");

                int eventType = parser.getEventType();
                // paramKey is true while the next tag inside an entry is expected to be the key
                // string. entry is true from the entry start tag until a value tag has been
                // handled.
                boolean paramKey = true;
                boolean entry = false;
                // The last key read. It is not cleared between entries, only overwritten by the
                // next key string.
                String key = null;
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            // A later vitacat replaces the model and drops the fields set on the
                            // earlier one.
                            if ("vitacat".equals(tagName))
                            {
                                model = new FriendMeasureDataPushBean();
                            }
                            else if ("type".equals(tagName))
                            {
                                // This extra next moves onto the element's text; the loop's own
                                // next then continues from there.
                                parser.next();
                                String type = parser.getText();
                                if (type != null)
                                {
                                    // Integer.parseInt throws on non-numeric text, which ends the
                                    // whole parse silently.
                                    model.setMsgType(Integer.parseInt(type));
                                }
                            }
                            else if ("from".equals(tagName))
                            {
                                parser.next();
                                String from = parser.getText();
                                if (from != null)
                                {
                                    model.setMsgFrom(from);
                                }
                            }
                            else if ("fromOfname".equals(tagName))
                            {
                                parser.next();
                                String fromOfName = parser.getText();
                                if (fromOfName != null)
                                {
                                    model.setMsgFromOfName(fromOfName);
                                }
                            }
                            else if ("data".equals(tagName))
                            {

                            }
                            else if ("entry".equals(tagName))
                            {
                                // entry stays true after the key is read. It is reset only once a
                                // value tag has been handled, not at the closing entry tag.
                                entry = true;
                            }
                            else if (entry)
                            {
                                // Worked through <entry><string>hr</string><int>72</int></entry>:
                                // the string tag stores key hr and clears paramKey, and its end
                                // tag changes nothing. The int tag then falls to the else branch,
                                // which passes 72 to ecgBean.setHr and resets entry and paramKey
                                // for the next entry.
                                if (paramKey && "string".equals(tagName))
                                {
                                    parser.next();
                                    key = parser.getText();
                                    paramKey = false;
                                }
                                else
                                {
                                    // The value tag's own name is ignored; only the stored key
                                    // picks the target. sts and ets go to the model as longs; hr,
                                    // minhr, maxhr, isnormal, dxxl, xlbq, xdgs and xdgh go to
                                    // ecgBean; syncsys, syncdia, ppt0, sys and dia go to nibpBean;
                                    // tired, jsyl, kynl and ylzs go to hrvBean.
                                    if ("sts".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        // Empty or null text leaves the field at its default.
                                        // Non-numeric text makes valueOf throw
                                        // NumberFormatException, which stops the whole parse
                                        // before the closing vitacat tag can attach the beans.
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            model.setMeaSts(Long.valueOf(value).longValue());
                                        }
                                    }
                                    else if ("ets".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            model.setMeaEts(Long.valueOf(value).longValue());
                                        }
                                    }
                                    else if ("hr".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setHr(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("minhr".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setHrMin(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("maxhr".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setHrMax(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("isnormal".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setIsNormal(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("dxxl".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setDxxl(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("xlbq".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setXlbq(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("xdgs".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setXdgs(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("xdgh".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            ecgBean.setXdgh(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("syncsys".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            nibpBean.setSyncSys(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("syncdia".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            nibpBean.setSyncDia(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("ppt0".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            // The ppt0 key is stored through setPeak0.
                                            nibpBean.setPeak0(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("sys".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            nibpBean.setSys(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("dia".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            nibpBean.setDia(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("tired".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            hrvBean.setTired(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("jsyl".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            hrvBean.setJsyl(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("kynl".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            hrvBean.setKynl(Integer.valueOf(value));
                                        }
                                    }
                                    else if ("ylzs".equals(key))
                                    {
                                        parser.next();
                                        String value = parser.getText();
                                        if (!TextUtils.isEmpty(value))
                                        {
                                            hrvBean.setYlzs(Integer.valueOf(value));
                                        }
                                    }
                                    // This also runs for an unknown key, which reads nothing. The
                                    // parser is not advanced, so the loop steps over the value's
                                    // text, and the entry still counts as done.
                                    entry = false;
                                    paramKey = true;
                                }
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            // Attaching here means the beans reach the model only if parsing gets
                            // to the closing vitacat tag without an exception.
                            if ("vitacat".equals(parser.getName()))
                            {
                                model.setEcgBean(ecgBean);
                                model.setNibpBean(nibpBean);
                                model.setHrvBean(hrvBean);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
            catch (Exception e)
            {
            }
        }
        // Returns the model built for the last vitacat, or null if none was seen.
        return model;
    }

    /**
     * Reads a message of the form {"data":{"time":1000,"hr":72,"sys":120,"dia":80}} into a model
     * whose NibpDataBean gets start time 1000, sys 120 and dia 80, and whose EcgDataBean gets hr
     * 72. Returns null for null or empty input. It also returns null when data or any of the four
     * keys is missing or not numeric, because the JSONException is printed while model is still
     * null.
     */
    public static FriendMeasureDataPushBean createBeanForJson(String json)
    {
        if(TextUtils.isEmpty(json))
        {
            return null;
        }
        FriendMeasureDataPushBean model = null;
        EcgDataBean ecgBean = new EcgDataBean();
        NibpDataBean nibpBean = new NibpDataBean();
        HrvDataBean hrvBean = new HrvDataBean();

        try
        {
            // Parses the whole string; text that is not a JSON object throws JSONException here.
            JSONObject object = new JSONObject(json).getJSONObject("data");
            // All four reads happen before the model is created, so a failure on any of them
            // yields null rather than a partly filled model.
            long sts = object.getLong("time");
            int hr = object.getInt("hr");
            int sys = object.getInt("sys");
            int dia = object.getInt("dia");
            
            // The measurement time is kept only on the NibpDataBean; meaSts on the model stays 0.
            nibpBean.setStartTime(sts);
            nibpBean.setDia(dia);
            nibpBean.setSys(sys);
            
            ecgBean.setHr(hr);
            
            
            model = new FriendMeasureDataPushBean();
            model.setEcgBean(ecgBean);
            model.setNibpBean(nibpBean);
        }
        catch (JSONException e)
        {
            // Prints the error and then returns model, which is still null.
            e.printStackTrace();
        }
        return model;
    }

    public EcgDataBean getEcgBean()
    {
        return ecgBean;
    }

    public HrvDataBean getHrvBean()
    {
        return hrvBean;
    }

    public int getMeaDevice()
    {
        return meaDevice;
    }

    public long getMeaEts()
    {
        return meaEts;
    }

    public long getMeaSts()
    {
        return meaSts;
    }

    public String getMeaThread()
    {
        return meaThread;
    }

    public String getMeaUserName()
    {
        return meaUserName;
    }

    public String getMsgFrom()
    {
        return msgFrom;
    }

    public String getMsgFromOfName()
    {
        return msgFromOfName;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public NibpDataBean getNibpBean()
    {
        return nibpBean;
    }

    public void setEcgBean(EcgDataBean ecgBean)
    {
        this.ecgBean = ecgBean;
    }

    public void setHrvBean(HrvDataBean hrvBean)
    {
        this.hrvBean = hrvBean;
    }

    public void setMeaDevice(int meaDevice)
    {
        this.meaDevice = meaDevice;
    }

    public void setMeaEts(long meaEts)
    {
        this.meaEts = meaEts;
    }

    public void setMeaSts(long meaSts)
    {
        this.meaSts = meaSts;
    }

    public void setMeaThread(String meaThread)
    {
        this.meaThread = meaThread;
    }

    public void setMeaUserName(String meaUserName)
    {
        this.meaUserName = meaUserName;
    }

    public void setMsgFrom(String msgFrom)
    {
        this.msgFrom = msgFrom;
    }

    public void setMsgFromOfName(String msgFromOfName)
    {
        this.msgFromOfName = msgFromOfName;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public void setNibpBean(NibpDataBean nibpBean)
    {
        this.nibpBean = nibpBean;
    }
}
