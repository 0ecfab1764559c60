/*
 * Plain holder for a health history: smoking and drinking records as string-keyed maps, and family
 * diseases plus food and drug allergies as string lists. Setters store the given references
 * directly and getters return them unchanged, so every field stays null until it is set.
 */
package com.draralor.vitaphone.bean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HealthProfile {
    /**
     * 吸烟史
     */
    private Map<String, Object> smokeRecord;
    /**
     * 饮酒记录
     */
    private Map<String, Object> alcoholRecord;
    /**
     * 家庭疾病
     */
    private List<String> familyDisease;
    /**
     * 食物过敏记录
     */
    private List<String> foodAllergyRecord;
    /**
     * 药物过敏记录
     */
    private List<String> drugAllergyRecord;


    public HealthProfile() {
    }

    public Map<String, Object> getAlcoholRecord() {
        return alcoholRecord;
    }

    public List<String> getDrugAllergyRecord() {
        return drugAllergyRecord;
    }

    public List<String> getFamilyDisease() {
        return familyDisease;
    }

    public List<String> getFoodAllergyRecord() {
        return foodAllergyRecord;
    }

    public Map<String, Object> getSmokeRecord() {
        return smokeRecord;
    }

    /**
     * Returns null in every case and reads no field, so callers must check for null.
     */
    public JSONObject createJSONObject() {

        return null;
    }

    public void setAlcoholRecord(Map<String, Object> alcoholRecord) {
        this.alcoholRecord = alcoholRecord;
    }

    public void setDrugAllergyRecord(List<String> drugAllergyRecord) {
        this.drugAllergyRecord = drugAllergyRecord;
    }

    public void setFamilyDisease(List<String> familyDisease) {
        this.familyDisease = familyDisease;
    }

    public void setFoodAllergyRecord(List<String> foodAllergyRecord) {
        this.foodAllergyRecord = foodAllergyRecord;
    }

    public void setSmokeRecord(Map<String, Object> smokeRecord) {
        this.smokeRecord = smokeRecord;
    }

}
