/*
 * Layout with two spinners, one for sort order and one for brand, that tells an optional Listener
 * when the selection changes. onFinishInflate finds the spinners, wires their selection callbacks
 * and fills them. The order list gets four fixed entries whose ids 1 to 4 come back from
 * getSortingId. The brand list gets a placeholder with id -1 followed by the brands given through
 * setBrands. setBrands ignores a list whose ids match the current ones in order, so the brand
 * spinner is only rebuilt when the set of brands really changes.
 */
package com.ixnovik.mealbox.UI.ProductList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

import java.util.Vector;

public class FilterView extends RelativeLayout {

	public interface Listener {
		public void selectionChanged();
	}

	/**
	 * Optional; each notification is skipped while it is null.
	 */
	public Listener listener;

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterView(Context context) {
		super(context);
	}

	Spinner filterOrder;
	Spinner filterBrand;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.filterOrder = (Spinner) findViewById(R.id.spinner_order);
		filterBrand = (Spinner) findViewById(R.id.spinner_brand);

		filterBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				invokeListenerForBrands();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		filterOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// Order changes notify with no filtering, unlike the brand spinner.
				invokeListener();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Both fills must run after the spinner lookups above, because each one installs its
		// adapter only when its spinner is non-null.
		initOrders();
		refreshBrands();
	}
	boolean dontSend = false;
	void invokeListener() {
		if(listener != null) {
			listener.selectionChanged();
		}
		
	}
	
	void invokeListenerForBrands() {
		// After a rebuild the placeholder (id -1) is selected and cleared is true, so no
		// notification goes out. Once a real brand (id >= 0) is chosen, cleared drops to false.
		// From then on every choice notifies, including a return to the placeholder.
		if ((getBrandId() >= 0) || (!cleared)) {
			cleared = false;
			if ((listener != null) ) {
				listener.selectionChanged();
			}
		}
		
	}
	/**
	 * The order choices reuse the brand model and adapter, keeping the sort id in the ID field
	 * that getSortingId reads back.
	 */
	void initOrders() {
		dontSend = true;
		BrandAdapter brands = new BrandAdapter();
		brands.add(Models.Shared().newBrand("En çok satan", 1));
		brands.add(Models.Shared().newBrand("Fiyat artan", 2));
		brands.add(Models.Shared().newBrand("Fiyat azalan", 3));
		brands.add(Models.Shared().newBrand("Ürün ismi", 4));
		
		if (filterOrder != null ) {
			filterOrder.setAdapter(brands);
		}
		dontSend = false;
	}
	
	public void clearBrand() {
		setBrands(null);
	}
	

	/**
	 * The cast holds because both spinners are filled with BrandAdapter, whose items are
	 * Models.Brand.
	 */
	public int getSortingId() {
		Models.Brand b = (Models.Brand) filterOrder.getSelectedItem();
		return b.ID;
	}

	/**
	 * Returns -1 while the placeholder entry is selected.
	 */
	public int getBrandId() {
		Models.Brand b = (Models.Brand) filterBrand.getSelectedItem();
		return b.ID;
	}

	/**
	 * True from a setBrands rebuild until the user picks a real brand; read by
	 * invokeListenerForBrands.
	 */
	boolean cleared;

	/**
	 * Builds a fresh adapter each time. The placeholder always sits at position 0, so the real
	 * brands start at position 1.
	 */
	void refreshBrands() {
		BrandAdapter brands = new BrandAdapter();
		brands.add(Models.Shared().newBrand("Marka", -1));

		for (int i = 0; i < this.brands.length; i++) {
			brands.add(this.brands[i]);
		}

		if (filterBrand != null ) {
			filterBrand.setAdapter(brands);
			brands.notifyDataSetChanged();
		}
	}

	/**
	 * Starts as an empty array, and setBrands turns a null argument into one, so length can be
	 * read directly here and in refreshBrands.
	 */
	Models.Brand[] brands = new Models.Brand[0];

	public void setBrands(Models.Brand[] brands) {

		dontSend = true;
		if (brands == null) {
			brands = new Models.Brand[0];
		}

		// Example: current ids [3, 7] with new ids [3, 7] match pairwise and return early, while
		// [7, 3] or [3] triggers a rebuild. Only ids are compared, so a renamed brand with the
		// same id is not redrawn.
		boolean same = false;
		if (this.brands.length == brands.length) {
			same = true;
			for (int i = 0; i < brands.length; i++) {
				if (brands[i].ID != this.brands[i].ID) {
					same = false;
					break;
				}
			}
		}

		if (same) {
			return;
		}

		cleared = true;
		this.brands = brands;
		refreshBrands();
		dontSend = false;
	}

	/**
	 * Adapter shared by both spinners. Items are Brand objects in insertion order, and an item's
	 * id is just its position.
	 */
	class BrandAdapter extends BaseAdapter {
		public Vector<Models.Brand> brands = new Vector<Models.Brand>();

		public void add(Models.Brand brand) {
			brands.add(brand);
		}

		public BrandAdapter() {
		};

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int arg0) {
			return brands.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses convertView when one is given but sets the label on every call, so a recycled row
		 * never shows an old name.
		 */
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			View layout = convertView;

			if (layout == null) {
				layout = CommonFunctions.getInflater(arg2.getContext()).inflate(R.layout.co_dropdown, arg2, false);

			}
			TextView tv = (TextView) layout.findViewById(R.id.label_title);
			// The shared font is applied only when ProgramVariables has a shared instance;
			// otherwise the layout's own typeface stays.
			if (ProgramVariables.getShared() != null) {
				tv.setTypeface(ProgramVariables.getShared().fontNormal);
			}

			tv.setText(brands.get(arg0).Name);

			return layout;
		}

	}
}
