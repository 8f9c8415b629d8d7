/*
 * Plain holder for one invoice entry in a selection list, keeping the invoice object itself next
 * to its display code, name and selected flag. It has no logic and stores each value as given.
 */
package com.pelranix.sdmv2.updates.returns;

import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;

/**
 * One selectable invoice of the invoice search dialog.
 */
public class KeyPairBoolDataInvoice {
    private long id;
    private String code;
    private String name;
    /**
     * The setter keeps the given object itself, not a copy.
     */
    private ReceivableInvoicesController receivableInvoice;
    private boolean selected;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ReceivableInvoicesController getReceivableInvoice() { return receivableInvoice; }
    public void setReceivableInvoice(ReceivableInvoicesController receivableInvoice) { this.receivableInvoice = receivableInvoice; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
