/*
 * Holds one patient's history record: a username, a record id and four maps from String keys to
 * arbitrary values for diseases, operations, transfusions and injuries. The maps are filled
 * through setters and read back through getters. Each setter stores the map reference it is given.
 * Later changes made through that map, or through a getter's result, therefore show up in this
 * object and in toString.
 */
package com.draralor.vitaphone.bean;

import java.util.Map;

public class DiseaseHistory {
    private String username;          //Username of the patient

    private String id;                // Id of the history
    /**
     * Each map is null until its setter is called, and toString then prints null for it.
     */
    private Map<String, Object> diseaseMap;
    private Map<String, Object> operationMap;
    private Map<String, Object> transfusionMap;
    private Map<String, Object> injuryMap;

    public void createFromJSONObject(String jsonString){

    }

    public Map<String, Object> getDiseaseMap() {
        return diseaseMap;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getInjuryMap() {
        return injuryMap;
    }

    public Map<String, Object> getOperationMap() {
        return operationMap;
    }

    public Map<String, Object> getTransfusionMap() {
        return transfusionMap;
    }

    public String getUsername() {
        return username;
    }

    public void setDiseaseMap(Map<String, Object> diseaseMap) {
        this.diseaseMap = diseaseMap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInjuryMap(Map<String, Object> injuryMap) {
        this.injuryMap = injuryMap;
    }

    public void setOperationMap(Map<String, Object> operationMap) {
        this.operationMap = operationMap;
    }

    public void setTransfusionMap(Map<String, Object> transfusionMap) {
        this.transfusionMap = transfusionMap;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "DiseaseHistory{" +
                "username='" + username + '\'' +
                ", id='" + id + '\'' +
                ", diseaseMap=" + diseaseMap +
                ", operationMap=" + operationMap +
                ", injuryMap=" + injuryMap +
                ", transfusionMap=" + transfusionMap +
                '}';
    }
}
