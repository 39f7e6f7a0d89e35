/*
 * Shows the user's saved addresses in the checkout flow and lets them pick one, add a new one or
 * edit one in a side panel. Each time the view is built, and after each edit that reports a
 * change, the list is loaded from the server. The continue button is enabled only when an address
 * is selected. Continuing stores the choice on the checkout manager, recalculates the basket, and
 * then opens either a second instance of this fragment in bill-address mode or the time step. In
 * edit mode, selection and the continue panel are turned off and only editing is offered.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.basket.BasketData;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.checkout.time.TimeMain;

public class AdressFragment extends CheckoutFragment {
	
	public CheckoutManager checkoutManager;
	public Listener listener;
	public boolean editmode=false;
	public boolean billAddressMode=false;
	/**
	 * Selected address; it is compared by reference in getView, so it must be the same object as
	 * the one held in model.
	 */
	Models.AdressInfo selcell;
	
	View cellNewAdress,cellOr;
	AdressEditView adressEdit;
	RightSideView rsview;
	ListView listView;
	TheAdapter adapter;
	BillAddressToggleCell footer;
	ViewGroupLoading loading;
	private View continueButton;
	Models.AdressInfoList model;
	public interface Listener
	{
		void onAdressFailed(AdressFragment adres,String reason);
	}
	/**
	 * Ignored in edit mode, where continueButton is never created; passing null also disables the
	 * continue button.
	 */
	void setSelectedCell(Models.AdressInfo cell)
	{
		if(!editmode)
		{
			selcell=cell;
			continueButton.setEnabled(cell!=null);
		}
	}
	Models.AdressInfo getSelectedCell()
	{
		return selcell;
	}
	public Activity activity;
	public Activity getaActivity()
	{
		return activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		// The view is built only once, so returning to this fragment reuses its list and state.
		if(view!=null)return view;
		int layid=R.layout.co_adress_main;
		if(ProgramVariables.isMealBox())
			layid=R.layout.co_adress_main_mb;
		view=(RelativeLayout)inflater.inflate(layid, container,false);
		listView=(ListView)view.findViewById(R.id.listView);
		adapter=new TheAdapter();
		footer=(BillAddressToggleCell)view.findViewById(R.id.toggle_bill);
		if(!getBillToggleEnabled())
			footer.setVisibility(View.GONE);
		
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Finishing an edit closes the side panel again. The list is reloaded only when
		// the editor reports a change.
		adressEdit=new AdressEditView(getaActivity(),new AdressEditView.Listener() {
			@Override
			public void editFinished(AdressEditView ev,boolean refreshRequired)
			{
				rsview.setState(RightSideView.STATE_CLOSED,true);
				if(refreshRequired){
					refreshAdresses();
				}
			}
			
			@Override
			public void editFinishedWithError(AdressEditView adressEditView, String string) {
				rsview.setState(RightSideView.STATE_CLOSED,true);
				listener.onAdressFailed(AdressFragment.this, string);
			}
		});
		adressEdit.view.setBackgroundColor(Color.TRANSPARENT);
		rsview=new RightSideView(getaActivity(),adressEdit.view,view,ProgramVariables.getShared().checkoutRightViewLeftOffset,0);
		rsview.setListener(new RightSideView.Listener() {
			@Override
			public void closed(RightSideView rview)
			{
				CommonFunctions.closeKeyboard(rview);
			}
			
			@Override
			public boolean shouldClose(RightSideView.CloseReason reason) 
			{
				if(!adressEdit.isEdited())
					return true;
				switch (reason)
				{
					case InvisibleButton:
						CommonFunctions.closeKeyboard(rsview);
						return false;
									case Swipe:adressEdit.confirmAction();
				}
				return false;
			}
		});
		initNewCell(inflater, container);
		initOrCell(inflater, container);
		loading=new ViewGroupLoading(view);
		
		if(!editmode)
		{
			continueButton=checkoutManager.prepareContinueTab(view.findViewById(R.id.panel_continue), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In bill-address mode only the bill address is set, and no availability check
					// or basket update is done.
					if(billAddressMode)
					{
						openNextPage();
						checkoutManager.selectedBillAdress=selcell;
					} else {
						System.out.println("is disabled: " + selcell.isDisabled);
						// An address the server marks as disabled stops here with an alert; if no
						// message comes with it, a default text is shown.
						if (selcell.isDisabled) {
							if (selcell.disabledMessage == null || selcell.disabledMessage.length() == 0) {
								selcell.disabledMessage = "Seçtiğiniz adrese gönderim bulunmamaktadadır.";
							}
							CommonFunctions.showAlert(checkoutManager, selcell.disabledMessage, new String[]{"Tamam"}, null);
							return;
						}
						// The delivery address is also used as the bill address, so a checked
						// toggle needs no second step.
						checkoutManager.selectedAdress = selcell;
						checkoutManager.selectedBillAdress = selcell;
						setLocationFromAdres(checkoutManager, selcell);
						BasketData bd = checkoutManager.basket;
						bd.setDirty();
						// The next page opens only after the server has recalculated the total; a
						// connection failure keeps the user on this page.
						bd.updateTotalPrice(new BasketData.BasketListener() {
							@Override
							public void notify(int totalPrice, boolean connectionFailed) {
								if (connectionFailed) {
									CommonFunctions.showAlert(checkoutManager, "İşleminiz gerçekleştirilirken bir hata oluştu. Lütfen tekrar deneyiniz!", new String[]{"Tamam"}, null);
								} else {
									openNextPage();
								}
							}
						}, checkoutManager);
					}
				}
			});
			// Stays disabled until the first address is tapped, since each reload clears the
			// selection.
			continueButton.setEnabled(false);
		}else
			view.findViewById(R.id.panel_continue).setVisibility(View.GONE);
		
		refreshAdresses();
		return view;
	}
	
	void openNextPage()
	{
		// The toggle starts checked, so the bill-address step runs only when the user unchecks it;
		// in bill-address mode the second condition is false and the flow always moves on to the
		// time step.
		if(!footer.isChecked()&&!billAddressMode)
		{
			AdressFragment af=new AdressFragment();
			af.listener=listener;
			af.billAddressMode=true;
			progressValue = 0;
			af.checkoutManager=checkoutManager;
			af.activity=checkoutManager;
			checkoutManager.replaceFragment(this,af);
		} else {
			TimeMain tm=new TimeMain();
			tm.checkoutManager=checkoutManager;
			progressValue = 1;
			checkoutManager.replaceFragment(this,tm);
		}
	}
	
	boolean getBillToggleEnabled()
	{
		return !billAddressMode&&!editmode;
	}
	public static void setLocationFromAdres(Activity activity,Models.AdressInfo selcell)
	{
		int did;
		String district;
		// Falls back to the plaza district when either the district name or its id is null or
		// empty; for example, District "X" with DID "" uses iPDID() and PlazaDistrict.
		if(selcell.District==null||selcell.District.length()==0||selcell.DID==null||selcell.DID.length()==0)
		{
			did=selcell.iPDID();
			district=selcell.PlazaDistrict;
		}else
		{
			did=selcell.iDID();
			district=selcell.District;
		}
		MarketClient.setLocation(activity,selcell.iCID(),selcell.iTID(),did,district);

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	void initNewCell(LayoutInflater inflater, ViewGroup container)
	{
		int newcellres=R.layout.co_adress_new_cell;
		if(ProgramVariables.isMealBox())
			newcellres=R.layout.co_adress_new_cell_mb;
		cellNewAdress=inflater.inflate(newcellres, null);
		
		cellNewAdress.setClickable(true);
		cellNewAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newAdressAction();
			}
		});
	}
	void initOrCell(LayoutInflater inflater, ViewGroup container)
	{
		int orres=R.layout.co_adress_or_cell;
		if(ProgramVariables.isMealBox())
			orres=R.layout.co_adress_or_cell_mb;
		
		cellOr=inflater.inflate(orres, null);
		if(editmode)
			cellOr.setVisibility(View.GONE);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}




	void refreshAdresses()
	{
		loading.setLoadingEnabled(true);
		MarketClient.Shared().CallServerMethodSafe(getaActivity(),"/api/user/getAdresses/","",new MarketClientListener<Models.AdressInfoList>()
		{
			@Override
			public void resultReady(MarketResult<Models.AdressInfoList> result)
			{
				// A failed call or a null Adresses array leaves model null, so the list shrinks to
				// the new-address cell and the spacer.
				model=null;
				if(result.type== MarketResultType.Success)
				{
					model=result.answer;
					if(result.answer.Adresses == null)
						model=null;
				}else handleConnectionFail();
				// The selection is cleared on every reload because the old selected object is no
				// longer in the new model.
				setSelectedCell(null);
				adapter.notifyDataSetChanged();
				loading.setLoadingEnabled(false);
			}
		},Models.AdressInfoList.class,true);
	}
	void handleConnectionFail()
	{
		// The listener is optional here, so a failure with no listener is only shown as an empty
		// list.
		if(listener !=null)
			listener.onAdressFailed(this,"Bağlantı hatası");
	}
	class TheAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// With N addresses the rows are 0..N-1 addresses, N the "or" cell, N+1 new address,
			// N+2 spacer; for example, 2 addresses give a count of 5.
			int count=2;//new-address cell and bottom spacer; addresses also bring the "or" cell
			if(model!=null)
				count+=model.Adresses.length+1;
			return count;
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public int getViewTypeCount()
		{
			// Separate view types make the ListView pass back a recycled view only of the same
			// kind, so the single cellNewAdress and cellOr instances are reused and the
			// AdressInfoCell cast below holds.
			return 4;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// Counts from the end so that the fixed cells stay last whatever the number of
			// addresses; with no model, position 0 is type 2 and position 1 is type 3.
			return position==getCount()-1?3:(position==getCount()-2?2:(position==getCount()-3?1:0));
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(position==getCount()-1)
			{
				if(convertView==null)
				{
					convertView=new View(parent.getContext());
					convertView.setLayoutParams(new AbsListView.LayoutParams(1,1));
				}
			}else
			if(position==getCount()-2)
			{
				if(convertView==null)
				{
					convertView=cellNewAdress;
				}
			}else
			if(position==getCount()-3)
			{
				if(convertView==null)
				{
					convertView=cellOr;
					// In edit mode the "or" cell is hidden and shrunk to 1x1 so that it takes no
					// visible space.
					if(editmode)
						convertView.setLayoutParams(new AbsListView.LayoutParams(1,1));
				}
			}else
			{
				
				AdressInfoCell aicell=(AdressInfoCell)convertView;
					if(convertView==null)
					{
						int cellres=R.layout.co_adress_info_cell;
						if(ProgramVariables.isMealBox())
							cellres=R.layout.co_adress_info_cell_mb;

						aicell=(AdressInfoCell)CommonFunctions.getInflater(getaActivity()).inflate(cellres, parent,false);
						aicell.setClickable(true);
						final AdressInfoCell faicell=aicell;
						if(!editmode)
							aicell.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									adressSelected(faicell,position);
								}
							});
						else
							aicell.icon.setVisibility(View.GONE);
						aicell.buttonEdit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								editAdresAction(faicell.getModel());
							}
						});
						convertView=aicell;
					}
					// Recycled cells keep their listeners, and only the model and the selection
					// icon are refreshed, so the edit button reads the model through getModel()
					// rather than capturing the position.
					aicell.setModel(model.Adresses[position]);
					if(!editmode)
						aicell.setCellSelected(getSelectedCell()==aicell.getModel());
				
			}
			
			return convertView;
		}
	}
	protected void adressSelected(AdressInfoCell aicell,int position)
	{
		
		setSelectedCell(aicell.getModel());
		adapter.notifyDataSetChanged();
	}

	
	void newAdressAction()
	{
		rsview.setState(RightSideView.STATE_OPEN,true);
		adressEdit.setAdress(Models.Shared().newAdressInfo(), AdressEditView.Mode.New);
	}
	void editAdresAction(Models.AdressInfo ai)
	{
		rsview.setState(RightSideView.STATE_OPEN,true);
		adressEdit.setAdress(ai, AdressEditView.Mode.Edit);
	}

	@Override
	public String getTitle()
	{
		return billAddressMode?"Fatura Adresi":"Adreslerim";
	}
}
