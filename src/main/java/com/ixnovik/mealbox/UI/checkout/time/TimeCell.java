/*
 * Provides the row view used by the payment type list, with a title, optional subtitle, spinner
 * and a selection icon. onFinishInflate finds these children and applies the shared bold font when
 * it is available. The adapter writes index on each bind. setCellSelected swaps the icon between
 * selected and unselected drawables, picking the MealBox variants when that brand is active.
 */
package com.ixnovik.mealbox.UI.checkout.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Model.TimeManager;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class TimeCell extends RelativeLayout
{

	public ImageView icon;
	public TextView labelTitle;
	public TextView labelSubTitle;
	public Spinner spinner;
	/**
	 * Set by the adapter to the row being shown and read by click handlers to learn which row was
	 * tapped.
	 */
	public int index;
	public int kurus;
	public Object obj;
	public boolean hasContent = false;
	public boolean contentFilled = false;

	public TimeCell(Context context)
	{
		super(context);
	}

	public TimeCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TimeCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override protected void onFinishInflate()
	{
		super.onFinishInflate();
		labelTitle = (TextView) findViewById(R.id.label_title);
		labelSubTitle = (TextView) findViewById(R.id.label_sub_title);
		spinner = (Spinner) findViewById(R.id.spinner);

		if(ProgramVariables.getShared()!=null)
		{
			labelTitle.setTypeface(ProgramVariables.getShared().fontBold);
			// The subtitle is not present in every cell layout, so it is null-checked before the
			// font is set.
			if(labelSubTitle!=null)
				labelSubTitle.setTypeface(ProgramVariables.getShared().fontBold);
		}

		// setCellSelected needs this icon, so every layout using this cell must contain it.
		icon = (ImageView) findViewById(R.id.icon);

	
	}

	/**
	 * Prints the date strings for day offsets 0, 1, 2, -10 and 0 again to standard output.
	 */
	void timeManagerTest()
	{
		System.out.println(TimeManager.getTime(0).getDateString());
		System.out.println(TimeManager.getTime(1).getDateString());
		System.out.println(TimeManager.getTime(2).getDateString());
		System.out.println(TimeManager.getTime(-10).getDateString());
		System.out.println(TimeManager.getTime(0).getDateString());
	}

	int selectedImageRes()
	{
		// The drawable depends on the brand check, so both resources must exist.
		return ProgramVariables.isMealBox() ? R.drawable.co_adress_cell_selected_mb : R.drawable.co_adress_cell_selected;
	}

	int unSelectedImageRes()
	{
		return ProgramVariables.isMealBox() ? R.drawable.co_adress_cell_unselected_mb : R.drawable.co_adress_cell_unselected;
	}

	/**
	 * Only the icon changes; the text and background keep their state.
	 */
	public void setCellSelected(boolean v)
	{
		if (v)
		{
			icon.setImageResource(selectedImageRes());
		}
		else
		{
			icon.setImageResource(unSelectedImageRes());
		}
	}
}
