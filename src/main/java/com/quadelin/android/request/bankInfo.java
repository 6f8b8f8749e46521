/*
 * Holds the bank card details entered for a withdrawal: card number, holder name, bank name, the
 * country code and the mobile number, as public fields with matching getters and setters.
 */
package com.quadelin.android.request;

public class bankInfo {
    public String  bankCardNo;
    public String cashName;
    public String bankName;
    public String bankCountryCode;
    public String bankMobile;

    /**
     * Values are stored exactly as passed, with no trimming, format checks or null checks.
     */
    public bankInfo(String bankCardNo ,String cashName ,String bankName ,String bankCountryCode ,String bankMobile){
        this.bankCardNo = bankCardNo;
        this.cashName=cashName;
        this.bankName = bankName;
        this.bankCountryCode = bankCountryCode;;
        this.bankMobile = bankMobile;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankCountryCode() {
        return bankCountryCode;
    }

    public String getBankMobile() {
        return bankMobile;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCashName() {
        return cashName;
    }

    /**
     * Setters replace single fields, so an instance can be filled in or corrected after
     * construction.
     */
    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankCountryCode(String bankCountryCode) {
        this.bankCountryCode = bankCountryCode;
    }

    public void setBankMobile(String bankMobile) {
        this.bankMobile = bankMobile;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }
}
