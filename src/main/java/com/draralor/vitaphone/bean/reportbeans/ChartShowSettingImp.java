/*
 * Stores the four chart switches in a private SharedPreferences file named by CHART_SHOW_SETTING.
 * One editor is created in the constructor and shared by all setters. Getters read the preferences
 * directly, so a value put with commit false stays invisible to them until commit runs; several
 * setters can be batched this way.
 */
package com.draralor.vitaphone.bean.reportbeans;

import android.content.Context;
import android.content.SharedPreferences;

public class ChartShowSettingImp extends ChartShowSettingAbstract {

    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;

    public ChartShowSettingImp(Context context) {
        mSharedPreferences = context.getSharedPreferences(CHART_SHOW_SETTING, context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    @Override
    public boolean isHrSelect() {
        // A key that was never written reads as true, so every chart starts shown.
        return mSharedPreferences.getBoolean(HR_SELECTED, true);
    }

    @Override
    public boolean isEcgSelect() {
        return mSharedPreferences.getBoolean(ECG_SELECTED, true);
    }

    @Override
    public boolean isNibpSelect() {
        return mSharedPreferences.getBoolean(NIBP_SELECTED, true);
    }

    @Override
    public boolean isHrvSelect() {
        return mSharedPreferences.getBoolean(HRV_SELECTED, true);
    }

    @Override
    public void setHrSelect(boolean selected, boolean commit) {
        mEditor.putBoolean(HR_SELECTED, selected);
        if (commit) {
            commit();
        }
    }

    @Override
    public void setEcgSelect(boolean selected, boolean commit) {
        mEditor.putBoolean(ECG_SELECTED, selected);
        if (commit) {
            commit();
        }
    }

    @Override
    public void setNibpSelect(boolean selected, boolean commit) {
        mEditor.putBoolean(NIBP_SELECTED, selected);
        if (commit) {
            commit();
        }
    }

    @Override
    public void setHrvSelect(boolean selected, boolean commit) {
        mEditor.putBoolean(HRV_SELECTED, selected);
        if (commit) {
            commit();
        }
    }

    @Override
    public void commit() {
        // Writes every pending put in one synchronous step; the boolean result is discarded.
        mEditor.commit();
    }
}
