// Stand-in for Caysn AutoReplyPrint (not served by any registry): what the app printed through any port.
package com.caysn.autoreplyprint;

import java.util.concurrent.atomic.AtomicInteger;

public class PrintLog {
    /** Text printed, with a line break per line fed. */
    public static final StringBuffer printed = new StringBuffer();
    /** Raster images (and QR codes) printed. */
    public static final AtomicInteger images = new AtomicInteger();
}
