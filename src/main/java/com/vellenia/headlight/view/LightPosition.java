package com.vellenia.headlight.view;

/**
 * Seat position codes; 0 means the light is not bound, and 1 to 12 name the positions.
 */
public class LightPosition {

    /**
     * 未绑定的灯
     */
    public static final int NOTBINDING = 0;
    /**
     * 前灯右
     */
    public static final int FRONTRIGHT = 1;
    /**
     * 前中
     */
    public static final int FRONTCENTRE = 2;
    /**
     * 前左
     */
    public static final int FRONTLEFT = 3;
    /**
     * 前右 座
     */
    public static final int FRONTRIGHTSEAT = 4;
    /**
     * 前左 座
     */
    public static final int FRONTLEFTSEAT = 5;
    /**
     * 中右 座
     */
    public static final int CENTRERIGHTSEAT = 6;
    /**
     * 中左 座
     */
    public static final int CENTRELEFTSEAT = 7;
    /**
     * 后 右座
     */
    public static final int AFTERRIGHTSEAT = 8;
    /**
     * 后 中座
     */
    public static final int AFTERCENTRESEAT = 9;
    /**
     * 后 左座
     */
    public static final int AFTERLEFTSEAT = 10;
    /**
     * 后 右
     */
    public static final int AFTERRIGHT = 11;
    /**
     * 后 左
     */
    public static final int AFTERLEFT = 12;
}
