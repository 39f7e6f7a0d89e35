/*
 * Start-page layout that fills a horizontal pager with welcome images from the image-gallery
 * endpoint. It also sets the first image of the "buttons" gallery on a menu button.
 * onFinishInflate looks up the pager and button and starts the downloads. It makes the button open
 * the side menu on the right through productList, which must be set before a tap. The state field
 * stops the welcome gallery from being requested again while a request is running or after it has
 * loaded. A failed reply resets state to 0, so another ensureImages call would request it again.
 */
package com.ixnovik.mealbox.UI.ProductList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;

public class MainPage extends RelativeLayout {

	public MainPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainPage(Context context) {
		super(context);
	}

	public ProductListManager productList;

	private HorizontalPager pager;
	private ImageButton button;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.pager = (HorizontalPager) this.findViewById(R.id.pager);
		button = (ImageButton) findViewById(R.id.imageButton1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				productList.sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Right, true, 0);
			}
		});
		// Reset before ensureImages so the welcome request is sent.
		this.state = 0;
		ensureImages();
	}

	// 0: not loaded, 1: loading, 2: loaded
	private int state;

	private void ensureImages() {
		switch (state) {
		case 0:
			state = 1;
			MarketClient.Shared().CallServerMethod("/api/misc/getImageGallery/", Models.Shared().newTypeFullModel("welcome"), Models.ImageList.class,
					new MarketClientListener<Models.ImageList>() {
						@Override
						public void resultReady(MarketResult<Models.ImageList> result) {

							boolean error = true;
							if (result.type == MarketResultType.Success) {
								// Only a reply with Status 1 counts; its images are added to the
								// pager before state becomes 2.
								if (result.answer.Status == 1) {
									error = false;
									setResult(result.answer);
								}
							}
							if (error) {
								state = 0;
								return;
							}

							state = 2;

						}

					}, false);
			break;
		}
		// This call sits outside the switch, so the button image is requested on every call
		// whatever the state.
		MarketClient.Shared().CallServerMethod("/api/misc/getImageGallery/", Models.Shared().newTypeFullModel("buttons"), Models.ImageList.class,
				new MarketClientListener<Models.ImageList>() {
					@Override
					public void resultReady(MarketResult<Models.ImageList> result) {

						if (result.type == MarketResultType.Success) {
							// Only the first image is used; a null, missing or empty list leaves
							// the button's own image.
							if (  (result.answer != null) && (result.answer.images != null)  && (result.answer.images.length > 0)) {
								
								WebImage wi = new WebImage(result.answer.images[0]);
								
								wi.loadImageFor(button);
							}

						}

					}

				}, false);
	}

	/**
	 * Adds one ImageView per URL to the pager, in array order. Each view is added at once and gets
	 * its picture when WebImage finishes loading; the empty listener adds nothing.
	 */
	private void setResult(Models.ImageList answer) {
		String[] imgs = answer.images;
		for (int i = 0; i < imgs.length; i++) {
			WebImage wi = new WebImage(imgs[i]);

			ImageView iv = new ImageView(this.getContext());

			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			wi.loadImageFor(iv, new WebImage.Listener() {

				@Override
				public void imageLoaded(ImageView view) {

				}
			});
			pager.addView(iv);
		}
	}

}
