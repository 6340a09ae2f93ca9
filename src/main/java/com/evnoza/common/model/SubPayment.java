package com.evnoza.common.model;

/**
 * A sub-option of a payment option, such as a bank or a wallet.
 */
public class SubPayment {

    private String name;
    private String payId;

    public SubPayment() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayId() {
        return payId;
    }

    /**
     * The spinner shows the name, since ArrayAdapter displays each item's toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
