/*
 * Tints the background drawable of a TextViewPlus by button state. Every setPressed or setEnabled
 * call reapplies a multiply colour filter, so the background looks darker while pressed and faded
 * while disabled.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class ButtonPlus extends TextViewPlus {
    int textColor;
    boolean useAutoStateConfiguration =true;
    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ButtonPlus(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        useAutoStateConfiguration = true;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        refreshTint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshTint();
    }

    /**
     * Does nothing unless useAutoStateConfiguration is set. Enabled and pressed gives grey
     * 0xFF808080, which roughly halves each colour channel. Enabled and released gives opaque
     * white, which leaves the background as it is. Disabled gives white with alpha 0x40, which
     * lowers the opacity.
     */
    void refreshTint(){
        if(useAutoStateConfiguration){
            boolean enabled = isEnabled();
            boolean pressed = isPressed();

            if(enabled){
                if(pressed){
                    setColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
                }else{


                    setColorFilter(0xFFFFFFFF,PorterDuff.Mode.MULTIPLY);
                }
            }else{


                setColorFilter(0x40FFFFFF,PorterDuff.Mode.MULTIPLY);

            }

        }
    }

    /**
     * Without a background nothing happens. Otherwise the filter goes on the background drawable,
     * and invalidate makes the new tint show at once.
     */
    private void setColorFilter(int f,PorterDuff.Mode mode){

        if (getBackground() != null) {
            getBackground().setColorFilter(f,mode);

            invalidate();
        }
    }
}
