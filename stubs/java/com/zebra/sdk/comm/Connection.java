// Stand-in for the Zebra link-OS SDK's Connection (not served by any registry).
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    boolean isConnected();
}
