/*
 * A list row that shows one address as multi-line text, with a selection icon and an edit button.
 * Its child views are looked up in onFinishInflate, so it must be inflated from a layout that has
 * those ids before setModel or setCellSelected is called.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.ImageButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class AdressInfoCell extends RelativeLayout
{
	
	public int index;
	public ImageView icon;
		public TextView tvContent;
	public ImageButtonPlus buttonEdit;
	private Models.AdressInfo model;
	
	public AdressInfoCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		
	}
	
	public AdressInfoCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}
	
	public AdressInfoCell(Context context)
	{
		super(context);
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		tvContent=(TextView) findViewById(R.id.textview_content);
		// Falls back to the layout font when the shared program variables are not yet set up.
		if(ProgramVariables.getShared()!=null)
			tvContent.setTypeface(ProgramVariables.getShared().fontNormal);
		icon=(ImageView) findViewById(R.id.icon);
		
		buttonEdit=(ImageButtonPlus) findViewById(R.id.button_edit);
	}

	public Models.AdressInfo getModel()
	{
		return model;
	}
	
	String emptyIfNull(String s)
	{
		return s==null?"":s;
	}
	public void setModel(Models.AdressInfo ai)
	{
		model=ai;
		// Name, street line with plaza, district-city/town, two phones and a second address text,
		// separated by blank lines; only Plaza and District are blanked, since String.format
		// prints other null fields as "null".
		String fullName= String.format("%s\n\n%s %s %s-%s/%s\n\n%s\n\n%s\n\n%s"
				,ai.Name
				,ai.Adress
				,emptyIfNull(ai.Plaza)
				,emptyIfNull(ai.District)
				,ai.City
				,ai.Town
				,ai.HomePhone
				,ai.CellPhone
				,ai.CustomerAddressText2
		);
		tvContent.setText(fullName);
	}
	int selectedImageRes()
	{
		return ProgramVariables.isMealBox()? R.drawable.co_adress_cell_selected_mb: R.drawable.co_adress_cell_selected;
	}
	int unSelectedImageRes()
	{
		return ProgramVariables.isMealBox()? R.drawable.co_adress_cell_unselected_mb: R.drawable.co_adress_cell_unselected;
	}
	/**
	 * Chooses the MealBox or default drawable on every call, so the look follows
	 * ProgramVariables.isMealBox() at that moment.
	 */
	public void setCellSelected(boolean selected)
	{
		if(selected)
		{
			icon.setImageResource(selectedImageRes());
		}else {
			icon.setImageResource(unSelectedImageRes());
		}
	}
	
}
