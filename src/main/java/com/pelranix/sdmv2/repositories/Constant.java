package com.pelranix.sdmv2.repositories;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Value lists for spinners whose stored value is the entry position. Entry i is "i", so each list
 * must have at least as many entries as the string array its spinner shows.
 */
public class Constant {

    /** Values for R.array.array_products_format (product_format codes). */
    public static final ArrayList<String> PRODUCTS_FORMAT = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));

    /** Values for R.array.array_product_offer: 0 all, 1 with offer, 2 without offer. */
    public static final ArrayList<String> PRODUCTS_OFFER = new ArrayList<>(Arrays.asList("0", "1", "2"));
}
