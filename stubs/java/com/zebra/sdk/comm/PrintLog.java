// Stand-in for the Zebra link-OS SDK (not served by any registry): what the app wrote to any Zebra connection.
package com.zebra.sdk.comm;

public class PrintLog {
    /** Every write(bytes), decoded with the platform charset the app encoded it with. */
    public static final StringBuffer printed = new StringBuffer();
}
