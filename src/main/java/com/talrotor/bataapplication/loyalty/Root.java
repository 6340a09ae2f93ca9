/*
 * Holds the one customer that sits under root in the register body.
 */
package com.talrotor.bataapplication.loyalty;

public class Root {
    private Customer customer;

    public Root() {
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
