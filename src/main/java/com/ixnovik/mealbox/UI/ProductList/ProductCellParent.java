/*
 * Base layout for a product cell with front and back views, exposing its controls as public fields
 * that callers fill in. The product comes from countModel, and getModel unwraps it to its
 * ProductInfo, or to null when no model is set. updateBackView enables the decrement button only
 * while the basket holds at least one of this product.
 */
package com.ixnovik.mealbox.UI.ProductList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.UI.basket.BasketData;
import com.ixnovik.mealbox.UI.basket.CountView;

public class ProductCellParent extends RelativeLayout {
	
	public View frontView;
	public View backView;
	
	public ImageButton buttonInc;
	public ImageButton buttonDec;
	public ImageButton buttonAdd;
	public CountView countView;
	public TextView labelPrice;
	public TextView labelUnitType;
	public TextView labelName;
	
	public TextView labelPriceBack;
	public TextView labelUnitTypeBack;
	
	public ImageView icon;

	
	public ProductCellParent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ProductCellParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductCellParent(Context context) {
		super(context);
	}

	public boolean isTurned = false;

	public com.ixnovik.mealbox.Domain.Connection.Models.ProductInfoWithCount countModel;

	public void updateBackView(BasketData basketData) {
		// Precondition: countModel and buttonDec must be set, since the model's ID is read
		// directly. Example: a basket count of 0 disables the button, and 1 or more enables it.
		this.buttonDec.setEnabled(basketData.getCountForID(this.getModel().ID) > 0);
	}

	public Models.ProductInfo getModel() {
		return this.countModel == null ? null : this.countModel.pinfo;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

	}

}
