/*
 * Activity that runs checkout as a stack of step fragments shown one at a time in the fragment1
 * container, starting with the address step. Steps fill the public fields (addresses, delivery
 * time, message, delivery price), move forward through the two-argument replaceFragment, and go
 * back through backAction, which pops the stack. The ProgressView always shows the summed
 * progressValue of every fragment below the top of the stack. A payment call builds a CheckoutInfo
 * and posts it to finalizeCheckout. On success it pushes the success screen, clears both baskets
 * and makes any later back action close the activity.
 */
package com.ixnovik.mealbox.UI.checkout;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.Domain.ui.ImageButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.Models.CheckoutInfo;
import com.ixnovik.mealbox.Domain.Connection.Models.CheckoutResult;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions.DialogListener;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.Category.MainCategoryView;
import com.ixnovik.mealbox.UI.basket.BasketData;
import com.ixnovik.mealbox.UI.basket.BasketManager;
import com.ixnovik.mealbox.UI.checkout.adress.AdressFragment;
import com.ixnovik.mealbox.UI.checkout.payment.PaymentSuccessScreen;

import java.util.Stack;

public class CheckoutManager extends BaseActivity {
	ProgressView progressView;
	TextView labelTitle;
	ImageButtonPlus buttonBack;
	public BasketData basket;
	/**
	 * Top is the visible step. The bottom entry is the address fragment added in onCreate, so a
	 * stack of size one means back finishes instead of popping.
	 */
	Stack<CheckoutFragment> viewStack;
	
	public Models.AdressInfo selectedAdress,selectedBillAdress;
	public Models.DeliveryTimeInfo deliveryTime;
	public String orderMessage;
	public int deliveryPrice;
	/**
	 * Once either flag is set, backAction finishes the activity rather than returning to an
	 * earlier step.
	 */
	private boolean orderCompleted,checkoutCompleted;
    
	/**
	 * Cost label of the most recent continue tab. refreshTotalPrice writes to it, so
	 * prepareContinueTab must run first.
	 */
	private TextView lastContinueText;
	
	/**
	 * Makes handleError show at most one alert per activity instance, so repeated failures don't
	 * stack dialogs.
	 */
	private boolean errorHandled=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int mainRes=R.layout.co_main;
		if(ProgramVariables.isMealBox())
			mainRes=R.layout.co_main_mb;
		
		setContentView(mainRes);
		orderCompleted=false;
		checkoutCompleted=false;
		viewStack=new Stack<CheckoutFragment>();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		AdressFragment adressFragment=new AdressFragment();
		// Address failures go to handleError, which shows an alert and then closes the whole
		// checkout.
		adressFragment.listener=new AdressFragment.Listener() {
			
			@Override
			public void onAdressFailed(AdressFragment frag, String errorMessage) {
				handleError(errorMessage);
				
			}
		};
		
		adressFragment.activity=this;
		adressFragment.checkoutManager=this;
		ft.add(R.id.fragment1,adressFragment);
		viewStack.add(adressFragment);
		ft.commit();
		progressView=(ProgressView)findViewById(R.id.progressView1);
		// labelTitle must be found before setTitle below runs, since setTitle writes straight into
		// it.
		labelTitle=(TextView)findViewById(R.id.label_title);
		
		if(ProgramVariables.getShared()!=null)
			labelTitle.setTypeface(ProgramVariables.getShared().fontBold);
		
		setTitle(adressFragment.getTitle());
		buttonBack=(ImageButtonPlus)findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backAction();
			}
		});
		
	}
	/**
	 * Shows the error with a single button and returns to the previous step when it is picked. A
	 * null or empty message is replaced by the default text.
	 */
	public void handleErrorBackAction(String errorMessage)
	{
		if(errorMessage==null||errorMessage.length()==0)
			errorMessage="Bağlantı Hatası";
		
		CommonFunctions.showAlert(this,errorMessage, new String[] {"Tamam"}, new DialogListener() {
			@Override
			public void resultSelected(int index) {
				backAction();
			}
		});
		
	}
	/**
	 * Like handleErrorBackAction but finishes the activity, and only for the first call.
	 */
	public void handleError(String errorMessage)
	{
		if(!errorHandled)
		{
			errorHandled=true;
			if(errorMessage==null||errorMessage.length()==0)
				errorMessage="Bağlantı Hatası";
			
			CommonFunctions.showAlert(this,errorMessage, new String[] {"Tamam"}, new DialogListener() {
				@Override
				public void resultSelected(int index) {
					finish();
				}
			});
		}
	}
	public void setTitle(String title)
	{
		labelTitle.setText(title);
	}
	@Override
	public void onBackPressed() {
		backAction();
	}
	/**
	 * With stack [address, delivery] it pops back to address. With only [address], or after a
	 * completed order, it finishes.
	 */
	void backAction()
	{
		if(orderCompleted||viewStack.size()<=1||checkoutCompleted)
			finish();
		else
			replaceBack();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Wires the step's continue button, remembers its cost label for later refreshTotalPrice calls
	 * and shows the current total at once. Returns the button.
	 */
	public View prepareContinueTab(View tab,OnClickListener onClick)
	{
		ButtonPlus button = (ButtonPlus)tab.findViewById(R.id.button_continue);
		button.setOnClickListener(onClick);
		
		TextView tv=(TextView)tab.findViewById(R.id.label_cost);
		tv.setTypeface(ProgramVariables.getShared().fontBold);
		this.lastContinueText=tv;
		refreshTotalPrice();
		
		return button;
	}
	/**
	 * Pop first so peek returns the step underneath. The progress is recomputed from the shortened
	 * stack.
	 */
	void replaceBack()
	{
		replaceFragment(viewStack.pop(),viewStack.peek(),R.animator.navigation_reverse_out_2,R.animator.navigation_reverse_in_2);
		progressView.setProgress(getProgressForBack());
	}
	/**
	 * Adds the target and removes the source in one transaction, so the container never shows both
	 * or neither. It does not touch viewStack, so callers keep the stack in step.
	 */
	public void replaceFragment(CheckoutFragment fragmentFrom,CheckoutFragment fragmentTo,int animResIn,int animResOut)
	{
		FragmentManager fragmentManager = fragmentFrom.getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(animResIn, animResOut);
		ft.add(R.id.fragment1,fragmentTo);
		ft.remove(fragmentFrom);
		setTitle(fragmentTo.getTitle());
		ft.commit();
	}
	/**
	 * Sums progressValue over the stack minus the top entry. With stack [A, D] after popping P
	 * (each value 1): 1+1-1 = 1, matching what forward navigation set when D was first shown.
	 */
	int getProgressForBack()
	{
		int progress=0;
		int lastValue=0;
		for(CheckoutFragment cf:viewStack)
		{
			progress+=cf.progressValue;
			lastValue=cf.progressValue;
		}
		progress-=lastValue;
		return progress;
	}
	int getProgress()
	{
		int progress=0;
		for(CheckoutFragment cf:viewStack)
			progress+=cf.progressValue;
		return progress;
	}
	/**
	 * Progress is taken before the push, so it counts only the steps below the new top. Going from
	 * address to the next step sets 1.
	 */
	public void replaceFragment(CheckoutFragment fragmentFrom,CheckoutFragment fragmentTo)
	{
		progressView.setProgress(getProgress());
		viewStack.add(fragmentTo);
		replaceFragment(fragmentFrom,fragmentTo,R.animator.navigation_in_2,R.animator.navigation_out_2);
	}
	/**
	 * Shows only the basket total, without deliveryPrice, and shows 0 when no basket is set.
	 */
	public void refreshTotalPrice()
	{
		int totalKurus=0;
		if(basket!=null)
			totalKurus=basket.totalKurus;
		lastContinueText.setText(CommonFunctions.kurusToTLText(totalKurus));
	}
	public static interface   DeliveryResultListener{
		void deliveryArrived(boolean error);
	}
	public void makeDelivery(final CheckoutFragment cf,Models.DoorPaymentType doorPaymentType,final DeliveryResultListener drl)
	{
		// Needs selectedAdress (and, in the shared overload, selectedBillAdress and basket) set by
		// earlier steps, otherwise these dereferences fail.
		CheckoutInfo ci=Models.Shared().newCheckoutInfo(selectedAdress.iID(),totalKurusToPay(), deliveryTime, Models.Shared().newPaymentTypeSend(doorPaymentType));
		
		makeDelivery(cf, ci, drl);
	}
	public void makeCreditCardPayment(final CheckoutFragment cf,Models.CreditCardInfo ccinfo,final DeliveryResultListener drl)
	{
		
		CheckoutInfo ci=Models.Shared().newCheckoutInfo(selectedAdress.iID(),totalKurusToPay(), deliveryTime, Models.Shared().newPaymentTypeSend(67));
		
		ci.PaymentType.CardInfo=ccinfo;
		makeDelivery(cf, ci, drl);
	}
	public void makePaymentWithID(final CheckoutFragment cf,int paymentID,final DeliveryResultListener drl)
	{
		CheckoutInfo ci=Models.Shared().newCheckoutInfo(selectedAdress.iID(),totalKurusToPay(), deliveryTime,Models.Shared().newPaymentTypeSend(paymentID));
		
		makeDelivery(cf, ci, drl);
	}
	/**
	 * Fills the fields common to all payment kinds and posts the order. basket.code is sent as
	 * both code and promoCode.
	 */
	void makeDelivery(final CheckoutFragment cf,CheckoutInfo ci,final DeliveryResultListener drl)
	{
		
		ci.SelectedBillAddressID=selectedBillAdress.iID();
		ci.code=basket.code;
		ci.promoCode=basket.code;
		ci.orderMessage=orderMessage;
		MarketClient.Shared().CallServerMethodSafe(this,"/api/user/finalizeCheckout",ci, new MarketClientListener<CheckoutResult>() {
			@Override
			public void resultReady(MarketResult<CheckoutResult> result) {
				boolean error=false;
				String message="Bağlantı Hatası.";
				// error stays false only for a Success result whose answer has Status 1.
				// Everything else shows either the server message or the default text.
				if(result.type==MarketResultType.Success)
				{
					message=result.answer.Message;
					if(result.answer.Status==1)
					{
						
						// Both flags are set before the success screen is pushed, so back from
						// that screen finishes instead of returning to payment.
						checkoutCompleted=true;
						orderCompleted=true;
						
						PaymentSuccessScreen pss=new PaymentSuccessScreen();
						pss.orderId=result.answer.orderId;
						pss.cm=CheckoutManager.this;
						replaceFragment(cf, pss);
						basket.clear();
						// Clears the local copy and the shared BasketManager basket.
						ClearBasket();
					}
					else error=true;
				}
				else error=true;
				// The alert is shown for success and failure alike, and the listener, if any, then
				// learns which it was.
				CommonFunctions.showAlert(CheckoutManager.this,message, new String[] {"Tamam"}, null);
				if(drl!=null) drl.deliveryArrived(error);
			}
		}, CheckoutResult.class, true);
	}
	public void ClearBasket()
	{
		BasketManager.Shared().clear();
	}
	/**
	 * After a completed order backAction finishes this activity, then the category view opens the
	 * orders list.
	 */
	public void openPreviousOrders()
	{
		backAction();
		MainCategoryView.getInstance().openPreviousOrders();
	}
	public void setBasket(BasketData basket) {
		this.basket = basket;
	}
	/**
	 * Basket total plus delivery price, both in kuruş. For example 2500 + 500 = 3000.
	 */
	public int totalKurusToPay()
	{
		return basket.totalKurus+deliveryPrice;
	}
}
