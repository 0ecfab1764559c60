/*
 * Serializable holder for a drug name and a dose; both default to empty strings rather than null,
 * and toString prints both fields.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

public class AddDrugsBean implements Serializable{
    private static final long serialVersionUID = 1L;
    private String DrugName = "";
    private String dose = "";

    public String getDose() {
        return dose;
    }

    public String getDrugName() {
        return DrugName;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public void setDrugName(String drugName) {
        DrugName = drugName;
    }

    @Override
    public String toString() {
        return "AddDrugsBean{" +
                "DrugName='" + DrugName + '\'' +
                ", dose='" + dose + '\'' +
                '}';
    }
}
