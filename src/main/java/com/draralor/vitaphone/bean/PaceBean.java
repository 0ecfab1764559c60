/*
 * Carries pace data in two shapes: a summary of resultPaceNum, resultDistance and resultCalorie,
 * or a live sample of pacePerSec, isMove and paceNum. Each three-argument constructor fills only
 * its own group and leaves the other group at zero or false. Accessors read and write fields
 * directly with no checks.
 */
package com.draralor.vitaphone.bean;

public class PaceBean {

    private int resultPaceNum;
    private int resultDistance;
    private int resultCalorie;

    private int pacePerSec;
    private boolean isMove;
    private int paceNum;

    /**
     * startTime and stopTime are filled only through their setters; no constructor sets them, so
     * they read 0 until then.
     */
    private long startTime;

    private long stopTime;

    public PaceBean() {
        super();
    }

    /**
     * Both constructors take three values; this one takes three ints and the other int, boolean,
     * int, so the compiler chooses by the type of the second argument.
     */
    public PaceBean(int resultPaceNum, int resultDistance, int resultCalorie) {
        super();
        this.resultPaceNum = resultPaceNum;
        this.resultDistance = resultDistance;
        this.resultCalorie = resultCalorie;
    }

    public PaceBean(int pacePerSec, boolean isMove, int paceNum) {
        super();
        this.pacePerSec = pacePerSec;
        this.isMove = isMove;
        this.paceNum = paceNum;
    }

    public int getPaceNum() {
        return paceNum;
    }

    public int getPacePerSec() {
        return pacePerSec;
    }

    public int getResultCalorie() {
        return resultCalorie;
    }

    public int getResultDistance() {
        return resultDistance;
    }

    public int getResultPaceNum() {
        return resultPaceNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public boolean isMove() {
        return isMove;
    }

    /**
     * Setter and getter are named setMove and isMove for the isMove field, so bean tools see a
     * property called move.
     */
    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

    public void setPaceNum(int paceNum) {
        this.paceNum = paceNum;
    }

    public void setPacePerSec(int pacePerSec) {
        this.pacePerSec = pacePerSec;
    }

    public void setResultCalorie(int resultCalorie) {
        this.resultCalorie = resultCalorie;
    }

    public void setResultDistance(int resultDistance) {
        this.resultDistance = resultDistance;
    }

    public void setResultPaceNum(int resultPaceNum) {
        this.resultPaceNum = resultPaceNum;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

}
