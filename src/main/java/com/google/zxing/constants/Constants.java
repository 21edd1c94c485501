/*
 * Integer identifiers for the steps of a scan flow, from start, decode and auto focus to quit and
 * returning the result. All are distinct and spaced ten apart, starting at 0x100.
 */
package com.google.zxing.constants;

public class Constants {
    public static final int ID_START = 0x100;

    public static final int ID_RESTART_PREVIEW = 0x10A;

    public static final int ID_DECODE = 0x114;

    public static final int ID_DECODE_FAILED = 0x11E;

    public static final int ID_DECODE_SUCCEEDED = 0x128;

    public static final int ID_QUIT = 0x132;

    public static final int ID_AUTO_FOCUS = 0x146;

    public static final int ID_RETURN_SCAN_RESULT = 0x13C;
}
