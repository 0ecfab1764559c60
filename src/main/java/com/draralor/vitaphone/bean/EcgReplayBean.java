/*
 * Pairs one heart rate with one ECG wave value; the empty constructor leaves both at 0 until the
 * setters fill them.
 */
package com.draralor.vitaphone.bean;

public class EcgReplayBean {

    private int hr;
    private int ecgWave;

    public EcgReplayBean(){

    }
    public EcgReplayBean(int hr,int ecgWave){
        this.hr = hr;
        this.ecgWave = ecgWave;
    }

    public int getEcgWave() {
        return ecgWave;
    }

    public int getHr() {
        return hr;
    }

    public void setEcgWave(int ecgWave) {
        this.ecgWave = ecgWave;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }
}
