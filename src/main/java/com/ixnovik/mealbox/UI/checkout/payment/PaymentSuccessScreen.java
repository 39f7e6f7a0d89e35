/*
 * Shows the order-completed screen. On first creation it inflates the themed layout with the
 * CheckoutManager's inflater and shows the order number. It underlines the previous-orders button,
 * which asks the manager to open previous orders. It also requests the image gallery of type
 * "success" and loads its first image. orderId and cm must be set before onCreateView; afterwards
 * the built view is reused.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.FractionFullRelativeLayout;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;

public class PaymentSuccessScreen extends CheckoutFragment {

	public int orderId;
	public CheckoutManager cm;
	private TextView buttonPO;
	private ImageView iv;

	@Override
	public String getTitle() {
		return "Tebrikler";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout vg;
		if (view != null)
			vg = view;
		else {
			view = (FractionFullRelativeLayout) CommonFunctions.getInflater(cm).inflate(
					ProgramVariables.isMealBox() ? R.layout.co_success_mb
							: R.layout.co_success, null);
			// orderId is read only here, so changing it after the view exists does not update the
			// label.
			View viewById = view.findViewById(R.id.label_order_no);
			((TextView) viewById).setText("Sipariş No: " + orderId);
			iv = (ImageView) view.findViewById(R.id.imageView1);
			// The image starts empty and stays that way unless the gallery request succeeds with
			// at least one image.
			iv.setImageBitmap(null);
			buttonPO = (TextView) view.findViewById(R.id.button_po);
			buttonPO.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cm.openPreviousOrders();
				}
			});

			// Setting the text with BufferType.SPANNABLE makes getText() return a Spannable, which
			// the cast below relies on. The underline then covers the whole text from 0 to its
			// length.
			String s = buttonPO.getText().toString();
			buttonPO.setText(s, TextView.BufferType.SPANNABLE);

			Spannable spannable = (Spannable) buttonPO.getText();
			spannable.setSpan(UNDERLINE_SPAN, 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			buttonPO.setText(spannable);

			MarketClient.Shared().CallServerMethodSafe(
					cm,
					"/api/misc/getImageGallery/",
					Models.Shared().newTypeFullModel("success"),
					new MarketClientListener<Models.ImageList>() {

						@Override
						public void resultReady(MarketResult<Models.ImageList> result) {
							// Only the first image is shown; an empty gallery leaves the view empty.
							if (result.type == MarketResultType.Success && result.answer.images.length > 0) {
								WebImage wi = new WebImage(
										result.answer.images[0]);
								wi.loadImageFor(iv);
							}
						}
					}, Models.ImageList.class, false);
			vg = view;
		}
		return vg;
	}

	/**
	 * One UnderlineSpan instance is shared by every success screen.
	 */
	private static final UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();
}
