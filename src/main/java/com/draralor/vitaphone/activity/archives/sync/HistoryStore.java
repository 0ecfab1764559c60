/*
 * Holds one process-wide HistoryPayload. getInstance creates the store on its first call and
 * returns that same store afterwards. save replaces the held payload with the given one. The store
 * keeps the caller's object itself, so later changes made through that object's setters show in
 * the saved payload. A null payload is stored like any other value.
 */
package com.draralor.vitaphone.activity.archives.sync;

import java.util.List;

/**
 * Keeps the past history (disease, operation, injury, transfusion) last saved to the server.
 */
public class HistoryStore {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one instance.
     */
    private static HistoryStore instance;

    private HistoryPayload saved;

    private HistoryStore() {
    }

    public static synchronized HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, which is a different lock from getInstance's class lock, so
     * the two never block each other.
     */
    public synchronized void save(HistoryPayload payload) {
        saved = payload;
    }

    /**
     * Each setter stores its argument as given: the four lists are kept by reference and are
     * neither copied nor checked.
     */
    public static class HistoryPayload {
        private int resultCode;
        private List<DiseaseRecords.DiseaseEntry> diseaseHistory;
        private List<DiseaseRecords.DiseaseEntry> operationHistory;
        private List<DiseaseRecords.DiseaseEntry> injuryHistory;
        private List<DiseaseRecords.DiseaseEntry> transfusionHistory;

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setDiseaseHistory(List<DiseaseRecords.DiseaseEntry> diseaseHistory) {
            this.diseaseHistory = diseaseHistory;
        }

        public void setOperationHistory(List<DiseaseRecords.DiseaseEntry> operationHistory) {
            this.operationHistory = operationHistory;
        }

        public void setInjuryHistory(List<DiseaseRecords.DiseaseEntry> injuryHistory) {
            this.injuryHistory = injuryHistory;
        }

        public void setTransfusionHistory(List<DiseaseRecords.DiseaseEntry> transfusionHistory) {
            this.transfusionHistory = transfusionHistory;
        }
    }
}
