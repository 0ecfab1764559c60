/*
 * Pairs a name with a score and a unit. The score is a boxed Integer, so it reads null until set,
 * unlike an int.
 */
package com.draralor.vitaphone.model;

public class TitledValue {

    private String name;
    private Integer score;
    private String unit;

    public String getName() {
        return name;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getScore() {
        return score;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }
}
