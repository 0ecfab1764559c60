/*
 * Mutable holder of two int indexes and six float values (min, max, average, variance, deviation
 * and weight), each filled through its own setter, with only the min and max readable back through
 * getters.
 */
package com.draralor.vitaphone.model;

public class MeasureData {

    /**
     * Nothing ties the indexes to the statistics or checks their order, so the code that fills
     * this object keeps them consistent.
     */
    private int startIndex;
    private int endIndex;

    private float minValue;
    private float maxValue;

    private float average;
    private float variance;
    private float deviation;

    private float weight;

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public void setVariance(float variance) {
        this.variance = variance;
    }

    public void setDeviation(float deviation) {
        this.deviation = deviation;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
