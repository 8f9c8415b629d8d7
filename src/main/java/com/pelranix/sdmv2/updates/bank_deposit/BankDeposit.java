/*
 * Holds one bank deposit record as plain fields with getters and setters, with no validation or
 * logic of its own. BankDepositModel returns filled instances. The list screen shows them and acts
 * on them. The detail screen reads the header values, receipts, money counters and voucher bytes
 * for display. The lists and the voucher array are stored and returned as the same references, so
 * a change made through a getter's result is seen by every holder of the object.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;

import java.util.ArrayList;

public class BankDeposit {
    /**
     * Key that the list screen sends as a string extra to open the detail screen, which loads a
     * record only when the parsed value is above 0.
     */
    private int bank_deposit_id;
    private int status;
    private int bank_deposit_id_reference;
    private String company_id;
    private String cost_center_code;
    private String seller_code;
    private String bank_deposit_date;
    private String receipts_date;
    private String bank_account;
    private String bank_name;

    /**
     * Shown on the detail screen after the currency prefix; it is set on its own, independently of
     * cash_amount and cheque_amount.
     */
    private double total_amount;
    private double cash_amount;
    private double cheque_amount;
    private String note;

    /**
     * Kept beside the Voucher bytes; both screens preview the image from the byte array, not from
     * this string.
     */
    private String voucher_image;
    private byte[] Voucher;
    /**
     * Receipts grouped into the deposit; the detail screen shows its size as the receipt count and
     * lists each entry, so it must be non-null before that screen displays the record.
     */
    private ArrayList<ReceivablesHeaderController> details;
    /**
     * Breakdown rows for the money-counter dialog; the list screen skips the dialog when this list
     * is empty.
     */
    private ArrayList<BankDepositMoneyCounter> moneyCounters;

    private String to_date;

    public int getBank_deposit_id() {
        return bank_deposit_id;
    }

    public void setBank_deposit_id(int bank_deposit_id) {
        this.bank_deposit_id = bank_deposit_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBank_deposit_id_reference() {
        return bank_deposit_id_reference;
    }

    public void setBank_deposit_id_reference(int bank_deposit_id_reference) {
        this.bank_deposit_id_reference = bank_deposit_id_reference;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCost_center_code() {
        return cost_center_code;
    }

    public void setCost_center_code(String cost_center_code) {
        this.cost_center_code = cost_center_code;
    }

    public String getSeller_code() {
        return seller_code;
    }

    public void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    public String getBank_deposit_date() {
        return bank_deposit_date;
    }

    public void setBank_deposit_date(String bank_deposit_date) {
        this.bank_deposit_date = bank_deposit_date;
    }

    public String getReceipts_date() {
        return receipts_date;
    }

    public void setReceipts_date(String receipts_date) {
        this.receipts_date = receipts_date;
    }

    public String getBank_account() {
        return bank_account;
    }

    public void setBank_account(String bank_account) {
        this.bank_account = bank_account;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public double getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(double cash_amount) {
        this.cash_amount = cash_amount;
    }

    public double getCheque_amount() {
        return cheque_amount;
    }

    public void setCheque_amount(double cheque_amount) {
        this.cheque_amount = cheque_amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<ReceivablesHeaderController> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<ReceivablesHeaderController> details) {
        this.details = details;
    }

    public String getVoucher_image() {
        return voucher_image;
    }

    public void setVoucher_image(String voucher_image) {
        this.voucher_image = voucher_image;
    }

    public ArrayList<BankDepositMoneyCounter> getMoneyCounters() {
        return moneyCounters;
    }

    public void setMoneyCounters(ArrayList<BankDepositMoneyCounter> moneyCounters) {
        this.moneyCounters = moneyCounters;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    /**
     * A null result means the deposit has no voucher, which the detail screen turns into an alert
     * instead of a preview.
     */
    public byte[] getVoucher() {
        return Voucher;
    }

    public void setVoucher(byte[] voucher) {
        Voucher = voucher;
    }
}
