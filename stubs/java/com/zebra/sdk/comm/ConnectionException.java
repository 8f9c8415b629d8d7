// Stand-in for the Zebra link-OS SDK's ConnectionException (not served by any registry).
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) { super(message); }
}
