package com.vellenia.headlight.entity;

/**
 * The light's last reported state; flag names the reply ("BBF9", "BBF8", "BBFA") that set it.
 */
public class DeviceStatus {
    private String flag;
    private int channe_1;
    private int channe_2;
    private int channe_3;
    private int channe_4;
    private int brightNess;
    private int onTime;
    private int offTime;
    private int timerTime;
    private int shengyuTime;
    private int lowVol;
    private int currVol;
    private int exitception;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getChanne_1() {
        return channe_1;
    }

    public void setChanne_1(int channe_1) {
        this.channe_1 = channe_1;
    }

    public int getChanne_2() {
        return channe_2;
    }

    public void setChanne_2(int channe_2) {
        this.channe_2 = channe_2;
    }

    public int getChanne_3() {
        return channe_3;
    }

    public void setChanne_3(int channe_3) {
        this.channe_3 = channe_3;
    }

    public int getChanne_4() {
        return channe_4;
    }

    public void setChanne_4(int channe_4) {
        this.channe_4 = channe_4;
    }

    public int getBrightNess() {
        return brightNess;
    }

    public void setBrightNess(int brightNess) {
        this.brightNess = brightNess;
    }

    public void setOnTime(int onTime) {
        this.onTime = onTime;
    }

    public int getOffTime() {
        return offTime;
    }

    public void setOffTime(int offTime) {
        this.offTime = offTime;
    }

    public int getTimerTime() {
        return timerTime;
    }

    public void setTimerTime(int timerTime) {
        this.timerTime = timerTime;
    }

    public int getShengyuTime() {
        return shengyuTime;
    }

    public void setShengyuTime(int shengyuTime) {
        this.shengyuTime = shengyuTime;
    }

    public int getLowVol() {
        return lowVol;
    }

    public void setLowVol(int lowVol) {
        this.lowVol = lowVol;
    }

    public int getCurrVol() {
        return currVol;
    }

    public void setCurrVol(int currVol) {
        this.currVol = currVol;
    }

    public int getExitception() {
        return exitception;
    }

    public void setExitception(int exitception) {
        this.exitception = exitception;
    }
}
