/*
 * Main shopping screen. onCreate builds the product list, basket, main and middle category views,
 * wires them into a SideMenuManager and cross-links the managers so each can reach the others. The
 * side menu listener forwards menu place changes to the product list, basket and main category
 * view, and menu movement only to the product list. A push notification handed in through the
 * static handlePushMessage is kept until the activity next resumes, then passed to the product
 * list.
 */
package com.ixnovik.mealbox;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.UiLifecycleHelper;
import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuListener;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.UI.Category.MainCategoryView;
import com.ixnovik.mealbox.UI.Category.MiddleCategoryView;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;
import com.ixnovik.mealbox.UI.basket.BasketManager;
import com.ixnovik.mealbox.UI.checkout.adress.CityManager;

public class MainActivity extends BaseActivity {
	/**
	 * Set in onResume and cleared in onPause only if it still points to this instance, so an older
	 * instance pausing does not clear a newer resumed one.
	 */
	private static MainActivity foreGroundActivity;
	private ProductListManager productListManager;
	private UiLifecycleHelper uiHelper;

	SideMenuManager smm;
	static Models.PushNotification pushMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ProgramVariables.initialize(this);
		setContentView(R.layout.activity_main);
		CityManager.Shared().getCityInfo(this, null);
		final BasketManager bm=new BasketManager(this);
		productListManager = new ProductListManager(this,bm);
		View mainView= productListManager.view;
		View rightView = bm.view;
		productListManager.basketManager=bm;
		MiddleCategoryView mcm=new MiddleCategoryView(this);
		View middleView = mcm.view;
		
		mcm.productList=productListManager;
		final MainCategoryView mcv=new MainCategoryView(this);	
		mcv.basketManager=bm;
		smm= new SideMenuManager((ViewGroup)findViewById(R.id.activity_layout),
				this,mainView,mcv.view,middleView,rightView);
		bm.sideMenuManager=smm;
		bm.productList = productListManager;
		productListManager.sideMenuManager = smm;
		smm.listener = new SideMenuListener() {

			@Override
			public void mainMenuPlaceChanged(SideMenuManager sender, SideMenuManager.MainMenuPlace place) {
					productListManager.mainMenuPlaceChanged(sender, place);
				
					bm.mainMenuPlaceChanged(sender, place);

					mcv.mainMenuPlaceChanged(sender, place);
			}

			@Override
			public void mainMenuMoved(SideMenuManager sideMenuManager,
					float percentage, boolean hasAnim, float duration) {
				productListManager.mainMenuMoved(sideMenuManager, percentage, hasAnim, duration);
					
			}
		};
		mcv.sideMenu=smm;		
		mcv.middleCategory=mcm;		
		mcm.sideMenuManager=smm;		

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(foreGroundActivity ==this ){
			foreGroundActivity = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		foreGroundActivity= this;
		Handler h =new Handler();
		// Push handling runs 400 ms after each resume, through a Handler created on the main
		// thread.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				handlePush();
			}
		}, 400);

	}
	


	
	@Override
	public void onBackPressed() {
		// The product list gets the first chance at the back key. Only when it does not consume it
		// is the exit confirmation shown, and the second of the two buttons (index 1) runs the
		// default back behaviour.
		if (!productListManager.handleBackAction()) {
			
			CommonFunctions.showAlert(this,
					"Uygulamadan çıkmak istediğinizden emin misiniz?",
					new String[] { "Hayır", "Evet" }, new CommonFunctions.DialogListener() {

						@Override
						public void resultSelected(int res) {
							if (res == 1) {
								MainActivity.super.onBackPressed();

							}
						}
					});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	private void handlePush() {
		if(pushMessage!=null){
			final Models.PushNotification message =pushMessage;
			productListManager.view.post(new Runnable() {
				
				@Override
				public void run() {
					productListManager.handlePushMessage(message);					
				}
			});
			// Cleared after posting so the same message is handled once, even if the activity
			// resumes again.
			pushMessage =null;
		}
	}
	public static void handlePushMessage(final Models.PushNotification message) {
		pushMessage =message;

	}

}
