// Stand-in for the Zebra link-OS SDK's ZebraPrinterLanguageUnknownException (not served by any registry).
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
