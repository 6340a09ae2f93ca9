package com.talrotor.bataapplication.loyalty;

/**
 * Points issued and redeemed on one transaction.
 */
public class Points {
    private String issued;
    private String redeemed;

    public Points() {
    }

    public String getIssued() {
        return issued;
    }

    public String getRedeemed() {
        return redeemed;
    }
}
