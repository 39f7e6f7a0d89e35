/*
 * Builds the left side-menu view: it inflates a layout picked by app flavour, fills a ListView of
 * top-level categories fetched from the server, and wires the district, settings, previous-orders
 * and credit buttons. The constructor stores itself in a static instance, so getInstance returns
 * whichever object was built last. Loading the categories is guarded by a three-value state, so
 * repeated ensureElements calls start one request at most; a failed request sets it back to 0, and
 * the next ensureElements call, such as the one from mainMenuPlaceChanged, retries.
 * middleCategory, sideMenu and basketManager are public fields set from outside and must be
 * assigned before any row or previous-orders button is tapped.
 */
package com.ixnovik.mealbox.UI.Category;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.Domain.ui.ImageButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.LoginManager.LoginManager;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;
import com.ixnovik.mealbox.UI.basket.BasketManager;
import com.ixnovik.mealbox.UI.om_credit.Button;
import com.ixnovik.mealbox.UI.previousOrders.PreviousOrdersController;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;
import com.ixnovik.mealbox.UI.settings.SettingsMain;

public class MainCategoryView {

	private static MainCategoryView instance;

	public View view;
	public MiddleCategoryView middleCategory;
	public SideMenuManager sideMenu;

	private Activity activity;

	public ImageButtonPlus buttonSettings;

	private ListAdapter adapter;

	private ListView listView;

	public BasketManager basketManager;

	// 0: not loaded, 1: loading, 2: loaded
	private int state;

	public static MainCategoryView getInstance() {
		return instance;
	}

	public MainCategoryView(Activity activity) {
		instance = this;
		state = 0;
		this.activity = activity;

		adapter = new ListAdapter();
		int lmres = R.layout.left_menu;
		if (ProgramVariables.isMealBox()) {
			lmres = R.layout.left_menu_mb;
		}
		view = CommonFunctions.getInflater(activity).inflate(lmres, null);

		initDistrictSelectButton(view);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);

		buttonSettings = (ImageButtonPlus) view.findViewById(R.id.button_back);
		buttonSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(activity, SettingsActivity.class);
				activity.startActivity(i);
				// The listener is registered after startActivity and attaches
				// previousOrdersClicked once the settings activity reaches onStart, because the
				// activity instance does not exist before that.
				BaseActivity.setListener(new BaseActivity.Listener() {

					@Override
					public void onStart(BaseActivity activity) {
						SettingsActivity sa = (SettingsActivity) activity;
						sa.listener = new SettingsMain.Listener() {

							@Override
							public void previousOrdersClicked(
									SettingsMain sender) {
								openPreviousOrders();
							}
						};
					}

					@Override
					public void onCreate(BaseActivity activity) {
					}
				});
			}
		});

		view.findViewById(R.id.omcr_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openPreviousOrders();
					}
				});

		((Button)view.findViewById(R.id.credit_button)).setActivity(activity);
		ensureElements();

	}

	void initDistrictSelectButton(View parent) {

		com.ixnovik.mealbox.UI.districtSelect.Button b = (com.ixnovik.mealbox.UI.districtSelect.Button) parent
				.findViewById(R.id.ds_button);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginManager.showDistrictSelectView(activity);
			}
		});
	}

	/**
	 * Shows the previous-orders screen inside the product list area of middleCategory and slides
	 * the main menu to the middle position.
	 */
	public void openPreviousOrders() {
		PreviousOrdersController poc = new PreviousOrdersController(activity);
		poc.basketManager = basketManager;
		poc.productListManager = productListManager();
		poc.sideMenuManager = sideMenu;
		productListManager().setContent(poc.view);
		sideMenu.setMainMenuPlace(SideMenuManager.MainMenuPlace.Middle, true, 0);
	}

	private ProductListManager productListManager() {
		return middleCategory.productList;
	}

	void ensureElements() {
		// A request is started only from state 0; while one is in flight the state is 1, so more
		// calls return at once.
		if (state == 0) {
			state = 1;
			MarketClient.Shared().CallServerMethodSafe(activity,
					"/api/misc/getCategories/", "", new MarketClientListener<Models.CategoryModel>() {

						@Override
						public void resultReady(MarketResult<Models.CategoryModel> result) {
							if (result.type == MarketResultType.Success && result.answer != null) {
								state = 2;
								result.answer.setLevel(0);
								if(ProgramVariables.startFromSecondLevelCategory()){
									// In this mode the first child is shown as the root, so the
									// list shows the grandchildren of the server root; this needs
									// at least one child.
									adapter.topModel = result.answer.Children[0];
								}
								else{
									adapter.topModel = result.answer;	
								}
								
								adapter.notifyDataSetChanged();
							} else {
								// Back to 0 on failure or an empty answer, so the request is
								// retried on the next ensureElements call.
								state = 0;
							}

						}
					}, Models.CategoryModel.class, false);
		}
	}

	public void mainMenuPlaceChanged(SideMenuManager sender, SideMenuManager.MainMenuPlace place) {
		ensureElements();
	}

	/**
	 * Compared by reference in getView, so only the exact model object that was tapped shows as
	 * selected.
	 */
	Models.CategoryModel selectedModel = null;

	class ListAdapter extends BaseAdapter {

		public Models.CategoryModel topModel;

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			// Empty until the categories arrive; notifyDataSetChanged in the request callback then
			// fills the list.
			return topModel == null ? 0 : topModel.Children.length;
		}

		@Override
		public Object getItem(int position) {
			return topModel.Children[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CategoryCell row = (CategoryCell) convertView;

			// The click listener is attached only when a row is first inflated; it reads
			// clickedRow.getModel() at click time, so a recycled row opens the category it now
			// shows.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				int cellres = R.layout.c_main_cell;
				if (ProgramVariables.isMealBox()) {
					cellres = R.layout.c_main_cell_mb;
				}
				row = (CategoryCell) inflater.inflate(cellres, parent, false);
				if (ProgramVariables.isMealBox()) {
					row.setLayoutParams(CommonVisualGenerator.getShared().generateListItemLPWithHeight(activity, 80));
				}
				row.icon = (ImageView) row.findViewById(R.id.icon);
				row.iconLight = (ImageView) row.findViewById(R.id.icon_light);
				row.setClickable(true);
				final CategoryCell clickedRow = row;
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The MealBox look searches products for the tapped category directly,
						// while the other look opens the middle menu with that category's
						// children.
						if (ProgramVariables.isMealBox()) {
							sideMenu.setMainMenuPlace(SideMenuManager.MainMenuPlace.Middle, true, 0);
							productListManager().searchCategory(clickedRow.getModel(),
									clickedRow.getModel().Name);
						} else {
							sideMenu.setMiddleMenuPlace(SideMenuManager.MiddleMenuPlace.Open, true, 0);
							middleCategory.setTopModel(clickedRow.getModel());
						}
						selectedModel = clickedRow.getModel();
						// Rebinding every row makes the tapped row go from unselected to selected
						// and the previously selected row go back, each with the animated
						// transition.
						notifyDataSetChanged();
					}
				});
			}
			Models.CategoryModel m = topModel.Children[position];
			
			row.setModel(m);
			if (m.IconImage != null){
				m.IconImage.loadImageFor((ImageView)row.findViewById(R.id.icon));
			}

			// Animation is on for every bind, but setCellSelected only acts when the flag changes,
			// so rows whose selection did not change are left as they are.
			row.setCellSelected(selectedModel == m);

			TextView title = (TextView) row.findViewById(R.id.label_title);
			title.setText(m.Name);
			if (ProgramVariables.isMealBox()) {
				title.setTypeface(ProgramVariables.getShared().fontBold);
			} else {
				title.setTypeface(ProgramVariables.getShared().fontNormal);

			}

			return row;
		}

	}

}
