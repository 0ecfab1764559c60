/*
 * Groups four serializable lists of dated disease entries, one each for past illnesses, surgeries,
 * allergies and family illnesses, with plain getters and setters.
 */
package com.draralor.vitaphone.activity.archives.sync;

import java.io.Serializable;
import java.util.List;

public class DiseaseRecords implements Serializable {
    /**
     * All four lists are null until set; the no-argument constructor leaves them so, and each
     * setter stores the list reference it is given.
     */
    private List<DiseaseEntry> pastIllnesses;  //既往病史
    private List<DiseaseEntry> surgeryHistory;  //手术史
    private List<DiseaseEntry> allergyHistory;  //过敏史
    private List<DiseaseEntry> familyIllnesses;  //家族病史

    public DiseaseRecords() {

    }


    public void setPastIllnesses(List<DiseaseEntry> pastIllnesses) {
        this.pastIllnesses = pastIllnesses;
    }

    public List<DiseaseEntry> getFamilyIllnesses() {

        return familyIllnesses;
    }

    public List<DiseaseEntry> getPastIllnesses() {

        return pastIllnesses;
    }

    public void setFamilyIllnesses(List<DiseaseEntry> familyIllnesses) {
        this.familyIllnesses = familyIllnesses;
    }

    public List<DiseaseEntry> getAllergyHistory() {

        return allergyHistory;
    }

    public void setAllergyHistory(List<DiseaseEntry> allergyHistory) {
        this.allergyHistory = allergyHistory;
    }

    public List<DiseaseEntry> getSurgeryHistory() {

        return surgeryHistory;
    }

    public void setSurgeryHistory(List<DiseaseEntry> surgeryHistory) {
        this.surgeryHistory = surgeryHistory;
    }

    /**
     * Serializable so that a DiseaseRecords holding lists of entries can be serialized; date is
     * kept as the string given, with no parsing or format check.
     */
    public static class DiseaseEntry implements Serializable {
        private String date;
        private String name;

        public DiseaseEntry(String date, String name) {
            this.date = date;
            this.name = name;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // An entry with date d and name n prints as Disease [date=d, name=n], and a null field
            // prints as null.
            return "Disease [date=" + date + ", name=" + name + "]";
        }

    }
}
