/*
 * Plain holder for the light's reported state, filled through its setters and read through its
 * getters. It does no parsing or checking of its own, so every field keeps whatever value it was
 * last given; before anything is set, the ints are zero and flag is null.
 */
package com.vellenia.headlight.entity;

/**
 * The light's last reported state; flag names the reply ("BBF9", "BBF8", "BBFA") that set it.
 */
public class DeviceStatus {
    private String flag;
    /**
     * Nothing here bounds the four channel values; any int is kept as given.
     */
    private int channel1;
    private int channel2;
    private int channel3;
    private int channel4;
    private int brightness;
    private int onTime;
    private int offTime;
    /**
     * timerTime and remainingTime are stored separately; nothing here keeps one within the other.
     */
    private int timerTime;
    private int remainingTime;
    /**
     * lowVol and currVol are stored independently, and any comparison between them is left to
     * callers.
     */
    private int lowVol;
    private int currVol;
    private int exception;

    public String getFlag() {
        return flag;
    }

    /**
     * Not checked against the three flags named above; any string is kept.
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getChannel1() {
        return channel1;
    }

    public void setChannel1(int channel1) {
        this.channel1 = channel1;
    }

    public int getChannel2() {
        return channel2;
    }

    public void setChannel2(int channel2) {
        this.channel2 = channel2;
    }

    public int getChannel3() {
        return channel3;
    }

    public void setChannel3(int channel3) {
        this.channel3 = channel3;
    }

    public int getChannel4() {
        return channel4;
    }

    public void setChannel4(int channel4) {
        this.channel4 = channel4;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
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

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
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

    public int getException() {
        return exception;
    }

    public void setException(int exception) {
        this.exception = exception;
    }
}
