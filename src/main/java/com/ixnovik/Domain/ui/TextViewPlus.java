package com.ixnovik.Domain.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.UI.ProgramVariables;

/**
 * A TextView in the app's normal font. The font is applied only once ProgramVariables exists;
 * before MainActivity has created it, the default font stays.
 */
public class TextViewPlus extends TextView {
    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TextViewPlus(Context context) {
        super(context);
        setup();
    }

    void setup(){
        if (ProgramVariables.getShared() != null)
            setTypeface(ProgramVariables.getShared().fontNormal);
    }
}
