// Stand-in for the Zebra link-OS SDK's ZebraPrinter (not served by any registry).
package com.zebra.sdk.printer;

public interface ZebraPrinter {
    PrinterLanguage getPrinterControlLanguage();
}
