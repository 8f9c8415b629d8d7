// Stand-in for the Datecs printer API (not served by any registry): what the app printed on any Datecs printer.
package com.datecs.api.printer;

import java.util.concurrent.atomic.AtomicInteger;

public class PrintLog {
    /** Tagged text as printed: {br} becomes a line break, the other {tags} (format) are dropped. */
    public static final StringBuffer printed = new StringBuffer();
    /** Images printed. */
    public static final AtomicInteger images = new AtomicInteger();
}
