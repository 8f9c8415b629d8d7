package com.pelranix.sdmv2.controllers;

/**
 * Plain holder for a bank account of a company. toString gives the spinner text "[bank] account",
 * the same text BanksModel.getAllBankAccountsLists shows.
 */
public class BankAccountController {
    private String CompanyCode;
    private String BankAccount;
    private String BankName;

    public BankAccountController() {
        CompanyCode = "";
        BankAccount = "";
        BankName = "";
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(String companyCode) {
        CompanyCode = companyCode;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    @Override
    public String toString() {
        return "[" + BankName + "] " + BankAccount;
    }
}
