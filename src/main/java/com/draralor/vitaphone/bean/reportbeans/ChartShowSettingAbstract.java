/*
 * Declares the preference file name, the key names and the accessors for four chart on/off
 * switches. The base getters report every chart as off and the setters and commit do nothing, so a
 * subclass must override them to store anything.
 */
package com.draralor.vitaphone.bean.reportbeans;

public abstract class ChartShowSettingAbstract {

    public static final String CHART_SHOW_SETTING = "CHART_SHOW_SETTING";
    public static final String HR_SELECTED = "HR_SELECTED";
    public static final String ECG_SELECTED = "ECG_SELECTED";
    public static final String NIBP_SELECTED = "NIBP_SELECTED";
    public static final String HRV_SELECTED = "HRV_SELECTED";

    public boolean isHrSelect() {
        return false;
    }

    public boolean isEcgSelect() {
        return false;
    }

    public boolean isNibpSelect() {
        return false;
    }

    public boolean isHrvSelect() {
        return false;
    }

    /**
     * The commit flag lets an implementation either persist at once or leave the change pending
     * for a later commit call.
     */
    public void setHrSelect(boolean selected, boolean commit) {}

    public void setEcgSelect(boolean selected, boolean commit) {}

    public void setNibpSelect(boolean selected, boolean commit) {}

    public void setHrvSelect(boolean selected, boolean commit) {}

    public void commit() {}
}
