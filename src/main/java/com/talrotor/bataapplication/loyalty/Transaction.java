/*
 * Holds one transaction's number, amount and billing time, all as strings, plus its points, and
 * exposes getters only.
 */
package com.talrotor.bataapplication.loyalty;

public class Transaction {
    private String number;
    private String amount;
    private String billing_time;
    private Points points;

    public Transaction() {
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }

    public String getBilling_time() {
        return billing_time;
    }

    public Points getPoints() {
        return points;
    }
}
