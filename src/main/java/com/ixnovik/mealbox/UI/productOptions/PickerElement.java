/*
 * Pairs an integer id with display text for picker lists, and toString returns the text so list
 * views show it.
 */
package com.ixnovik.mealbox.UI.productOptions;

public class PickerElement {
    public int id;
    public String text;
    public PickerElement(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public PickerElement() {
    }

    @Override
    public String toString() {
        return text;
    }
}
