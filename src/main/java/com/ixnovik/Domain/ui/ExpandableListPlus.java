/*
 * Adds no behaviour to ExpandableListView. Its three constructors pass straight to the matching
 * superclass constructors, so it can be built from code or from layout attributes.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableListPlus extends ExpandableListView{
    public ExpandableListPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableListPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListPlus(Context context) {
        super(context);
    }
}
