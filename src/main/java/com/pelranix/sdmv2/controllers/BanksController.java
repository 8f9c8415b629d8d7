/*
 * Getters and setters pass values through unchanged with no checks, so a setter can still store
 * null after the "" defaults.
 */
package com.pelranix.sdmv2.controllers;

/**
 * Plain holder for a bank of a company. Strings start as "".
 */
public class BanksController {
    private String CompanyCode;
    private String BankCode;
    private String BankName;

    /**
     * The defaults let a field be read and concatenated before its setter has run, without a null
     * check.
     */
    public BanksController() {
        CompanyCode = "";
        BankCode = "";
        BankName = "";
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(String companyCode) {
        CompanyCode = companyCode;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }
}
