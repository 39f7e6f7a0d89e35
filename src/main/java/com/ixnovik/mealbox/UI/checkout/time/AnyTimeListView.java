/*
 * Lists the whole-day delivery options from model.Delivery.allDay and reports the DeliveryDayInfo
 * of a tapped row to a listener. onFinishInflate must run first to find the ListView, and setModel
 * then installs a fresh adapter and the click handler. Each row shows the option text, plus its
 * price when the price is positive.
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

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class AnyTimeListView extends RelativeLayout
{

	ListView listView;

	Models.DeliveryTimePricesInfo model;
	Listener listener;

	public interface Listener
	{
		void cellSelected(AnyTimeListView atlv, Models.DeliveryDayInfo ddi);
	}

	public AnyTimeListView(Context context)
	{
		super(context);
	}

	public AnyTimeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnyTimeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override protected void onFinishInflate()
	{
		super.onFinishInflate();
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void setModel(Models.DeliveryTimePricesInfo model, Listener l)
	{
		this.model = model;
		listener=l;
		// A new adapter on every call binds the list to the new model rather than the old one.
		ad = new TheAdapter();
		listView.setAdapter(ad);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The position maps straight into allDay, so the listener receives the exact array
				// entry shown.
				listener.cellSelected(AnyTimeListView.this, (Models.DeliveryDayInfo) ad.getItem(position));
			}
		});

	}

	private TheAdapter ad;

	class TheAdapter extends BaseAdapter
	{
		@Override public int getCount()
		{
			// A null allDay gives an empty list, but model and model.Delivery must not be null.
			return model.Delivery.allDay == null ? 0 : model.Delivery.allDay.length;
		}

		@Override public Object getItem(int pos)
		{
			return model.Delivery.allDay[pos];
		}

		@Override public long getItemId(int arg0)
		{
			// Every row reports id 0.
			return 0;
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
			Models.DeliveryDayInfo dhi = (Models.DeliveryDayInfo) getItem(arg0);
			// Concatenating with an empty string turns txt into a String.
			String t = "" + dhi.txt;
			// The price is appended only when it is above zero, so free options show only their
			// text.
			if (dhi.price > 0)
			{
				t += " " + CommonFunctions.kurusToTLText(dhi.price);
			}
			tv.setText(t);
			return arg1;
		}
	}

}
