/*
 * Holds eight int counters, one for each kind of document, each with a getter and setter. Nothing
 * here increments or persists them, so a caller that needs the next number must read the current
 * one, add to it and set it back.
 */
package com.pelranix.sdmv2.controllers;

public class SequenceController {
    private int invoice_id;
    private int receipt_income_id; 
    private int order_id;
    private int return_id;
    private int advance_receipt_id;
    private int deposit_of_invoices_id;
    private int bank_deposit_id;
    private int quotation_id;
    
    /**
     * Seven counters are set to 0 here; quotation_id is not assigned, but Java already starts int
     * fields at 0, so all eight begin at 0.
     */
    public SequenceController(){
        invoice_id = 0;
        receipt_income_id = 0;
        order_id = 0;
        return_id = 0;
        advance_receipt_id = 0;
        deposit_of_invoices_id = 0;
        bank_deposit_id = 0;
    }

    public int getInvoice_id() {
        return invoice_id;
    }

    /**
     * Each setter simply replaces the value; for example, after getInvoice_id() returns 41, a
     * caller wanting the next number calls setInvoice_id(42) itself.
     */
    public void setInvoice_id(int invoice_id) {
        this.invoice_id = invoice_id;
    }

    public int getReceipt_income_id() {
        return receipt_income_id;
    }

    public void setReceipt_income_id(int receipt_income_id) {
        this.receipt_income_id = receipt_income_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getReturn_id() {
        return return_id;
    }

    public void setReturn_id(int return_id) {
        this.return_id = return_id;
    }

    public int getAdvance_receipt_id() {
        return advance_receipt_id;
    }

    public void setAdvance_receipt_id(int advance_receipt_id) {
        this.advance_receipt_id = advance_receipt_id;
    }

    public int getDeposit_of_invoices_id() {
        return deposit_of_invoices_id;
    }

    public void setDeposit_of_invoices_id(int deposit_of_invoices_id) {
        this.deposit_of_invoices_id = deposit_of_invoices_id;
    }

    public int getBank_deposit_id() {
        return bank_deposit_id;
    }

    public void setBank_deposit_id(int bank_deposit_id) {
        this.bank_deposit_id = bank_deposit_id;
    }

    public int getQuotation_id() {
        return quotation_id;
    }

    public void setQuotation_id(int quotation_id) {
        this.quotation_id = quotation_id;
    }
    
}
