// Stand-in for the Zebra link-OS SDK's BluetoothConnection (not served by any registry): opens against any address
// and records what is written in PrintLog.printed.
package com.zebra.sdk.comm;

import java.nio.charset.Charset;

public class BluetoothConnection implements Connection {
    private final String macAddress;
    private boolean connected;

    public BluetoothConnection(String macAddress) { this.macAddress = macAddress; }

    @Override
    public void open() { connected = true; }

    @Override
    public void close() { connected = false; }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!connected) throw new ConnectionException("La conexión no está abierta");
        PrintLog.printed.append(new String(data, Charset.defaultCharset()));
    }

    @Override
    public boolean isConnected() { return connected; }

    public String getFriendlyName() { return macAddress; }
}
