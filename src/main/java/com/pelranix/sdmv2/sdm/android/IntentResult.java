package com.pelranix.sdmv2.sdm.android;

/**
 * Resultado de un escaneo: contenido leído y nombre del formato del código.
 */
public class IntentResult {

    private final String contents, formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
