/*
 * Integer error code constants, each named after its own value, running from 10001 through 10019
 * with no gaps.
 */
package com.pribevo.app.aikf.im;

/**
 * As compile-time constants these values are copied into any code that reads them, so a changed
 * value reaches callers only after they are recompiled.
 */
public class HLErrorCode {
    public static final int _10001 = 10001;
    public static final int _10002 = 10002;
    public static final int _10003 = 10003;
    public static final int _10004 = 10004;
    public static final int _10005 = 10005;
    public static final int _10006 = 10006;
    public static final int _10007 = 10007;
    public static final int _10008 = 10008;
    public static final int _10009 = 10009;
    public static final int _10010 = 10010;
    public static final int _10011 = 10011;
    public static final int _10012 = 10012;
    public static final int _10013 = 10013;
    public static final int _10014 = 10014;
    public static final int _10015 = 10015;
    public static final int _10016 = 10016;
    public static final int _10017 = 10017;
    public static final int _10018 = 10018;
    public static final int _10019 = 10019;
}
