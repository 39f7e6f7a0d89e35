/*
 * Builds an address form from an inflated layout, fills its cells with text, phone and spinner
 * editors, and loads the city list through CityManager before it accepts a model; a model given
 * earlier is parked in waitingModel and applied once state becomes 1. Picking a city reloads
 * towns, and picking a town requests plazas and districts in parallel; a generation number drops
 * stale replies, and a two-slot Counter releases the loading overlay once both have answered. The
 * nextTownID, nextPlazaID and nextDistrictID fields carry the ids to reselect after each list is
 * rebuilt. Confirm validates the fields, posts getModel() to the add or update endpoint chosen by
 * Mode, and reports through Listener.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovik.Domain.ui.PhoneField;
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

import java.util.ArrayList;

public class AdressEditView {
	ViewGroupLoading vgl;
	ScrollView scrollView;
	public ViewGroup view;
	/**
	 * Number of operations still in progress; alterLoadingCount shows the overlay while this is
	 * above zero.
	 */
	int loadingCount;
	EditCell cellTitle;
	EditCell cellPerson;
	EditCell cellAdressDesc;
	EditCell cellCity;
	EditCell cellTown;
	EditCell cellPlaza;
	EditCell cellDistric;
	EditCell cellHomePhone;
	EditCell cellCellPhone;
	EditCell cellExtraField;
	EditCell cellTaxNumber;
	EditCell cellTaxOffice;
	ConfirmCell cellConfirm;
	Activity activity;
	
	Spinner spinnerCity, spinnerTown,spinnerPlaza, spinnerDistric;
	
	/**
	 * Ids to select once the matching list is rebuilt, with -1 meaning none is pending; a matching
	 * Rule clears each of them.
	 */
	int nextTownID = -1, nextPlazaID = -1, nextDistrictID = -1;
	/**
	 * Raised on every updatePlazas call; a reply whose captured value differs from this belongs to
	 * an older town selection.
	 */
	int updatePlazaIndex = 0;
	
	public interface Listener
	{
		public void editFinished(AdressEditView sender,boolean result);
		public void editFinishedWithError(AdressEditView sender,String reason);
	}
	public enum Mode
	{
		New,Edit
	}
	Listener listener;
	Mode mode;
	ArrayList<CityManager.City> cities;
	
	/**
	 * 0 until the cities have loaded, 1 afterwards; setModel applies a model directly only in
	 * state 1.
	 */
	int state = 0;
	private Models.AdressInfo waitingModel;
	/**
	 * Whether the last plaza and district requests succeeded; getSelectedPlazaID reports -1 while
	 * hasPlazas is false.
	 */
	boolean hasPlazas,hasDistricts;
	
	/**
	 * Every cell passed through prepareEditCellWithView, so that directSetModel can clear all
	 * their errors.
	 */
	ArrayList<EditCell> allCells = new ArrayList<EditCell>();
	static final int spinnerLayout = R.layout.co_adress_spinner_tf_mb;  
	/**
	 * The constructor wires the buttons, builds the editors, then takes one loading slot that
	 * citiesReady releases on success, so the form stays covered until cities exist.
	 */
	public AdressEditView(final Activity activity,final Listener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
		int editRes = R.layout.co_adress_edit;
		if(ProgramVariables.isMealBox())editRes = R.layout.co_adress_edit_mb;
		view = (ViewGroup)CommonFunctions.getInflater(activity).inflate(editRes, null);
		
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		vgl = new ViewGroupLoading(view);
		loadingCount = 0;
		
		cellTitle = (EditCell)view.findViewById(R.id.cell_title);
		cellPerson = (EditCell)view.findViewById(R.id.cell_person_name);
		cellAdressDesc = (EditCell)view.findViewById(R.id.cell_adress_description);
		cellCity = (EditCell)view.findViewById(R.id.cell_city);
		cellTown = (EditCell)view.findViewById(R.id.cell_town);
		cellPlaza = (EditCell)view.findViewById(R.id.cell_plaza);
		cellDistric = (EditCell)view.findViewById(R.id.cell_distric);
		cellHomePhone= (EditCell)view.findViewById(R.id.cell_home_phone);
		cellCellPhone= (EditCell)view.findViewById(R.id.cell_cell_phone);
		cellExtraField = (EditCell)view.findViewById(R.id.cell_extra_description);
		cellTaxNumber= (EditCell)view.findViewById(R.id.cell_task_number);
		cellTaxOffice = (EditCell)view.findViewById(R.id.cell_task_office);
		cellConfirm = (ConfirmCell)view.findViewById(R.id.cell_confirm);
		
		cellConfirm.buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				confirmAction();
			}
		});
		cellConfirm.buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					listener.editFinished(AdressEditView.this, false);
			}
		});
		cellConfirm.buttonDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The delete request sends adressId, which directSetModel recorded from the shown
				// model.
				alterLoadingCount(1);
				
				MarketClient.Shared().CallServerMethodSafe(activity,"/api/user/deleteAdress/",Models.Shared().newIDFull(adressId), new MarketClientListener<Object>() {

					@Override
					public void resultReady(MarketResult<Object> result) {
						alterLoadingCount(-1);
						if(result.type == MarketResultType.Success)
							listener.editFinished(AdressEditView.this, true);
						else listener.editFinishedWithError(AdressEditView.this,"Bağlantı Hatası.");

					}

				},Object.class,true);
			}
		});
		prepareEditCellWithTextEdit(cellTitle, "Adres Başlığı");
		prepareEditCellWithTextEdit(cellPerson, "Ad, Soyad");
		// The 80 here is the label's minimum height in dp, not a character limit.
		prepareEditCellWithTextEdit(cellAdressDesc, "Adres Detayı", 80);
		final EditText adresEdit = cellAdressDesc.getEditView();
		final int maxLength = 50;
		// setFilters replaces the filter list, so this 50-character cap is the only input filter
		// on the field.
		adresEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		spinnerCity = prepareEditCellWithSpinner(cellCity, "Şehir");
		spinnerTown = prepareEditCellWithSpinner(cellTown, "Semt/İlçe");
		spinnerPlaza = prepareEditCellWithSpinner(cellPlaza, "Plaza");
		spinnerDistric = prepareEditCellWithSpinner(cellDistric, "Mahalle");
		prepareEditCellWithPhoneEdit(cellHomePhone, "Sabit Telefon");
		prepareEditCellWithPhoneEdit(cellCellPhone, "Cep Telefonu");
		prepareEditCellWithTextEdit(cellExtraField, "Adres Tarifi", 80);
		final EditText expField = cellExtraField.getEditView();
		expField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) }); 
		prepareEditCellWithTextEdit(cellTaxNumber, "Vergi No:");
		prepareEditCellWithTextEdit(cellTaxOffice, "Vergi Dairesi");
		cities = null;

		alterLoadingCount(1);
		
		// The spinner position indexes cities directly, because citiesReady builds the adapter in
		// the same order as that list.
		spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selectedIndex, long arg3) {
				updateTowns(selectedIndex);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		spinnerTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				updatePlazas();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// A plaza change only decides whether the district cell is shown.
		spinnerPlaza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				updateDistrictVisibility();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		state = 0;
		CityManager.Shared().getCityInfo(activity,new CityManager.Listener() {
			
			@Override
			public void citiesReady(boolean success,ArrayList<CityManager.City> cts) {
				if(success)
				{
				cities = cts;
				// Each City contributes its CityInfo, so the adapter and cities share positions.
				final  ArrayAdapter<Models.CityInfo> ca = new ArrayAdapter<Models.CityInfo>(activity, spinnerLayout);
				ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for (int i = 0; i < cts.size(); i++) {
					ca.add(cts.get(i).city);
				}
				spinnerCity.setAdapter(ca);
				ca.notifyDataSetChanged();
				
				alterLoadingCount(-1);
					// Only after the adapter exists can a parked model be matched against it.
					state = 1;
				if(waitingModel != null)
				{
					directSetModel(waitingModel);
					waitingModel = null;
				}
				}
				else listener.editFinishedWithError(AdressEditView.this,"Bağlantı Hatası.");
				
			}
		});

	}
	
	/**
	 * Skips the requests when no town is selected. Example: picking town A and then B raises the
	 * index to 1 and then 2, so the replies for A, which carry 1, change nothing.
	 */
	void updatePlazas()
	{
		int ti = getSelectedTownID();
		if(ti<0)return;
		
		updatePlazaIndex++;
		
		alterLoadingCount(1);
		
		// responses belonging to an older town selection are ignored
		final int currentUpdateIndex = updatePlazaIndex; 
		
		// Each reply increments this whether it is stale, failed or successful, so once both have
		// answered countReached releases the slot taken here.
		final Counter c = new Counter(2);
		c.updateIndex = currentUpdateIndex;
		
		final Models.IDFull idful = Models.Shared().newIDFull(ti);
		MarketClient.Shared().CallServerMethodSafe(activity,"/api/misc/getPlazas/",idful, new MarketClientListener<Models.PlazaInfoList>() {

			@Override
			public void resultReady(MarketResult<Models.PlazaInfoList> result) {
				if(currentUpdateIndex == updatePlazaIndex)
				{
				switch (result.type) {
				case Success:
				{
					boolean resetnext = false;
					// With no id pending, the current selection is kept so that rebuilding the
					// adapter does not lose it; resetnext clears it again afterwards.
					if(nextPlazaID<0)
					{
						nextPlazaID = getSelectedPlazaID();
						resetnext  = true;
					}
					
					
					hasPlazas = true;
					final ArrayAdapter<Models.PlazaInfo> ca = new ArrayAdapter<Models.PlazaInfo>(activity, spinnerLayout);
					ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// A placeholder with id -1 at index 0 lets the user choose no plaza; selecting
					// it makes getSelectedPlazaID return -1, which shows the district cell.
					ca.add(Models.Shared().newPlazaInfo("Yok",-1));
					for (int i = 0; i < result.answer.Plazas.length; i++) {
						ca.add(result.answer.Plazas[i]);
					}
					spinnerPlaza.setAdapter(ca);
					
					setCellEnabled(cellPlaza, true);
					
					if(nextPlazaID>=0)
					{
						final int npi = nextPlazaID;
						// indexof falls back to 0 when nothing matches, so an unknown plaza id
						// selects the placeholder.
						int indexOfPlaza = indexof(ca,new Rule<Models.PlazaInfo>() {

							@Override
							public boolean isOk(Models.PlazaInfo t) {
								boolean z =  t.PlazaID == npi;
								if(z)nextPlazaID = -1;
								return z;
							}
						});
						spinnerPlaza.setSelection(indexOfPlaza);
					}
					
					if(resetnext)nextPlazaID = -1;

				}
					break;
				default:{
					// After a failed plaza request the cell collapses and getSelectedPlazaID
					// yields -1.
					hasPlazas = false;
					setCellEnabled(cellPlaza, false);
					break;
				}
				}
				}
				c.increaseCount();
				
			}

		}, Models.PlazaInfoList.class, false, "Plazas");
		
		MarketClient.Shared().CallServerMethodSafe(activity,"/api/misc/getDistrict/",idful, new MarketClientListener<Models.DistrictInfoList>() {

			@Override
			public void resultReady(MarketResult<Models.DistrictInfoList> result) {
				if(currentUpdateIndex == updatePlazaIndex){
				switch (result.type) {
				case Success:
				{
					
					boolean resetnext = false;
					if(nextDistrictID<0)
					{
						nextDistrictID = getSelectedDistrictID();
						resetnext  = true;
					}
					
					
					
					
					hasDistricts = true;
					// The district list has no placeholder, so an unmatched id selects the first
					// district.
					final ArrayAdapter<Models.DistrictInfo> ca = new ArrayAdapter<Models.DistrictInfo>(activity, spinnerLayout);
					ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					for (int i = 0; i < result.answer.Districts.length; i++) {
						ca.add(result.answer.Districts[i]);
					}
					spinnerDistric.setAdapter(ca);
					
					
					
					if(nextDistrictID>=0)
					{
						final int npi = nextDistrictID;
						int indexOfDistrict = indexof(ca,new Rule<Models.DistrictInfo>() {

							@Override
							public boolean isOk(Models.DistrictInfo t) {
								boolean z = t.DistrictID == npi;
								if(z) nextDistrictID = -1;
								return z;
							}
						});
						spinnerDistric.setSelection(indexOfDistrict);
					}
					
					if(resetnext)nextDistrictID = -1;

				}
					break;
				default:{
					// The old district adapter stays in place, but hasDistricts false hides the
					// cell once the counter completes.
					hasDistricts = false;
					
				}
				}
				}
				c.increaseCount();
				
			}

		}, Models.DistrictInfoList.class, false, "Districts");
	}
	
	
	void updateDistrictVisibility()
	{
		// Example: with districts loaded and plaza 7 selected the cell is hidden; choosing the -1
		// placeholder, or having no plazas, shows it.
		final boolean vis = hasDistricts && (!hasPlazas || getSelectedPlazaID()<0);
		setCellEnabled(cellDistric, vis);
	}
	
	void countReached(Counter c)
	{
		alterLoadingCount(-1);
		// The loading slot is always released, but visibility is recomputed only for the newest
		// town request.
		if(c.updateIndex == updatePlazaIndex)updateDistrictVisibility();
	}
	void gsetCellEnabled(EditCell cell,boolean enabled)
	{
	}
	/**
	 * Aims for 50dp when enabled and 0 when disabled, over 300 ms; an enabled cell becomes visible
	 * at once, while a disabled one turns GONE only when the animation ends.
	 */
	void setCellEnabled(final EditCell cell,final boolean  enabled)
	{
		final float startHeight = cell.getHeight();
		
		float targetheight = 0;
		
		if(enabled)
		{
			targetheight = CommonVisualGenerator.dp2px(50,cell.getContext());
			cell.setVisibility(View.VISIBLE);
		}
		final float finalHeight = targetheight; 
		Animation an = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				final float newHeight = startHeight+ (finalHeight-startHeight)*interpolatedTime;
				int di = Math.round(newHeight);
			}
		};
		an.setDuration(300);
		if(!enabled)an.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				cell.setVisibility(View.GONE);
			}
		});
		cell.startAnimation(an);
	}
	
	void updateTowns(int selection)
	{
		// selection is the city spinner's position, used as an index into cities.
		final CityManager.City c = cities.get(selection);
		
		alterLoadingCount(1);
		
		c.getTowns(new CityManager.TownListener() {
			
			@Override
			public void townsArrived(ArrayList<Models.TownInfo> towns) {
				// A null town list releases the slot and then reports an error through the
				// listener.
				alterLoadingCount(-1);
				if(towns!=null){
					final ArrayAdapter<Models.TownInfo> ca = new ArrayAdapter<Models.TownInfo>(activity, spinnerLayout);
					ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					for (int i = 0; i < towns.size(); i++) {
						ca.add(towns.get(i));
					}
					
					

					
					boolean resetnext = false;
					// Same keep-the-current-selection rule as for plazas, so a town reload
					// triggered by the user keeps the chosen town where it still exists.
					if(nextTownID<0)
					{
						nextTownID = getSelectedTownID();
						resetnext  = true;
					}
					
					
					spinnerTown.setAdapter(ca);
					
					
					if(nextTownID>=0)
					{
						final int npi = nextTownID;
						// When the id is not found, indexof returns 0 and the first town is
						// selected.
						int indexOfTown = indexof(ca,new Rule<Models.TownInfo>() {

							@Override
							public boolean isOk(Models.TownInfo t) {
								boolean z = t.TownId == npi;
								if(z) nextTownID = -1;
								return z;
							}
						});
						spinnerTown.setSelection(indexOfTown);
					}
					
					if(resetnext)nextTownID = -1;					
					return;
				}
				if(listener!=null)
					listener.editFinishedWithError(AdressEditView.this,"Bağlantı Hatası");
			}
		});
	}
	/**
	 * Checks run from the bottom field up to the top, and each failure overwrites errorCell, so
	 * the scroll target is the topmost failing field. Example: if both the cell phone and the
	 * title fail, the view scrolls to cellTitle. Every check runs, so every checked cell has its
	 * error set or cleared.
	 */
	public boolean hasLocalErrors()
	{
		EditCell errorCell = null;
		boolean error = false;
		if(setErrorIfNotCellPhone(cellCellPhone,"Bu alan boş bırakılamaz!"))
		{
			error = true;
			errorCell = cellCellPhone;
		}
		if(setErrorIfEmptySpinner(cellTown, "Bu alan boş bırakılamaz!"))
		{
			error = true;
			errorCell = cellTown;
		}
		if(setErrorIfEmptySpinner(cellCity, "Bu alan boş bırakılamaz!"))
		{
			error = true;
			errorCell = cellCity;
		}
		if(setErrorIfEmpty(cellAdressDesc, "Bu alan boş bırakılamaz!"))
		{
			error = true;
			errorCell = cellAdressDesc;
		}
		if(setErrorIfEmpty(cellPerson, "Bu alan boş bırakılamaz!"))
		{
			error = true;
			errorCell = cellPerson;
		}
		if(setErrorIfEmpty(cellTitle, "Bu alan boş bırakılamaz!"))
		{
			error = true;
			errorCell = cellTitle;
		}
		if(error)
		{
			scrollView.smoothScrollTo(0, getRelativeTop(scrollView,errorCell));
		}
		return error;
	}
	
	int getRelativeTop(View parent,View child)

	{
		// Adds up getTop offsets along the parent chain; child must be a descendant of parent, or
		// the walk keeps climbing past it.
		if(child.getParent() == parent)
			return child.getTop();
		else
			return child.getTop() + getRelativeTop(parent,(View) child.getParent());

}
	private void setErrors(final Models.AdressInfo adressInfo) {
		
	}
	boolean setErrorIfEmptySpinner(EditCell cell,String error)
	{
		return false;
	}
	boolean setErrorIfEmpty(EditCell cell,String error)
	{
		EditText et = cell.getContentView(EditText.class);
		// A non-empty field clears any error left from an earlier check.
		if(isEmpty(et.getText().toString())){
			cell.setError(error);
			return true;
		}
		
		cell.setError(null);
		return false;
	}
	boolean setErrorIfNotCellPhone(EditCell cell,String error)
	{
		PhoneField et = cell.getContentView(PhoneField.class);
		String s = et.getPhoneText();		
		// Needs at least 10 characters starting with '5', with no leading zero. Example:
		// "5321234567" passes, while "05321234567" fails on its first character and also shows an
		// alert.
		if(s==null ||s.length() < 10 || s.charAt(0)!='5'){
			cell.setError(error);
			CommonFunctions.showAlert(activity, "Lütfen başında 0 olmadan (5xx xxx xx xx) geçerli bir cep telefonu numarası giriniz.", new String[]{"Tamam"}, null);
			return true;
		}
		else cell.setError(null);
		return false;
	}
	
	boolean isEmpty(String text)
	{
		// Whitespace-only text counts as filled in.
		return (text==null || text.length() <=0);
	}
	public void confirmAction()
	{
		if(hasLocalErrors())return;
		String methodName = "";
		// mode must have been set by setAdress, because the endpoint depends on it.
		switch (mode) {
		case Edit:
			methodName= "/api/user/updateAdress/";
			break;
		case New:
			methodName = "/api/user/addNewAdress/";
		default:
			break;
		}

		alterLoadingCount(1);
		
		MarketClient.Shared().CallServerMethodSafe(activity,methodName,getModel(),new MarketClientListener<Models.AdressInfoResult>() {

			@Override
			public void resultReady(MarketResult<Models.AdressInfoResult> result) {
				
				boolean success = false;
				// Any reply type other than Success leaves success false, so the editor stays open
				// without a message.
				switch (result.type) {
				case Success:{
					success = true;
					// Only OperationResult 0 counts as a refusal; 1 and any other value leave
					// success true and close the editor.
					switch (result.answer.OperationResult) {
					case 0:
						// The server refused the address: the editor stays open with its message.
						success = false;
						setErrors(result.answer.adressInfo);
							if(result.answer.Message!=null && result.answer.Message.length() !=0)
							CommonFunctions.showAlert(activity,result.answer.Message, new String[]{"Tamam"},null);
						break;
					case 1:
						success = true;
						break;
					default:
						break;
					}
				}
				default:
					break;
				}
				if(success)listener.editFinished(AdressEditView.this, true);

				// The slot is released after the listener runs, on every path.
				alterLoadingCount(-1);

			}

		},Models.AdressInfoResult.class,true);
	}


	
	public void setAdress(Models.AdressInfo ai,Mode mode)
	{
		this.mode = mode;
		switch (mode) {
		case New:
			// Only an existing address offers the delete button.
			cellConfirm.setDeleteButtonHidden(true);
			break;
		case Edit:
			cellConfirm.setDeleteButtonHidden(false);
			break;

		default:
			break;
		}
		setModel(ai);
	}
	
	void setModel(Models.AdressInfo ai)
	{
		// Before the cities load, the town id is queued in nextTownID so that the first town
		// reload selects it.
		if(state ==1)directSetModel(ai);
		else{
			nextTownID = ai.iTID();
			waitingModel = ai;
		}
		// Kept so that isEdited can compare the form against what was loaded.
		lastAI = ai;
		
	}
	Models.AdressInfo getModel()
	{
		Models.AdressInfo ai = Models.Shared().newAdressInfo();
		ai.Name = cellTitle.getContentView(TextView.class).getText().toString();
		ai.Adress = cellAdressDesc.getContentView(TextView.class).getText().toString();
		ai.PersonName =cellPerson.getContentView(TextView.class).getText().toString();
		ai.HomePhone =cellHomePhone.getContentView(TextView.class).getText().toString();
		ai.CellPhone= cellCellPhone.getContentView(TextView.class).getText().toString();
		ai.TaxOffice=cellTaxOffice.getContentView(TextView.class).getText().toString();
		ai.TaxNumber=cellTaxNumber.getContentView(TextView.class).getText().toString();
		ai.CustomerAddressText2 =cellExtraField.getContentView(TextView.class).getText().toString();
		
		// Casts the selected city and town, so both spinners must have a selection.
		ai.setICID(((Models.CityInfo)spinnerCity.getSelectedItem()).CityId);
		ai.setITID(((Models.TownInfo)spinnerTown.getSelectedItem()).TownId);
		ai.setIPID(getSelectedPlazaID());
		// A real plaza id sends district -1, and plaza -1 sends the selected district, so the
		// model never carries both.
		if(ai.iPID()<0)ai.setIDID(getSelectedDistrictID());else ai.setIDID(-1);
		
		// adressId is 0 until a model has been shown, which is the int default.
		ai.setIID(adressId);
		return ai;
	}
	int getSelectedTownID()
	{
		return spinnerTown.getSelectedItem() == null ? -1:((Models.TownInfo)spinnerTown.getSelectedItem()).TownId;
	}
	int getSelectedPlazaID()
	{
		final Models.PlazaInfo selectedItem = (Models.PlazaInfo)spinnerPlaza.getSelectedItem();
		// Returns -1 while hasPlazas is false, even if the spinner still holds an older plaza
		// adapter.
		return ((selectedItem)!=null && hasPlazas) ? selectedItem.PlazaID : -1;
	}
	int getSelectedDistrictID()
	{
		Models.DistrictInfo di =( (Models.DistrictInfo)spinnerDistric.getSelectedItem());
		return di == null ? -1 : di.DistrictID;
	}
	private Models.AdressInfo lastAI;
	int adressId;
	/**
	 * Clears the errors and records the id at once, then defers the rest through nested view.post
	 * calls, so each step runs on a later UI-thread turn after the previous selection: first the
	 * texts and the city, then towns, then plazas and districts.
	 */
	void directSetModel(final Models.AdressInfo ai)
	{
		
		for (int i = 0; i < allCells.size(); i++) {
			allCells.get(i).setError(null);
		}
			
		scrollView.scrollTo(0, 0);
		view.clearFocus();
		
		adressId = ai.iID();
		view.post(new Runnable() {
			
			@Override
			public void run() {
				cellTitle.getContentView(TextView.class).setText(ai.Name);
				cellPerson.getContentView(TextView.class).setText(ai.PersonName);
				cellAdressDesc.getContentView(TextView.class).setText(ai.Adress);
				cellHomePhone.getContentView(TextView.class).setText(ai.HomePhone);
				cellCellPhone.getContentView(TextView.class).setText(ai.CellPhone);
				cellExtraField.getContentView(TextView.class).setText(ai.CustomerAddressText2);
				cellTaxNumber.getContentView(TextView.class).setText(ai.TaxNumber);
				cellTaxOffice.getContentView(TextView.class).setText(ai.TaxOffice);

				// Set before any list reloads, so the reloaded plaza and district adapters select
				// the model's items.
				nextDistrictID = ai.iDID();
				nextPlazaID = ai.iPID();
				Spinner cs = cellCity.getContentView(Spinner.class);
				final Spinner ts = cellTown.getContentView(Spinner.class);
				
				@SuppressWarnings("unchecked")
				final ArrayAdapter<Models.CityInfo> caa = (ArrayAdapter<Models.CityInfo>) cs.getAdapter();
				final int cit = ai.iCID();
				int citindex = indexof(caa, new Rule<Models.CityInfo>() {

					@Override
					public boolean isOk(Models.CityInfo t) {
						return t.CityId == cit;
					}
				});
				
				// If the city id is absent, indexof's fallback selects the first city.
				cs.setSelection(citindex,true);
				view.clearFocus();
				view.post(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						final ArrayAdapter<Models.TownInfo> caa =  (ArrayAdapter<Models.TownInfo>) ts.getAdapter();
						
						final int tid = ai.iTID();
						
						// Set again because an earlier town reload triggered by the city selection
						// may already have matched it and cleared it.
						nextTownID = tid;
						updateTowns( spinnerCity.getSelectedItemPosition());
						
						view.post(new Runnable() {
							
							@Override
							public void run() {
								updatePlazas();
								
							}
						});
					}
				});
				

			}
		});
	}
	
	<T> int indexof(ArrayAdapter<T> aa,Rule<T> rule)
	{
		// A linear scan for the first match; returning 0 when nothing matches means callers cannot
		// tell a miss from the first item.
		for (int i = 0; i < aa.getCount(); i++) {
			if(rule.isOk(aa.getItem(i)))return i;
		}
		return 0;
	}
	
	void alterLoadingCount(int count)
	{
		// The overlay changes only when the count crosses zero. Example: going 0→1 shows it, 1→2
		// and 2→1 change nothing, and 1→0 hides it.
		boolean oldLoading = loadingCount>0;
		loadingCount+= count;
		
		boolean newLoading = loadingCount>0;
		if(oldLoading != newLoading)vgl.setLoadingEnabled(newLoading);
	}
	
	EditText prepareEditCellWithTextEdit(EditCell ec,String label)
	{
		return prepareEditCellWithTextEdit(ec, label,0);
	}
	EditText prepareEditCellWithPhoneEdit(EditCell ec,String label)
	{
		return prepareEditCellWithPhoneEdit(ec, label,0);
	}
	Spinner prepareEditCellWithSpinner(EditCell ec,String label)
	{
		return prepareEditCellWithSpinner(ec, label, 0);
	}
	Spinner prepareEditCellWithSpinner(EditCell ec,String label,float mindp)
	{
		final Spinner ev =new Spinner(ec.getContext());
		ev.setBackgroundColor(Color.TRANSPARENT);
		
		prepareEditCellWithView(ec, label, ev,mindp);
		
		return ev;
	}
	/**
	 * A predicate for indexof; the town, plaza and district rules also clear their pending id when
	 * they match.
	 */
	interface Rule<T>
	{
		boolean isOk(T object);
	}
	EditText prepareEditCellWithTextEdit(EditCell ec,String label,float mindp)
	{

		final EditText ev =new EditText(ec.getContext());
		if(ProgramVariables.isMealBox()){
			ev.setTextColor(Color.WHITE);
		}
		else ev.setTextColor(Color.BLACK);
		ev.setGravity(Gravity.RIGHT);
		ev.setTypeface(ProgramVariables.getShared().fontNormal);
		
		prepareEditCellWithView(ec, label, ev,mindp);
		
		return ev;
	}
	EditText prepareEditCellWithPhoneEdit(EditCell ec,String label,float mindp)
	{
		final PhoneField ev =new PhoneField(ec.getContext());
		if(ProgramVariables.isMealBox()){
			ev.setTextColor(Color.WHITE);
		}
		else ev.setTextColor(Color.BLACK);
		ev.setGravity(Gravity.RIGHT);
		ev.setTypeface(ProgramVariables.getShared().fontNormal);
		
		prepareEditCellWithView(ec, label, ev,mindp);
		
		return ev;
	}
	void prepareEditCellWithView(EditCell ec,String label,final View ev,float mindp)
	{
		// Registering here is what makes the cell's error clearable in directSetModel.
		allCells.add(ec);
		
		ec.setContentView(ev);

		// A mindp of 0 gives 0px, which leaves the label's height to its content.
		final int px = Math.round(CommonVisualGenerator.dp2px(mindp, ec.getContext()));
		ec.tvName.setMinimumHeight(px);
		ec.setName(label);
		ec.defaultHeight = px;
		// Tapping anywhere on the cell focuses its editor and opens the keyboard.
		ec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ev.requestFocus();
				CommonFunctions.showKeyboard(ev);
			}
		});
	}
	
	
	/**
	 * Counts callbacks and calls countReached when the count equals target exactly; further
	 * increments do not call it again.
	 */
	class Counter
	{
		public Counter(int target) {
			super();
			this.target = target;
			this.count = 0;
		}
		int target;
		int count;
		/**
		 * The updatePlazaIndex value of the request that created this counter.
		 */
		public int updateIndex;
		public void increaseCount()
		{
			count++;
			if(count==target)AdressEditView.this.countReached(this);
		}
		
	}

	/**
	 * Depends on AdressInfo.equals and on lastAI, which setModel sets, so setAdress must be called
	 * first.
	 */
	public boolean isEdited() {
		return !lastAI.equals(getModel());
	}
}
