// Stand-in for the Zebra link-OS SDK's ZebraPrinterFactory (not served by any registry): any open connection is a
// CPCL (mobile) printer.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) throw new ConnectionException("La conexión no está abierta");
        return () -> PrinterLanguage.CPCL;
    }
}
