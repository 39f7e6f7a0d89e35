/*
 * A row with a checkbox, checked by default, that tells whether the bill address is the same as
 * the delivery address.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class BillAddressToggleCell extends RelativeLayout
{
	CheckBox toggle;
	public BillAddressToggleCell(Context context)
	{
		super(context);
	}
	
	public BillAddressToggleCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BillAddressToggleCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		toggle=(CheckBox)findViewById(R.id.toggle);
		if(ProgramVariables.getShared()!=null)
			toggle.setTypeface(ProgramVariables.getShared().fontNormal);
	
		// Checked right after inflation, so the bill-address step is skipped unless the user
		// unchecks the box.
		if(toggle!=null)
			toggle.setChecked(true);
	}
	public boolean isChecked()
	{
		// Needs onFinishInflate to have found the checkbox first.
		return toggle.isChecked();
	}
}
