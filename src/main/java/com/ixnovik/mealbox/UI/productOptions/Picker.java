/*
 * Creates its own Spinner in code, fills the whole frame with it and relays its selections through
 * listener. The options live in an adapter that only setOptions builds, so setselectedIndex and
 * getSelectedElement have nothing to work on before it is called. The selection callback looks the
 * element up in the current adapter by position.
 */
package com.ixnovik.mealbox.UI.productOptions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.Vector;

/**
 * A spinner of PickerElements. Spinner positions match the options one-to-one, with no prompt
 * row, and every selection, the first one included, is reported to listener.
 */
public class Picker extends FrameLayout
{
    public interface Listener
    {
        void onSelectionChange(PickerElement selectedElement, int index);
    }

    public Spinner spinner;
    public Listener listener;
    /**
     * Null until setOptions; replaced on each call, so a selection always reads the current
     * options.
     */
    ArrayAdapter<PickerElement> adapter;

    public Picker(Context context) {
        super(context);
        init();
    }

    public Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Picker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor ends here, so the spinner exists however the view was created.
     */
    void init()
    {
        spinner = new Spinner(getContext());
        addView(spinner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made while no listener is set is dropped, not replayed later.
                if (listener != null)
                    listener.onSelectionChange(adapter.getItem(position), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setOptions(Vector<PickerElement> options)
    {
        // Each row shows PickerElement.toString, as ArrayAdapter displays its items that way.
        adapter = new ArrayAdapter<PickerElement>(getContext(), android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setselectedIndex(int index)
    {
        // Goes through the spinner, so a changed position reaches listener through onItemSelected
        // just as a user's choice does.
        spinner.setSelection(index);
    }

    public PickerElement getSelectedElement()
    {
        // Null when nothing is selected, e.g. before setOptions or with an empty list.
        return (PickerElement) spinner.getSelectedItem();
    }
}
