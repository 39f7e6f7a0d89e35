/*
 * A checkout fragment for choosing how to pay. It builds its view once and returns that same view
 * on later onCreateView calls. The view shows a summary and a three-row list: credit card, pay at
 * door and account credit. Each row is a TimeCell whose obj holds its click handler, and the
 * list's item-click listener calls it. The card row opens the CreditCardController panel, the door
 * row shows the PaymentTypeList, and the credit row pays from the balance fetched while the cells
 * are built. Card scan results come back through onActivityResult.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnovik.Domain.ui.RightSideView;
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

public class PaymentMain extends CheckoutFragment {
	/**
	 * Positions in both cells and the list; CELL_COUNT sizes the cells array.
	 */
	static final int INDEX_CREDIT_CARD = 0;
	static final int INDEX_DOOR_PAYMENT = 1;
	static final int INDEX_OM_CREDIT = 2;
	static final int CELL_COUNT = 3;

	public CheckoutManager checkoutManager;
	private ListView listView;

	private TimeCell cells[];
	private TheAdapter adapter;

	PaymentSummaryView summary;
	PaymentTypeList typeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout vg;
		// Reusing the existing view avoids rebuilding the cells and repeating the balance request.
		// checkoutManager must be set before the first call, because the summary, the balance
		// request and the card controller all use it.
		if (view != null)
			vg = view;
		else {
			view = (RelativeLayout) inflater.inflate(
					ProgramVariables.isMealBox() ? R.layout.co_payment_main_mb
							: R.layout.co_payment_main, container, false);
			summary = (PaymentSummaryView) view.findViewById(R.id.summary);
			summary.prepare(checkoutManager);
			listView = (ListView) view.findViewById(R.id.listView);

			// Cells must exist before the adapter reads them. The row handlers look up ccc and
			// typeList only when tapped, so creating those later in this block is enough.
			initCells(inflater);
			adapter = new TheAdapter();
			initCardInfoPanel(inflater);
			listView.setAdapter(adapter);
			// Clicking a row (a tap, or the centre key on a selected row) runs its handler; selecting
			// it with the keys alone does not. The view passed in is the TimeCell itself, since
			// getView returns the cells directly.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					((View.OnClickListener) cells[position].obj).onClick(view);
				}
			});
			listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			
			initCCC();
			typeList = new PaymentTypeList(getActivity(), view, checkoutManager, this);
			
			adapter.notifyDataSetChanged();
			vg = view;
		}
		return vg;
	}
	CreditCardController ccc;

	/**
	 * Passing this fragment as the controller's host makes camera results arrive in
	 * onActivityResult below.
	 */
	private void initCCC() {
		ccc = new CreditCardController(getActivity(), view, this);
		ccc.SetCM(checkoutManager);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the camera request code is handled; other codes get just the superclass handling.
		switch(requestCode)
		{
		case CreditCardController.CAMERA_ACTIVITY_REQUEST:
			ccc.handleCameraRequest(resultCode,data);
			break;
		}
	}

	/**
	 * Stays null until a getBalance call succeeds with a non-null answer; the credit row does
	 * nothing while it is null.
	 */
	private Models.BalanceInfo balanceInfo;

	private void initCardInfoPanel(LayoutInflater inflater) {
	}

	void initCells(LayoutInflater inflater) {
		cells = new TimeCell[CELL_COUNT];
		TimeCell cccell = generateWithLabel(inflater, INDEX_CREDIT_CARD,
				"HEMEN KREDİ KARTI İLE ÖDE", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ccc.setState(RightSideView.STATE_OPEN, true);
					}
				});
		cccell.icon.setImageResource(R.drawable.co_p_cc);
		TimeCell dcell = generateWithLabel(inflater, INDEX_DOOR_PAYMENT,
				"KAPIDA ÖDE", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						typeList.setVisible(true);
					}
				});
		dcell.icon.setImageResource(R.drawable.co_p_door);
		final TimeCell omcrcell = generateWithLabel(inflater, INDEX_OM_CREDIT,
				"MEALBOX KREDİ İLE ÖDE", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked view is the TimeCell itself because the adapter returns the
						// cells directly.
						TimeCell cell = (TimeCell) v;
						CharSequence text = cell.labelSubTitle.getText();
						// An empty subtitle means the balance response has not arrived yet, since
						// it is cleared to "" below.
						if (text == null || text.length() <= 0)
							return;
						if (balanceInfo == null)
							return;
						// Amounts compare in kuruş. For example, a balance of 1500 against a total
						// of 2000 shows the alert, while 2500 against 2000 requests the payment;
						// the result listener ignores the outcome.
						int balanceInKurus = balanceInfo.balanceInKurus();
						if (balanceInKurus < checkoutManager
								.totalKurusToPay()) {
							CommonFunctions
									.showAlert(
											checkoutManager,
											"Yeterli Online Krediniz bulunmamaktadır!",
											new String[] { "Tamam" }, null);
						} else {
							checkoutManager.makePaymentWithID(
									PaymentMain.this,
									71,
									new CheckoutManager.DeliveryResultListener() {

										@Override
										public void deliveryArrived(
												boolean error) {
										}

									});
						}
					}
				});
		omcrcell.labelSubTitle.setText("");
		String parameters = "";
		parameters = MarketClient.addAuthorization(checkoutManager, parameters);
		MarketClient
				.Shared()
				.CallServerMethod(
						"/api/user/getBalance/",
						parameters,
						Models.BalanceInfo.class,
						new MarketClientListener<Models.BalanceInfo>() {

							@Override
							public void resultReady(
									MarketResult<Models.BalanceInfo> result) {
								// Failure or a null answer shows kurusToTLText(0). The subtitle is
								// then non-empty, so the balanceInfo check is what stops payment
								// in that case.
								int kurus = 0;

								if (result.type == MarketResultType.Success) {
									Models.BalanceInfo bi = result.answer;
									if (bi != null) {
										kurus = bi.balanceInKurus();
									}
									balanceInfo = bi;

								}
								omcrcell.labelSubTitle
										.setText(CommonFunctions
												.kurusToTLText(kurus));
							}
						}, true);

	}

	TimeCell cell(int index) {
		return cells[index];
	}

	/**
	 * Inflates a themed cell, sets its title and adds a plain View as the last child using
	 * generateFullScreenRelativeLayoutParameters. It stores the handler in obj for the list's
	 * item-click listener and records the cell at index i in cells.
	 */
	TimeCell generateWithLabel(LayoutInflater inflater, int i, String string,
			View.OnClickListener clickAction) {
		TimeCell tc = (TimeCell) inflater
				.inflate(
						ProgramVariables.isMealBox() ? R.layout.co_payment_cell_mb
								: R.layout.co_payment_cell, null);
		tc.labelTitle.setText(string);
		View button = new View(tc.getContext());
		button.setLayoutParams(CommonVisualGenerator.getShared()
				.generateFullScreenRelativeLayoutParameters());
		tc.addView(button);
		tc.obj = clickAction;
		cells[i] = tc;
		return tc;
	}

	@Override
	public String getTitle() {
		return "Ödeme";
	}

	/**
	 * Ignores convertView and always returns the prebuilt cell, so each position shows the same
	 * TimeCell instance; item ids equal positions.
	 */
	class TheAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cells.length;
		}

		@Override
		public Object getItem(int position) {
			return cells[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return cells[position];
		}

	}
}
