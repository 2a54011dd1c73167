/*
 * Integer codes for a scanner and printer device: two key codes, then result codes grouped by
 * hundreds. The 1000s cover opening, closing, sending and reading, the 1100s barcode scan states,
 * and the 1200s printer paper and work state.
 */
package com.priteria.hitownsdk;

public class Contants {
    public static final int KEYCODE_SCAN_BAR = 119;
    public static final int KEYCODE_PRINT_BAR = 120;
    //扫码返回值
    public static final int RESULT_OPEN_SUCCESS = 1000;
    public static final int RESULT_OPEN_FAIL = 1001;
    public static final int RESULT_ERRO_CLOSE = 1002;
    public static final int RESULT_ERRO_SENDCMD = 1003;
    public static final int RESULT_ERRO_READ = 1004;
    public static final int RESULT_CLOSE_SUCCESS = 1005;
    //扫码状态返回值
    public static final int BARCODE_ERRO_INIT = 1100;
    public static final int BARCODE_ERRO_NOTREADY = 1101;
    public static final int BARCODE_ERRO_BUSY = 1102;
    public static final int BARCODE_ERRO_SCAN = 1103;
    public static final int BARCODE_ERRO_CLOSE = 1104;
    public static final int BARCODE_SUCCESS_SCAN = 1105;
    public static final int  PRINTER_HAS_PAPER = 1200;
    public static final int  PRINTER_NO_PAPER = 1201;
    public static final int  PRINTER_WORKING = 1202;
    public static final int  PRINTER_IDLE = 1203;
}
