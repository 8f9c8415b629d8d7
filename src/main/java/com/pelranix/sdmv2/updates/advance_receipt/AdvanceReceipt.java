/*
 * Holds one advance receipt as plain mutable fields, each with a getter and setter; the form
 * screen reads it to refill its inputs and save flow. The total `amount` is split into cash,
 * check, card and other amounts. The getters for the concepts, card number, check bank, card bank
 * and payment note replace a null field with "" and store it, so reading them changes the object
 * and they never return null. The other String getters, such as reference, check number, codes and
 * dates, return whatever was stored, null included. Dates are kept as strings and are never parsed
 * here.
 */
package com.pelranix.sdmv2.updates.advance_receipt;

public class AdvanceReceipt {

    /**
     * Identifier of this receipt; `advance_receipt_id_reference` below is a separate int that this
     * class never relates to it.
     */
    private int advance_receipt_id;
    private int status;
    private int advance_receipt_id_reference;
    private String cost_center_code;
    private String reference;
    /**
     * Stored and returned unchanged as text, so its format depends entirely on whoever sets it.
     */
    private String date;
    /**
     * Customer key used by the form screen to look up the customer's name and to choose where
     * closing the screen navigates.
     */
    private String customer_code;
    /**
     * The form screen keeps a concept longer than 60 characters here and in `concept_two`, and
     * joins the two back when reloading.
     */
    private String concept_one;
    private String concept_two;
    private String card_number;
    private String check_bank;
    private String check_number;
    private String card_bank;
    private String payment_note;
    /**
     * Total of the receipt; when finalizing, the form screen requires it to equal cash plus check,
     * and card and others are not part of that check.
     */
    private double amount;
    private double cash_amount;
    private double check_amount;
    private double card_amount;
    private double others_amount;
    private String company_id;
    /**
     * The form screen treats a nonzero value as the id of a saved receipt, which it deletes before
     * inserting this one.
     */
    private int editing;
    private String collector_code;
    private int printed;
    private String start_date;
    private String end_date;

    public int getAdvance_receipt_id() {
        return advance_receipt_id;
    }

    public void setAdvance_receipt_id(int advance_receipt_id) {
        this.advance_receipt_id = advance_receipt_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAdvance_receipt_id_reference() {
        return advance_receipt_id_reference;
    }

    public void setAdvance_receipt_id_reference(int advance_receipt_id_reference) {
        this.advance_receipt_id_reference = advance_receipt_id_reference;
    }

    public String getCost_center_code() {
        return cost_center_code;
    }

    public void setCost_center_code(String cost_center_code) {
        this.cost_center_code = cost_center_code;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustomer_code() {
        return customer_code;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    public String getConcept_one() {
        // Lazy default: a null field becomes "" and stays "" even if the caller never writes it
        // back.
        if (this.concept_one == null) this.concept_one = "";
        return concept_one;
    }

    public void setConcept_one(String concept_one) {
        this.concept_one = concept_one;
    }

    public String getConcept_two() {
        if (this.concept_two == null) this.concept_two = "";
        return concept_two;
    }

    public void setConcept_two(String concept_two) {
        this.concept_two = concept_two;
    }

    public String getCard_number() {
        if (this.card_number == null) this.card_number = "";
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCheck_bank() {
        if (this.check_bank == null) this.check_bank = "";
        return check_bank;
    }

    public void setCheck_bank(String check_bank) {
        this.check_bank = check_bank;
    }

    /**
     * Unlike the card and check bank getters there is no null default, so callers must test for
     * null before calling string methods.
     */
    public String getCheck_number() {
        return check_number;
    }

    public void setCheck_number(String check_number) {
        this.check_number = check_number;
    }

    public String getCard_bank() {
        // Same lazy "" default as the other optional text fields.
        if (this.card_bank == null) this.card_bank = "";
        return card_bank;
    }

    public void setCard_bank(String card_bank) {
        this.card_bank = card_bank;
    }

    public String getPayment_note() {
        // Same lazy "" default; the form screen still checks for null and empty before showing it.
        if (this.payment_note == null) this.payment_note = "";
        return payment_note;
    }

    public void setPayment_note(String payment_note) {
        this.payment_note = payment_note;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(double cash_amount) {
        this.cash_amount = cash_amount;
    }

    public double getCheck_amount() {
        return check_amount;
    }

    public void setCheck_amount(double check_amount) {
        this.check_amount = check_amount;
    }

    public double getCard_amount() {
        return card_amount;
    }

    public void setCard_amount(double card_amount) {
        this.card_amount = card_amount;
    }

    public double getOthers_amount() {
        return others_amount;
    }

    public void setOthers_amount(double others_amount) {
        this.others_amount = others_amount;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public int getEditing() {
        return editing;
    }

    public void setEditing(int editing) {
        this.editing = editing;
    }

    public String getCollector_code() {
        return collector_code;
    }

    public void setCollector_code(String collector_code) {
        this.collector_code = collector_code;
    }

    public int getPrinted() {
        return printed;
    }

    public void setPrinted(int printed) {
        this.printed = printed;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
