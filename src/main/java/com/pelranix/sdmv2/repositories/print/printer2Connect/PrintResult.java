/*
 * Holds a print job's outcome, with result_code taking one of the Result_ constants; both fields
 * start at zero, which equals Result_OK.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect;

public class PrintResult {
    public int result_code;
    public long open_ms;

    public PrintResult() {
        result_code = 0;
        open_ms = 0;
    }

    public static final int Result_OK = 0;
    public static final int Result_OpenFailed = -1;
    public static final int Result_BeginQueryFailed = -2;
    public static final int Result_EndQueryFailed = -3;
}
