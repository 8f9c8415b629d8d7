// Stand-in for the Datecs printer API's Printer (not served by any registry): records what is printed in
// PrintLog instead of sending it down the streams.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {
    public Printer(InputStream in, OutputStream out) { }

    public PrinterInformation getInformation() throws IOException { return new PrinterInformation("Datecs"); }

    public void reset() throws IOException { }

    public void printTaggedText(String text) throws IOException {
        PrintLog.printed.append(text.replace("{br}", "\n").replaceAll("\\{/?[a-z]+\\}", ""));
    }

    public void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException { PrintLog.images.incrementAndGet(); }

    public void feedPaper(int lines) throws IOException { }

    public void flush() throws IOException { }

    public void release() { }
}
