/*
 * Account deposit record whose number, IBAN, balances, currency, title and status are all stored
 * as strings; nothing here parses or validates them. Each field has a plain getter and setter.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Deposit implements Serializable{

    public String deposit_number;
    public String iban;
    /**
     * Balances are text, so callers must parse them before doing arithmetic, and parsing can fail
     * on empty or malformed values.
     */
    public String available_balance;
    public String currency;
    public String deposit_title;
    public String deposit_status;
    /**
     * balance and available_balance are separate fields; nothing here derives one from the other.
     */
    public String balance;

    public String getDeposit_status(){
        return this.deposit_status;
    }
    public void setDeposit_status(String deposit_status){
        this.deposit_status = deposit_status;
    }

    public String getBalance(){
        return this.balance;
    }
    public void setBalance(String balance){
        this.balance = balance;
    }


    public String getDeposit_number(){
        return this.deposit_number;
    }
    public void setDeposit_number(String deposit_number){
        this.deposit_number = deposit_number;
    }

    public String getIban(){
        return this.iban;
    }
    public void setIban(String iban){
        this.iban = iban;
    }
    public String getAvailable_balance(){
        return this.available_balance;
    }
    public void setAvailable_balance(String available_balance){
        this.available_balance = available_balance;
    }


    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public String getDeposit_title(){
        return this.deposit_title;
    }
    public void setDeposit_title(String deposit_title){
        this.deposit_title = deposit_title;
    }

}
