/*
 * Shows a four-row price summary for the checkout built from a CheckoutManager: total, discount,
 * delivery fee and amount due, the last one in bold. onFinishInflate must run before prepare,
 * because it creates the row vector and the adapter that prepare fills. prepare builds each row
 * view up front, gives every row an equal share of this view's height, and then refreshes the
 * list. The adapter hands back those prebuilt rows instead of recycling views.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;

import java.util.Vector;

public class PaymentSummaryView extends RelativeLayout
{

	ListView listView;
	/**
	 * Holds the row views themselves, in display order; the adapter reads its size and items
	 * directly.
	 */
	Vector<PaymentSummaryLine> cells;

	theadapter adapter;

	public PaymentSummaryView(Context context)
	{
		super(context);
	}

	public PaymentSummaryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PaymentSummaryView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (ProgramVariables.isMealBox())
		{
			this.setBackgroundResource(R.drawable.co_cell_background_mb);
		}
		listView = (ListView) findViewById(R.id.listView1);
		cells = new Vector<PaymentSummaryLine>();
		adapter = new theadapter();
		listView.setAdapter(adapter);
		}

	public void prepare(CheckoutManager cm)
	{
		addLine("Toplam Tutar", cm.basket.rawPrice, false);
		// The discount is the raw price minus the basket total; for example 5000 minus 4200 shows
		// 800 kuruş.
		addLine("İndirim", cm.basket.rawPrice - cm.basket.totalKurus, false);
		addLine("Teslimat Ücreti", cm.deliveryPrice, false);
		// The amount due adds the delivery price to the discounted total, and it is the only bold
		// row.
		addLine("Ödenecek Tutar", cm.basket.totalKurus + cm.deliveryPrice, true);

		// split the view's height evenly between the lines
		int height = getLayoutParams().height;
		// Takes the pixel height from this view's layout params and divides it by the row count
		// with integer division, so 402 px over 4 rows gives 100 px each. Each call to prepare
		// appends four more rows, which shrinks the share per row.
		height /= cells.size();

		for (PaymentSummaryLine li : cells)
		{
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			li.setLayoutParams(lp);
		}
		adapter.notifyDataSetChanged();
	}

	void addLine(String key, int price, boolean bold)
	{
		// Prices are handled in kuruş and turned into display text only here.
		String value = CommonFunctions.kurusToTLText(price);
		int sumres = R.layout.co_payout_summary_line;
		if(ProgramVariables.isMealBox())
			sumres=R.layout.co_payout_summary_line_mb;
		// The row is inflated without a parent; prepare later replaces its layout params with
		// list-item params.
		PaymentSummaryLine psl = (PaymentSummaryLine) CommonFunctions.getInflater(getContext()).inflate(sumres, null);
		psl.setTexts(value, key);
		if (bold)
		{
			psl.makeBold();
		}
		cells.add(psl);

	}

	class theadapter extends BaseAdapter
	{

		@Override public int getCount()
		{
			return cells.size();
		}

		@Override public Object getItem(int arg0)
		{
			return cells.get(arg0);
		}

		@Override public long getItemId(int arg0)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			// convertView is ignored, so the ListView always shows the exact row object that
			// addLine created.
			return cells.get(arg0);
		}

	}
}
