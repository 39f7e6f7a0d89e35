/*
 * Builds the checkout step where the user picks a delivery time for the selected address.
 * onCreateView inflates the screen and calls initContent, which requests
 * "/api/user/getDeliveryTime/". On success, initCellsFromServer builds one to three TimeCell rows,
 * a paged hour picker and a day list, each shown in its own RightSideView panel. Every choice
 * writes deliveryTime and deliveryPrice onto the shared checkoutManager, which must be assigned
 * before onCreateView runs. The continue tab then opens NoteFragment.
 */
package com.ixnovik.mealbox.UI.checkout.time;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.ixnovik.Domain.ui.RightSideView;
import com.ixnovik.Domain.ui.RightSideView.CloseReason;
import com.ixnovik.Domain.ui.RightSideView.Listener;
import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.Models.DeliveryDayInfo;
import com.ixnovik.mealbox.Domain.Connection.Models.DeliveryHourInfo;
import com.ixnovik.mealbox.Domain.Connection.Models.DeliveryTimeInfo;
import com.ixnovik.mealbox.Domain.Connection.Models.DeliveryTimePricesInfo;
import com.ixnovik.mealbox.Domain.Model.TimeManager;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.checkout.adress.BillAddressToggleCell;
import com.ixnovik.mealbox.UI.checkout.notes.NoteFragment;

import java.util.Vector;

public class TimeMain extends CheckoutFragment {
	static final int CELL_COUNT = 3;
	TimeCell[] cells;
	TheAdapter adapter;
	ListView listView;
	ViewGroupLoading loading;
	private View contButton;

	public CheckoutManager checkoutManager;
	
	HourListView[] hourViews;
	RightSideView rsv;
	RightSideView rsv2;
	
	Models.DeliveryTimePricesInfo deliveryModel;
	
	TimeCell anyTimeTodayCell;
	TimeCell asSoonAsPossibleCell;
	TimeCell spesificTimeCell;
	
	AnyTimeListView anyTimeList;
	
	public RelativeLayout view = null;	
	boolean isExactTimeSelected;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		// Returning the cached layout keeps the built cells and the current selection when the
		// user navigates back, and it skips a second server request.
		if(view != null){
			view.setVisibility(View.VISIBLE);
			return view;
		}
		
		int timeRes = R.layout.co_time_main;
		if(ProgramVariables.isMealBox()){
			timeRes = R.layout.co_time_main_mb;
		}
		
		view = (RelativeLayout) inflater.inflate(timeRes, container, false);

		loading = new ViewGroupLoading(view);
		
		// -1 means no cell is chosen. refreshContbuttonEnabled short-circuits on it, so it is safe
		// to call below before cells exists.
		selection = -1;
		listView = (ListView)view.findViewById(R.id.listView);

		contButton = checkoutManager.prepareContinueTab(view.findViewById(R.id.panel_continue), new OnClickListener() {
			@Override
			public void onClick(View v) {
				NoteFragment nf = new NoteFragment();
				nf.activity = checkoutManager;
				checkoutManager.replaceFragment(TimeMain.this, nf);
			}	
		});	
		
		refreshContbuttonEnabled();
		
		initContent();
		
		progressValue = 0;
		return view;

	}
	/**
	 * Walks the hierarchy depth-first and prints the id and class of each BillAddressToggleCell it
	 * finds. level grows with depth but is never printed.
	 */
	void printTree(String pre,View v,int level){
		if(v instanceof BillAddressToggleCell){
			System.out.println(pre + " " + v.getId() + " " + v.getClass());
		}
		if(v instanceof ViewGroup){
			for(int i = 0 ; i < ((ViewGroup) v).getChildCount() ; i ++){
				View cv = ((ViewGroup) v).getChildAt(i);
				printTree(pre, cv,level + 1);
			}
		}
		
	}
	int selection;
	/**
	 * Continue is enabled only for a selected cell that needs no extra content or whose content
	 * has been filled. For example, selecting the specific-time cell before any hour is picked
	 * leaves it disabled.
	 */
	void refreshContbuttonEnabled(){
		boolean enab = false;
		if(selection >= 0 && ( cells[selection].contentFilled || !cells[selection].hasContent)){
			enab = true;
		}
		contButton.setEnabled(enab);
	}
	
	/**
	 * Only the success branch turns the loading overlay off. The other branches hand control to
	 * checkoutManager's error handlers.
	 */
	void initContent(){
		loading.setLoadingEnabled(true);
		int id = checkoutManager.selectedAdress.iID();
		Models.AddressIdInfo idful = Models.Shared().newAddressIdInfo(id);
		
		MarketClient.Shared().CallServerMethodSafe(checkoutManager,"/api/user/getDeliveryTime/",idful,new MarketClientListener<Models.DeliveryTimePricesInfo>(){
			@Override
			public void resultReady(MarketResult<DeliveryTimePricesInfo> result) {
				if(result.type ==MarketResultType.Success){					
					if(result.answer.Status == 1){
						// Both values are in kurus. A basket below the address minimum is sent
						// back with the minimum formatted by kurusToTLText.
						if(checkoutManager.basket.totalKurus < result.answer.Delivery.MinOrderValue){
							//Bu adrese minimim
							String message = "Seçtiğiniz adres için minimum gönderim tutarı " +
									CommonFunctions.kurusToTLText(result.answer.Delivery.MinOrderValue)
									+ "'dir.";
							checkoutManager.handleErrorBackAction(message);
						}else{
							// deliveryModel must be set before initCellsFromServer, because
							// initCells calls setAnyTimeTodayDay, which searches deliveryModel.
							deliveryModel = result.answer;
							loading.setLoadingEnabled(false);
							initCellsFromServer(result.answer);
						}
					}else{
						// Any status other than 1 is treated as no delivery. The server's message
						// is used, or a default text when it is null or empty.
						DeliveryTimePricesInfo dtp = result.answer;
						if(dtp.Message == null || dtp.Message.length() == 0){
							//Bu adrese gönderim yok...
							dtp.Message = "Seçtiğiniz adrese gönderim bulunmamaktadır.";
						}
						checkoutManager.handleErrorBackAction(dtp.Message);
					}
				}else{
					checkoutManager.handleError("Bağlantı Hatası");
				}
			}
			
		},DeliveryTimePricesInfo.class,true);
	}

	/**
	 * The cells' click handlers use rsv and rsv2 only when clicked, so those panels can be created
	 * after initCells. The adapter is attached last, once all views exist.
	 */
	void initCellsFromServer(Models.DeliveryTimePricesInfo dtpi){
		LayoutInflater inflater = CommonFunctions.getInflater(view.getContext());
		
		initCells(inflater,dtpi);
		adapter = new TheAdapter();
		
		initHourSelector(inflater, dtpi);
		initAllDaySelector(inflater, dtpi);
		
		listView.setAdapter(adapter);		
	}
	/**
	 * Picking a day in the list applies it through setAnyTimeTodayDay and closes the panel. The
	 * panel's closed callback then re-checks the continue button.
	 */
	void initAllDaySelector(LayoutInflater inflater , final DeliveryTimePricesInfo dtpi){
		int atres = R.layout.co_time_anytime; 
		if(ProgramVariables.isMealBox()){
			atres = R.layout.co_time_anytime_mb; 
		}
		anyTimeList = (AnyTimeListView) inflater.inflate(atres, null);
		anyTimeList.setModel(dtpi,new AnyTimeListView.Listener(){
			@Override
			public void cellSelected(AnyTimeListView v, DeliveryDayInfo day) {
				setAnyTimeTodayDay(day.day);
				rsv2.setState(RightSideView.STATE_CLOSED,true);
			}
		});
		float leftOff = ProgramVariables.getShared().checkoutRightViewLeftOffset;
		
		rsv2 = new RightSideView(view.getContext(), anyTimeList, view, leftOff, 0, new Margins(),true);
		rsv2.setListener(new Listener() {
			@Override
			public void closed(RightSideView rview) {
				refreshContbuttonEnabled();
			}

			@Override
			public boolean shouldClose(CloseReason reason) {
				return true;
			}
		});
		
		
	}
	/**
	 * Adds one HourListView page per hoursGroups entry to a HorizontalPager. Each page's arrow
	 * buttons move the pager by one screen. The first and last pages are indexed directly below,
	 * so at least one group is required.
	 */
	void initHourSelector(LayoutInflater inflater , final Models.DeliveryTimePricesInfo dtpi){
		Vector<DeliveryDayInfo> dayList = dtpi.Delivery.hoursGroups;
		
		hourViews = new HourListView[dayList.size()];
		
		final HorizontalPager pager = new HorizontalPager(view.getContext());
		
		int hlvres = R.layout.co_time_hour_view;
		if(ProgramVariables.isMealBox()){
			hlvres = R.layout.co_time_hour_view_mb; 
		}
		
		for(int i = 0 ; i < dayList.size(); i ++){
			HourListView hlv = (HourListView) inflater.inflate(hlvres,null);
			
			hlv.setProperties(dayList.get(i), 8, 22, i, new HourListView.Listener(){
				@Override
				public void cellSelected(HourListView hlv, DeliveryTimeInfo selectedTime,DeliveryHourInfo hourInfo, CharSequence text) {
					hourCellSelected(hlv, selectedTime,hourInfo, text);
				}
			});
			hourViews[i] = hlv;
			
			hlv.buttonLeft.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					pager.setCurrentScreen(pager.getCurrentScreen() - 1, true);
				}
			});
			hlv.buttonRight.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					pager.setCurrentScreen(pager.getCurrentScreen() + 1, true);
				}
			});
			
			pager.addView(hlv);
		}

		// The first page has no previous page and the last has no next, so those arrows are
		// disabled and hidden.
		hourViews[0].buttonLeft.setEnabled(false);
		hourViews[0].buttonLeft.setVisibility(View.INVISIBLE);
		
		hourViews[hourViews.length - 1].buttonRight.setEnabled(false);
		hourViews[hourViews.length - 1].buttonRight.setVisibility(View.GONE);
		
		LayoutParams lp = new LayoutParams(1000,1000);
		pager.setLayoutParams(lp);
		float leftOff = ProgramVariables.getShared().checkoutRightViewLeftOffset;
		rsv = new RightSideView(view.getContext(), pager, view,leftOff , 0, new Margins(),true);
		rsv.interceptEnabled = false;
		rsv.setListener(new Listener() {
			@Override
			public void closed(RightSideView rview) {
				refreshContbuttonEnabled();
			}
			
			@Override
			public boolean shouldClose(CloseReason reason) {
				return true;
			}
		});
	}
	/**
	 * Clears the highlight on the old cell before setting the new one. Passing a negative index
	 * only clears.
	 */
	void setSelection(int index){
		if(selection >= 0){
			cells[selection].setCellSelected(false);
		}
		
		selection = index;
		if(selection >= 0){
			cells[selection].setCellSelected(true);
		}
		
	}
	private DeliveryTimeInfo lastSelectedHour;
	private int lastSelectedHourPrice;
	/**
	 * Re-applies the last chosen hour, with Type 0, when the specific-time cell is tapped again.
	 * This makes checkoutManager reflect it even if the panel is then closed without a new pick.
	 */
	void updateHourCellInfo(){
		if(lastSelectedHour != null){
			lastSelectedHour.Type = 0;
			checkoutManager.deliveryTime = lastSelectedHour;
			checkoutManager.deliveryPrice = lastSelectedHourPrice;
		}
	}
	/**
	 * Stores the hour and its price so that a later tap on the cell can restore them. It marks the
	 * cell filled, closes the panel and shows the chosen text as the subtitle.
	 */
	void hourCellSelected(HourListView hlv, DeliveryTimeInfo selectedTime,DeliveryHourInfo hourInfo, CharSequence text){
		isExactTimeSelected = true;
		lastSelectedHour = selectedTime;
		lastSelectedHourPrice = hourInfo.price;
		updateHourCellInfo();
		spesificTimeCell.contentFilled = true;

		refreshContbuttonEnabled();
		rsv.setState(RightSideView.STATE_CLOSED,true);
		
		spesificTimeCell.labelSubTitle.setText(text);
	}
	private DeliveryTimeInfo lastAnyTimeDay;
	private int lastAnyTimePrice;
	/**
	 * Relies on lastAnyTimeDay being non-null. initCells seeds it from the first allDay entry
	 * before the any-time cell can be clicked.
	 */
	void updateAnyTimeDay(){
		lastAnyTimeDay.Type = 1;
		checkoutManager.deliveryTime = lastAnyTimeDay;
		checkoutManager.deliveryPrice = lastAnyTimePrice;
		
	}
	/**
	 * Finds the entry with a linear search by day. A price of 0 shows only the text, while a
	 * positive price appends the formatted amount. If no entry matches, nothing is stored, but the
	 * button state is still refreshed.
	 */
	void setAnyTimeTodayDay(int day){
		DeliveryDayInfo dayinfo = null;
		for(int i = 0 ; i < deliveryModel.Delivery.allDay.length ; i ++){
			DeliveryDayInfo dd = deliveryModel.Delivery.allDay[i];
			if(dd.day == day){
				dayinfo = dd;
				break;
			}
		}
		if(dayinfo != null){
			String t = "" + dayinfo.txt;
			if(dayinfo.price > 0){
				t = t + " " + CommonFunctions.kurusToTLText(dayinfo.price);
			}
			anyTimeTodayCell.labelSubTitle.setText(t);
			anyTimeTodayCell.contentFilled = true;
			lastAnyTimeDay = TimeManager.getTime(day);
			lastAnyTimePrice = dayinfo.price;
			updateAnyTimeDay();
		}
		refreshContbuttonEnabled();
	}
	/**
	 * Cells are added in a fixed order: one-hour (when available is non-zero), any-time (when
	 * allDay is non-empty) and specific-time (always). Each cell gets cellList.size() as its
	 * index, so the index equals its array position. Without one-hour delivery, for example,
	 * any-time is 0 and specific-time is 1.
	 */
	void initCells(LayoutInflater inflater,final DeliveryTimePricesInfo dtpi){
		Vector<TimeCell> cellList = new Vector<TimeCell>();
		
		if(dtpi.Delivery.OneHourDelivery.available != 0){
			String speedyName = "En geç 1 saat içinde.";
			// A caption of one character or fewer falls back to the default one-hour text.
			if(dtpi.Delivery.OneHourDelivery.caption != null && dtpi.Delivery.OneHourDelivery.caption.length() > 1){
				speedyName = dtpi.Delivery.OneHourDelivery.caption;
			}
			
			String ch = "";
			if(dtpi.Delivery.OneHourDelivery.price != 0){
				ch = CommonFunctions.kurusToTLText( dtpi.Delivery.OneHourDelivery.price);
			}
			cellList.add(generateWithLabel(inflater, cellList.size(), speedyName, ch, new OnClickListener(){
				@Override
				public void onClick(View v) {					
					// The one-hour option always uses TimeManager.getTime(0) with Type 2, and its
					// own price. hasContent is not set for this cell here.
					DeliveryTimeInfo dti = TimeManager.getTime(0);
					dti.Type = 2;
					checkoutManager.deliveryTime = dti;
					checkoutManager.deliveryPrice = dtpi.Delivery.OneHourDelivery.price;

					refreshContbuttonEnabled();
				}
			}));		
		}
		
		if(dtpi.Delivery.allDay != null && dtpi.Delivery.allDay.length > 0){
			anyTimeTodayCell = generateWithLabel(inflater, cellList.size(), dtpi.Delivery.allDayCaption, "", new OnClickListener(){
				@Override
				public void onClick(View v) {
					updateAnyTimeDay();
					
					// With a single day there is nothing to choose, so it is applied directly
					// instead of opening the panel.
					if(dtpi.Delivery.allDay.length == 1){
						setAnyTimeTodayDay(dtpi.Delivery.allDay[0].day);
					}else{
						rsv2.setState(RightSideView.STATE_OPEN,true);
					}
				}
			});
			anyTimeTodayCell.hasContent = true;
			cellList.add(anyTimeTodayCell);
			
			// Pre-fills the subtitle with the first day and also writes it to checkoutManager
			// before the user picks anything.
			setAnyTimeTodayDay(dtpi.Delivery.allDay[0].day);
		}

		spesificTimeCell = generateWithLabel(inflater, cellList.size(), dtpi.Delivery.hourCaption, "", new OnClickListener(){
			@Override
			public void onClick(View v) {
				updateHourCellInfo();
				// Cleared when the panel opens. hourCellSelected sets it back to true once an hour
				// is picked.
				isExactTimeSelected = false;
				rsv.setState(RightSideView.STATE_OPEN,true);

			}
		});
		spesificTimeCell.hasContent = true;
		cellList.add(spesificTimeCell);
		
		cells = new TimeCell[cellList.size()];
		cells = cellList.toArray(cells);
	}
	
	/**
	 * The wrapper calls setSelection before the given action. That way refreshContbuttonEnabled,
	 * called inside the action, already sees the new selection.
	 */
	TimeCell generateWithLabel(LayoutInflater inflater,final int index,String label,String label2 ,final OnClickListener clickAction){
		int timeCellRes = R.layout.co_time_cell;
		
		if(ProgramVariables.isMealBox()){
			timeCellRes = R.layout.co_time_cell_mb;
		} 

		TimeCell tc = (TimeCell)inflater.inflate(timeCellRes,null);
		tc.labelTitle.setText(label);
		tc.labelSubTitle.setText(label2);
		
		if(ProgramVariables.isMealBox()){
			tc.setLayoutParams(CommonVisualGenerator.getShared().generateListItemLPWithHeight(tc.getContext(), 75));			
		}

		tc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setSelection(index);
				clickAction.onClick(v);
			}
		});
		return tc;
	}
	@Override
	public String getTitle() {
		return "Sipariş Zamanı";
	}

	/**
	 * Returns the prebuilt cells and ignores convertView, because each row is a distinct view that
	 * holds its own selection and filled state.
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
