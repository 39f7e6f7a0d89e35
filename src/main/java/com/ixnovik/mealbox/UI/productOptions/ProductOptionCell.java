/*
 * Shows one option group of a product as a row with a title, a picker of its options and the
 * chosen option's image. onFinishInflate looks up the views, so the cell must come from a layout
 * before setModel fills the picker and selects a position. On each pick the cell refreshes the
 * image and passes itself to its Listener, which then reads getSelectedIndex and index.
 */
package com.ixnovik.mealbox.UI.productOptions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

import java.util.Vector;

public class ProductOptionCell extends RelativeLayout implements Picker.Listener
{
    public ImageView icon;
    public Picker picker;
    public TextView title;

    public interface Listener
    {
        abstract public void itemSelected(ProductOptionCell cell);
    }

    public ProductOptionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProductOptionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductOptionCell(Context context) {
        super(context);
    }

    public Listener listener;

    /**
     * Picker positions match Item.options positions one to one. An option with a nonzero Cost gets
     * a bracketed suffix: the Cost plus " ekle" when positive, or its absolute value plus " çıkar"
     * when negative. When CMOCanNull is 1, the Price plus " yerine " comes first.
     */
    public void setModel(Models.ProductOptionItem Item, int selectedIndex, int index)
    {
        this.index = index;
        this.optionItem = Item;

        Vector<PickerElement> Elements = new Vector<PickerElement>(Item.options.length);
        for (int i = 0; i < Item.options.length; i++)
        {
            Models.ProductOption op = Item.options[i];
            String nn = op.name;
            if (op.Cost  != 0)
            {
                String n = "";
                if (Item.CMOCanNull == 1)
                    n += CommonFunctions.kurusToTLText(op.Price) + " yerine ";
                if (op.Cost> 0)
                    n += CommonFunctions.kurusToTLText(op.Cost) + " ekle";
                else if (op.Cost< 0)
                    n += CommonFunctions.kurusToTLText(-op.Cost) + " çıkar";

                if (n.length() > 0)
                {
                    n = " (" + n + ")";
                    nn += n;
                }
            }
            Elements.add(new PickerElement(op.idAsInt(), nn));
        }

        picker.setOptions(Elements);
        picker.setselectedIndex(selectedIndex);
        title.setText(Item.visibleName);
        selectedIndexChanged();
    }

    /**
     * Clearing first keeps a recycled cell from showing the previous option's picture when the new
     * option has no image.
     */
    void selectedIndexChanged()
    {
        icon.setImageBitmap(null);
        Models.ProductOption smodel = optionItem.options[picker.spinner.getSelectedItemPosition()  ];
        if (smodel.image != null)
        {
            smodel.image.loadImageFor(icon);
        }
    }
    /**
     * setModel and selectedIndexChanged depend on these fields, so they only work after inflation
     * has finished.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        picker = (Picker) findViewById(R.id.picker);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        ProgramVariables pv = ProgramVariables.getShared();
        if (pv != null)
            title.setTypeface(pv.fontBold);
        picker.listener = this;
    }

    /**
     * The spinner position doubles as the index into optionItem.options.
     */
    public int getSelectedIndex()
    {
        return  picker.spinner.getSelectedItemPosition();
    }

    public Models.ProductOptionItem optionItem;
    /**
     * The row position given by setModel; it lets the listener know which option group changed.
     */
    public int index;

    @Override
    public void onSelectionChange(PickerElement selectedElement, int index) {
        selectedIndexChanged();
        if (listener != null) listener.itemSelected(this);
    }
}
