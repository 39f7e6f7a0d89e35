/*
 * Drives a side panel where the user picks a pay-at-door payment method, accepts the agreement and
 * starts the delivery. The constructor inflates the panel, wires the agreement cell and the
 * continue button, and wraps everything in a RightSideView. setVisible opens or closes the panel
 * and, on opening, fetches the payment types once the list is empty. A tap on a row sets
 * selectedIndex and re-evaluates the continue button. Continue calls cm.makeDelivery with the
 * chosen model, and deliveryArrived hides the loading overlay. models and selectedIndex are shared
 * by the adapter, the button state and the continue handler.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnovik.Domain.ui.RightSideView;
import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.checkout.time.TimeCell;

import java.util.ArrayList;

public class PaymentTypeList implements CheckoutManager.DeliveryResultListener
{

	/**
	 * Stays null until the first successful fetch; while it is null the adapter reports zero rows.
	 */
	Models.DoorPaymentType[] models;

	/**
	 * -1 means nothing is selected yet; it is only ever set from a tapped row's index.
	 */
	int selectedIndex = -1;

	RelativeLayout view;
	ListView listView;

	TheAdapter adapter;
	RightSideView rsview;
	CheckoutManager cm;
	ViewGroupLoading loading;
	private RelativeLayout parent;
	private Activity activity;

	public PaymentTypeList(final Activity activity, RelativeLayout parent, final CheckoutManager cm, final CheckoutFragment cf)
	{
		this.cm = cm;
		this.activity = activity;
		this.parent = parent;
		int plres = R.layout.co_payment_door_type_list;
		if(ProgramVariables.isMealBox())
			plres=R.layout.co_payment_door_type_list_mb;
		view = (RelativeLayout) CommonFunctions.getInflater(activity).inflate(plres, null);


		view.setBackgroundColor(Color.TRANSPARENT);

		listView = (ListView) view.findViewById(R.id.listView);
		if(!ProgramVariables.isMealBox())
			listView.setBackgroundColor(Color.WHITE);
		cb = (AgreementCell) view.findViewById(R.id.cb);
		// The agreement cell needs the delivery and billing address ids before prepare, so
		// cm.selectedAdress and cm.selectedBillAdress must already be set.
		cb.adressId = cm.selectedAdress.iID();
		cb.billAdressId = cm.selectedBillAdress.iID();
		cb.prepare(activity);
		adapter = new TheAdapter();
		listView.setAdapter(adapter);

		// RightSideView places the panel inside parent at the shared left offset and controls its
		// open or closed state.
		rsview = new RightSideView(activity, view, parent, ProgramVariables.getShared().checkoutRightViewLeftOffset);

		loading = new ViewGroupLoading(view);

		continueButton=cm.prepareContinueTab(view.findViewById(R.id.panel_continue), new View.OnClickListener()
		{
			@Override public void onClick(View arg0)
			{
				// When the agreement is unchecked, an alert with one button is shown and no
				// delivery is attempted; that button's handler does nothing.
				if (cb.checked()==false)
				{
					CommonFunctions.showAlert(cm, "Siparişin oluşturulabilmesi için sözleşmenin kabul edilmesi gerekmektedir.", new String[]{ "Tamam" }, new CommonFunctions.DialogListener()
					{
						@Override public void resultSelected(int index)
						{

						}
					});
				}
				else
				{

					// The overlay stays up until deliveryArrived is called. models[selectedIndex]
					// is valid here because refreshButtonEnabled only enables the button for an
					// index within range.
					loading.setLoadingEnabled(true);
					cm.makeDelivery(cf, models[selectedIndex],PaymentTypeList.this);
				}
			}
		});
		// Starts disabled because neither models nor a selection exist yet.
		continueButton.setEnabled(false);
	}

	private View continueButton;

	@Override
	public void deliveryArrived(boolean error) {
		// The error flag is not checked; the overlay is cleared on success and on failure alike.
		loading.setLoadingEnabled(false);
	}

	void refreshButtonEnabled()
	{
		// Enabled only for a loaded list and an index within it: with 3 models, index 2 enables
		// the button, while -1 or 3 disables it.
		continueButton.setEnabled(models != null && selectedIndex >= 0 && selectedIndex < models.length);
	}

	public void setVisible(boolean visible)
	{
		rsview.setState(visible?RightSideView.STATE_OPEN:RightSideView.STATE_CLOSED, true);
		// Fetches only when the panel opens and the list is null or empty. A failed fetch, or a
		// result with no pay-at-door entries, is therefore retried on the next open.
		if(visible && (models==null || models.length<=0))
		{
			loading.setLoadingEnabled(true);
			MarketClient.Shared().CallServerMethod("/api/misc/getPaymentType/", "", Models.DoorPaymentTypeList.class, new MarketClientListener<Models.DoorPaymentTypeList>()
			{
				@Override public void resultReady(MarketResult<Models.DoorPaymentTypeList> result)
				{
					// On failure models is left as it was, but the loading overlay is still
					// cleared below.
					if (result.type == MarketResultType.Success)
					{
						// keep only the pay-at-door payment types
						ArrayList<Models.DoorPaymentType> doors = new ArrayList<Models.DoorPaymentType>();
						for (int i = 0; i < result.answer.Payments.length; ++i)
						{
							// Matches entries by an exact string comparison on PaymentTypeFile; a
							// null PaymentTypeFile would throw here.
							if (result.answer.Payments[i].PaymentTypeFile.equals("kapida_odeme"))
							{
								doors.add(result.answer.Payments[i]);
							}
						}
						models = new Models.DoorPaymentType[0];
						// toArray with a zero-length array allocates a new array of exactly the
						// filtered size.
						models = doors.toArray(models);
						adapter.notifyDataSetChanged();
					}
					// Runs for success and failure, so the overlay never stays stuck and the
					// button reflects the new list.
					loading.setLoadingEnabled(false);
					refreshButtonEnabled();
				}
			}, true, "Payments");
		}
	}

	class TheAdapter extends BaseAdapter
	{

		@Override public int getCount()
		{
			return models == null ? 0 : models.length;
		}

		@Override public Object getItem(int arg0)
		{
			return models[arg0];
		}

		@Override public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			// convertView is reused as a TimeCell; a new one is inflated at a fixed 55 dp height
			// only when there is nothing to recycle.
			final TimeCell tc = (TimeCell) arg1;
			if (tc == null)
			{
				int cellres = R.layout.co_time_cell;
				if(ProgramVariables.isMealBox())
					cellres=R.layout.co_time_cell_mb;
				arg1 = (TimeCell) CommonFunctions.getInflater(arg2.getContext()).inflate(cellres, arg2, false);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonVisualGenerator.dp2pxInt(55, arg2.getContext()));
				arg1.setLayoutParams(lp);
				final TimeCell cell = (TimeCell) arg1;
				// The listener is attached once per inflated cell and reads that cell's index at
				// click time.
				arg1.setOnClickListener(new View.OnClickListener()
				{

					@Override public void onClick(View arg0)
					{
						// getView rewrites cell.index on every bind, so a recycled cell reports
						// the row it currently shows.
						selectedIndex = cell.index;
						// Rebinding all rows makes only the newly chosen row show the selected
						// icon.
						notifyDataSetChanged();
						refreshButtonEnabled();
					}
				});
			}

			((TimeCell) arg1).index = arg0;

			Models.DoorPaymentType dpt = models[arg0];
			((TimeCell) arg1).labelTitle.setText(dpt.PaymentName);
			((TimeCell) arg1).setCellSelected(((TimeCell) arg1).index == selectedIndex);
			return arg1;
		}

	}
    /**
     * Found in the constructor; its checked state gates the continue action.
     */
    AgreementCell cb;
}
