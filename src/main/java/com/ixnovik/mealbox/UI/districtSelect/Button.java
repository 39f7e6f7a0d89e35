package com.ixnovik.mealbox.UI.districtSelect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;

/**
 * Shows the chosen district, or a prompt when none is stored yet. The text is read again whenever
 * the button is attached or becomes visible, so a choice made elsewhere shows up.
 */
public class Button extends TextView
{
    public Button(Context context) {
        super(context);
        setup();
    }

    public Button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    void setup()
    {
        if (ProgramVariables.getShared()!=null)
            setTypeface(ProgramVariables.getShared().fontBold);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility==View.VISIBLE) {
            refresh();
        }
    }

    void refresh()
    {
        String name= MarketClient.getDistrictName(getContext());
        setText(name!=null ? name : "Bölge Seçiniz");
    }
}
