/*
 * Holds an option's id, name and its SubPayment list, all read-only; subPayments is null when
 * never filled, so callers check it before iterating.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * A payment option of GetPaymentOption with its sub-options.
 */
public class Payment {

    private String paymentId;
    private String paymentName;
    private List<SubPayment> subPayments;

    public Payment() {
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public List<SubPayment> getSubPayments() {
        return subPayments;
    }
}
