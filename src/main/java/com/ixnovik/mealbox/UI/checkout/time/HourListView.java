/*
 * Shows one delivery day as a title above a list of hour-range rows taken from a DeliveryDayInfo.
 * A tap turns the row's start time into a DeliveryTimeInfo for that day and passes it to the
 * listener together with the row's displayed text. The adapter is created in onFinishInflate but
 * attached only by the DeliveryDayInfo overload of setProperties. The String overload only updates
 * the title, hours, offset and listener, and ddi must be set before the list asks for rows.
 */
package com.ixnovik.mealbox.UI.checkout.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.ImageButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.TimeManager;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class HourListView extends RelativeLayout
{

	public TextView labelTitle;
	public ImageButtonPlus buttonLeft;
	public ImageButtonPlus buttonRight;
	public ListView listView;

	private int startHour;
	private int endHour;

	/**
	 * Written only by the String overload of setProperties.
	 */
	public int dayOffset;

	public String title;

	private Models.DeliveryDayInfo ddi;

	private Listener listener;

	public interface Listener
	{
		void cellSelected(HourListView hlv, Models.DeliveryTimeInfo dti, Models.DeliveryHourInfo dhi, CharSequence text);
	}

	public HourListView(Context context)
	{
		super(context);
	}

	public HourListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HourListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override protected void onFinishInflate()
	{
		super.onFinishInflate();
		buttonRight = (ImageButtonPlus) findViewById(R.id.button_right);
		buttonLeft = (ImageButtonPlus) findViewById(R.id.button_left);
		labelTitle = (TextView) findViewById(R.id.label_title);
		// The font is applied only when the shared program variables exist.
		if(ProgramVariables.getShared()!=null)
			labelTitle.setTypeface(ProgramVariables.getShared().fontNormal);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new TheAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override public void onItemClick(AdapterView<?> arg0, View resView, int arg2, long arg3)
			{
				TextView tv = (TextView) resView.findViewById(R.id.label_title);
				// TimeManager supplies a time object for the day; its hour, minute and type are
				// overwritten below.
				Models.DeliveryTimeInfo dti = TimeManager.getTime(ddi.day);
				Models.DeliveryHourInfo ti = ddi.hours[arg2];
				// hour is formatted as "HH:mm"
				int ind = ti.hour.indexOf(":");
				dti.Hour = Integer.parseInt(ti.hour.substring(0, ind));
				dti.Minute = Integer.parseInt(ti.hour.substring(ind + 1));
				dti.Type=0;
				// The text passed on is the row label, including any price suffix.
				listener.cellSelected(HourListView.this, dti, ddi.hours[arg2], tv.getText());
			}
		});
	}

	/**
	 * Only ddi and the listener are kept from these arguments; the title comes from ddi.txt.
	 */
	public void setProperties(Models.DeliveryDayInfo ddi, int startHour, int endHour, int dayOffset, Listener listener)
	{

		this.title = ddi.txt;
		this.ddi=ddi;
		this.listener = listener;
		labelTitle.setText(ddi.txt);

		// Attaching the adapter here is what makes the rows appear.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void setProperties(String title, int startHour, int endHour, int dayOffset, Listener listener)
	{

		this.startHour = startHour;
		this.title = title;
		this.endHour = endHour;
		this.dayOffset = dayOffset;
		this.listener = listener;
		labelTitle.setText(title);

		// This only refreshes the adapter if the other overload has already attached it and set
		// ddi.
		adapter.notifyDataSetChanged();
	}

	public String getTitle()
	{
		return this.title;
	}

	TheAdapter adapter;

	class TheAdapter extends BaseAdapter
	{

		@Override public int getCount()
		{
			// Reads ddi.hours directly, so ddi must be set before the list is laid out.
			return ddi.hours.length;
		}

		@Override public Object getItem(int pos)
		{
			return ddi.hours[pos];
		}

		@Override public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			if (arg1 == null)
			{
				int cellres=R.layout.co_time_hour_cell;
				if(ProgramVariables.isMealBox())
					cellres=R.layout.co_time_hour_cell_mb;
				arg1 = CommonFunctions.getInflater(getContext()).inflate(cellres, arg2, false);
			}

			TextView tv = (TextView) arg1.findViewById(R.id.label_title);
			Models.DeliveryHourInfo dhi = ddi.hours[arg0];
			// Builds a range such as "12:00-13:00". Any nonzero price, negative ones included,
			// adds four spaces and the formatted price.
			CharSequence text = dhi.hour + "-" + dhi.hourMax;
			if (dhi.price != 0)
			{
				text = text + "" + "    " + CommonFunctions.kurusToTLText(dhi.price);

			}
			tv.setText(text);

			return arg1;
		}

	}

}
