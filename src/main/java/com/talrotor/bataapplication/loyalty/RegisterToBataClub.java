package com.talrotor.bataapplication.loyalty;

/**
 * Body of the customer add call: {"root": {"customer": {...}}}.
 */
public class RegisterToBataClub {
    private Root root;

    public RegisterToBataClub() {
    }

    public void setRoot(Root root) {
        this.root = root;
    }
}
