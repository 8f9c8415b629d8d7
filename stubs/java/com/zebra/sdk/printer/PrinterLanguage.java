// Stand-in for the Zebra link-OS SDK's PrinterLanguage (not served by any registry).
package com.zebra.sdk.printer;

public enum PrinterLanguage { ZPL, CPCL }
