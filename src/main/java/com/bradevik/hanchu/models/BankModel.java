/*
 * Plain data holder for one bank account, with a getter and setter per field and no checks; the
 * key is named id, not _id as in the other models, so its accessors are getId and setId.
 */
package com.bradevik.hanchu.models;

/**
 * One bank account of the user.
 */
public class BankModel {
    private String id;
    private String name;
    /**
     * Held as text, so leading zeros of an account number survive.
     */
    private String accountNumber;
    private String branch;
    private String bank;
    private String ifscCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }
}
