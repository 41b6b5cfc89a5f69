package com.vellenia.headlight.entity;

/**
 * A saved light: its address, the name shown for it and its password.
 */
public class DeviceInfo {
    private String mac;
    private String name;
    private String password;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
