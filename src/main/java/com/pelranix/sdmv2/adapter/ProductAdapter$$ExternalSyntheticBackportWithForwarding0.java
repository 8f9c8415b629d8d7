/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelranix.sdmv2.adapter;

public final class ProductAdapter$$ExternalSyntheticBackportWithForwarding0 {}
