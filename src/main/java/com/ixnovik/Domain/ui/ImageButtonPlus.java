/*
 * Tints an ImageButton by state. Every setPressed or setEnabled call reapplies a multiply filter
 * through ImageView.setColorFilter, so the image is tinted rather than the background. Each
 * constructor calls setup, which does nothing.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonPlus extends ImageButton{
    public ImageButtonPlus(Context context) {
        super(context);
        setup();
    }

    public ImageButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ImageButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    void setup(){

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
     * There is no switch to turn tinting off. Pressed gives grey 0xFF808080, which darkens the
     * image. Enabled and released gives opaque white, which leaves it unchanged. Disabled gives
     * white with alpha 0x40, which fades it.
     */
    void refreshTint(){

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
