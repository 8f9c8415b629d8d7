package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;

import com.pelranix.sdmv2.adgu.libs.ADGString;

import org.junit.Test;

/** ADGString's rules that logins, amounts and printed columns rest on. */
public class ADGStringTest {

    @Test
    public void md5IsTheLowercaseHexThePasswordsAreStoredAs() {
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", ADGString.md5("1234"));      // data.json's vendedor
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", ADGString.md5("168"));       // leading zeros kept: 32 digits
        assertEquals("4c882dcb24bcb1bc225391a602feca7c", ADGString.md5("contraseña")); // UTF-8 bytes
    }

    @Test
    public void amountsAndColumns() {
        assertEquals("1,234.50", ADGString.DecimalFormat(1234.5));
        assertEquals("-376.50", ADGString.DecimalFormat(-376.5));
        assertEquals("2.13", ADGString.DecimalFormat(2.125));   // halves up
        assertEquals("0.00", ADGString.DecimalFormat(0));
        assertEquals("   ", ADGString.space(3));
        assertEquals("", ADGString.space(-4));   // a text wider than its column pads with nothing
    }
}
