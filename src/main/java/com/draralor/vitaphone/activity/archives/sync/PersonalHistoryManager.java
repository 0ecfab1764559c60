/*
 * Holds one process-wide PersonalHistoryRequest. getInstance builds the manager on its first call
 * and returns the same one afterwards. submitRequest replaces the held request with the caller's
 * object itself, not a copy. Whatever was passed last stays held, including null or a request the
 * caller goes on changing.
 */
package com.draralor.vitaphone.activity.archives.sync;

import com.draralor.vitaphone.activity.archives.sync.ArchiveDetail.LimitRange;
import com.draralor.vitaphone.activity.archives.sync.ArchiveDetail.SignRange;

import java.util.List;

/**
 * Keeps the personal history (smoking, drinking, allergies, family disease) last saved to the
 * server.
 */
public class PersonalHistoryManager {

    /**
     * Set only by getInstance, under the class lock, so two simultaneous first calls cannot create
     * two managers.
     */
    private static PersonalHistoryManager instance;

    private PersonalHistoryRequest saved;

    private PersonalHistoryManager() {
    }

    public static synchronized PersonalHistoryManager getInstance() {
        if (instance == null) {
            instance = new PersonalHistoryManager();
        }
        return instance;
    }

    /**
     * Locks the instance, not the class, so it never waits on getInstance.
     */
    public synchronized void submitRequest(PersonalHistoryRequest request) {
        saved = request;
    }

    /**
     * Each setter stores its argument as given; the allergy and family-disease lists are kept by
     * reference and are not checked for null or duplicates.
     */
    public static class PersonalHistoryRequest {
        private int status;
        private LimitRange smokeRecord;
        private SignRange drinkRecord;
        private List<String> drugAllergy;
        private List<String> foodAllergy;
        private List<String> familyDisease;

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSmokeRecord(LimitRange smokeRecord) {
            this.smokeRecord = smokeRecord;
        }

        public void setDrinkRecord(SignRange drinkRecord) {
            this.drinkRecord = drinkRecord;
        }

        public void setDrugAllergy(List<String> drugAllergy) {
            this.drugAllergy = drugAllergy;
        }

        public void setFoodAllergy(List<String> foodAllergy) {
            this.foodAllergy = foodAllergy;
        }

        public void setFamilyDisease(List<String> familyDisease) {
            this.familyDisease = familyDisease;
        }
    }
}
