/*
 * Holds a colour's name, code and whether it is picked, all with setters, so a screen can build
 * the choices and toggle them.
 */
package com.evnoza.common.model;

/**
 * A colour choice on the product screen, built from the product's variants.
 */
public class Color {

    private String colorName;
    private String colorCode;
    /**
     * Primitive, so a new Color starts unselected.
     */
    private boolean selected;

    public Color() {
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
