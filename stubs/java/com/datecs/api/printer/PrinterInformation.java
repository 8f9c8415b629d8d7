// Stand-in for the Datecs printer API's PrinterInformation (not served by any registry).
package com.datecs.api.printer;

public class PrinterInformation {
    private final String name;

    PrinterInformation(String name) { this.name = name; }

    public String getName() { return name; }
}
