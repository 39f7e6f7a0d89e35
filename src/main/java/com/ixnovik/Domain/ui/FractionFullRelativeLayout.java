/*
 * Reads and sets the layout's position as a fraction of its own width or height. A plain zOrder
 * value is stored alongside and plays no part in layout.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionFullRelativeLayout extends RelativeLayout {
    public FractionFullRelativeLayout(Context context) {
        super(context);
    }

    public FractionFullRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionFullRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * When the width is 0, as before layout, this returns the raw X in pixels, not a fraction.
     */
    public float getXFraction() {
        final int width = getWidth();
        return width == 0 ? getX() : getX() / getWidth();
    }

    float zOrder;
    public float getZOrder(){
        return zOrder;
    }
    public void setZOrder(float zOrder){
        this.zOrder = zOrder;
    }

    /**
     * With width 400, a fraction of 0.5 puts X at 200. Before layout, with width 0, X becomes
     * -9999, which puts the view off screen. Unlike setYFraction, each call also brings the view
     * to the front.
     */
    public void setXFraction(float xFraction) {
        final int width = getWidth();
        setX((width > 0) ? (xFraction * width) : -9999);
        bringToFront();
    }

    public float getYFraction() {
        final int height = getHeight();
        return height == 0 ? getY() : getY() / getHeight();
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        setY((height > 0) ? (yFraction * height) : -9999);

    }
}
