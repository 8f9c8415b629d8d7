// Stand-in for the recieptservice printer service (not served by any registry): what the app printed through it.
package recieptservice.com.recieptservice;

import java.util.concurrent.atomic.AtomicInteger;

public class PrintLog {
    /** Text printed, with a line break per nextLine. */
    public static final StringBuffer printed = new StringBuffer();
    /** Bitmaps printed. */
    public static final AtomicInteger images = new AtomicInteger();
}
