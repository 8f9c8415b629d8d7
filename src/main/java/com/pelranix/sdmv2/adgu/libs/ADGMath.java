package com.pelranix.sdmv2.adgu.libs;

/**
 * Class managed to Mathematics Functions
 *
 */

public class ADGMath {

    /**
     * Method managed to Round Numbers with only two decimals
     */

    public static double roundToDecimals(double numberNotFormat) {

        // 3.14159 becomes 314.159, rounds to 314 and gives 3.14. Halves round up, so -0.125
        // becomes -12.5, rounds to -12 and gives -0.12.
        return (Math.round(numberNotFormat * 100.0) / 100.0);

    }
}
