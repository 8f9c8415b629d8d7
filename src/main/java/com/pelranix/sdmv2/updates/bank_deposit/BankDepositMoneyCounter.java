/*
 * Holds one line of a deposit's cash breakdown: how many pieces of one denomination were counted
 * and whether they are coins. The four-argument constructor leaves counter_id at its default of
 * zero, and only setCounter_id assigns it.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

public class BankDepositMoneyCounter {

    private int counter_id;
    private int bank_deposit_id;
    /**
     * Number of pieces counted at this denomination, so the line's value is counter times
     * denomination; for example, 4 × 25.0 = 100.
     */
    private int counter;
    private double denomination;
    private boolean coin;

    public BankDepositMoneyCounter() {
    }

    public BankDepositMoneyCounter(int bank_deposit_id, int counter, double denomination, boolean coin) {
        this.bank_deposit_id = bank_deposit_id;
        this.counter = counter;
        this.denomination = denomination;
        this.coin = coin;
    }

    public int getCounter_id() {
        return counter_id;
    }

    public void setCounter_id(int counter_id) {
        this.counter_id = counter_id;
    }

    public int getBank_deposit_id() {
        return bank_deposit_id;
    }

    public void setBank_deposit_id(int bank_deposit_id) {
        this.bank_deposit_id = bank_deposit_id;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public double getDenomination() {
        return denomination;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public boolean isCoin() {
        return coin;
    }

    public void setCoin(boolean coin) {
        this.coin = coin;
    }
}
