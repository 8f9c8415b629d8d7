package com.pelranix.sdmv2.adgu.libs;

/**
 * Class managed to pause the current thread
 */

public class ADGSleeper {

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
