/*
 * Holds one archive entry as a serializable value object: a LimitRange item, a SignRange item and
 * three string lists, each set and read through plain accessors. Every setter stores the reference
 * it is given, so a list the caller changes after setting it shows through the getter, and no
 * value is checked. The two nested range types are declared Serializable so an ArchiveDetail
 * holding them can pass through Java serialization, since a field whose object is not serializable
 * makes writing throw NotSerializableException.
 */
package com.draralor.vitaphone.activity.archives.sync;

import java.io.Serializable;
import java.util.List;

public class ArchiveDetail implements Serializable {
    /**
     * Both item fields and the three lists stay null until their setters are called, so readers
     * must handle null.
     */
    private LimitRange primaryItem;
    private SignRange secondaryItem;
    private List<String> symptoms;
    private List<String> signs;  //体征
    private List<String> advice;  //意见建议


    public LimitRange getPrimaryItem() {
        return primaryItem;
    }

    public void setSecondaryItem(SignRange signRange) {
        this.secondaryItem = signRange;
    }

    public void setPrimaryItem(LimitRange primaryItem) {
        this.primaryItem = primaryItem;
    }

    public void setSymptoms(List<String> symptoms) {
        this.symptoms = symptoms;
    }


    public SignRange getSecondaryItem() {
        return secondaryItem;
    }

    public void setSigns(List<String> signs) {
        this.signs = signs;
    }

    public List<String> getSymptoms() {
        return symptoms;
    }

    public void setAdvice(List<String> advice) {
        this.advice = advice;
    }

    public List<String> getSigns() {
        return signs;
    }


    public List<String> getAdvice() {
        return advice;
    }

    /**
     * Pairs a numeric min and max with a text label for each end; the int fields start at 0 and
     * the labels at null until set.
     */
    public static class SignRange implements Serializable {
        private int min;
        private int max;
        private String maxLabel;
        private String minLabel;

        public int getMin() {
            return min;
        }


        public void setMin(int min) {
            this.min = min;
        }

        public void setMinLabel(String minLabel) {
            this.minLabel = minLabel;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMaxLabel(String maxLabel) {
            this.maxLabel = maxLabel;
        }


        public String getMinLabel() {
            return minLabel;
        }


        public String getMaxLabel() {
            return maxLabel;
        }

        /**
         * A second group of fields in the same class, read and written apart from the min/max
         * pair; no accessor ties the two groups together.
         */
        private int type;
        private int amount;
        private String start;
        private String stop;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getStop() {
            return stop;
        }

        public void setStop(String stop) {
            this.stop = stop;
        }
    }

    /**
     * Has the same fields and accessors as SignRange but is a separate type, so primaryItem and
     * secondaryItem cannot be swapped without a compile error.
     */
    public static class LimitRange implements Serializable {
        private int min;
        private int max;
        private String maxLabel;
        private String minLabel;

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setMinLabel(String minLabel) {

            this.minLabel = minLabel;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMaxLabel(String maxLabel) {
            this.maxLabel = maxLabel;
        }

        public String getMinLabel() {

            return minLabel;
        }

        public String getMaxLabel() {

            return maxLabel;
        }

        /**
         * As in SignRange, type and amount default to 0 and start and stop to null when never set.
         */
        private int type;
        private int amount;
        private String start;
        private String stop;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getStop() {
            return stop;
        }

        public void setStop(String stop) {
            this.stop = stop;
        }
    }

}
