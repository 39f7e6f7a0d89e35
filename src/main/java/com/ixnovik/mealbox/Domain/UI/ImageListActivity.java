/*
 * Pages through a gallery of web images in a horizontal pager, with a slider bar marking the
 * current page. onCreate wires the views and calls ensureImages, which uses a preset image list or
 * fetches one from the server; setResult then builds one ImageView per URL and sets the bar's
 * total. Each page switch or finished image load rechecks whether the shown page still lacks a
 * drawable, to toggle the progress bar. Next advances a page or, on the last one, finishes; Skip
 * always finishes.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.R;

public class ImageListActivity extends BaseActivity
{
	HorizontalPager			pager;
	View					buttonNext;
	View					buttonSkip;
	ImageSliderRatingBar	sliderBar;
	View					progressBar;
	/**
	 * Stays -1 until setResult runs, which keeps the Next button inert before any images exist.
	 */
	int						count	= -1;
	/**
	 * Fetch state for ensureImages: 0 not requested, 1 request in flight, 2 list received.
	 */
	int						state;
	boolean					stopped	= false;

	public boolean			hideProgressBar= false;
	public ImageView.ScaleType		imageScaleType = ImageView.ScaleType.CENTER_CROP;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		stopped = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopped = true;

		if (l != null)
			l.onClose();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout);

		pager = (HorizontalPager) findViewById(R.id.pager);
		buttonNext = findViewById(R.id.button_next);
		buttonSkip = findViewById(R.id.button_skip);
		sliderBar = (ImageSliderRatingBar) findViewById(R.id.ratingBar1);
		progressBar = findViewById(R.id.progressBar1);

		if (hideProgressBar)
			sliderBar.setVisibility(View.GONE);

		pager.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener()
		{
			@Override
			public void onScreenSwitched(int screen)
			{
				// Screens are zero-based and the rating one-based, so screen 0 lights one icon.
				sliderBar.setRating(screen + 1);

				refreshProgressBarVisibility();
			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int cs = pager.getCurrentScreen();

				if (count >= 0)
					if (cs + 1 >= pager.getChildCount())
						skipAction();
					else
						pager.setCurrentScreen(cs + 1, true);

			}
		});

		buttonSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				skipAction();
			}
		});

		state = 0;
		ensureImages();
	}

	ImageView getImageView(int index)
	{
		return ((ImageView) pager.getChildAt(index));
	}

	void refreshProgressBarVisibility()
	{
		try
		{
			// Any exception is swallowed, for example when the current screen has no child yet and
			// getImageView returns null.
			progressBar.setVisibility(getImageView(pager.getCurrentScreen())
					.getDrawable() == null ? View.VISIBLE : View.GONE);
		} catch (Exception e)
		{}
	}

	void skipAction()
	{
		finish();
	}

	// ////////////////////////////////////////////////////////////
	// Get images
	public String		galleryName;
	/**
	 * il, layout and galleryName must be set before onCreate: layout goes to setContentView, and
	 * ensureImages uses il if present, otherwise fetches by galleryName.
	 */
	public Models.ImageList	il;
	public int			layout;

	public void setResult(Models.ImageList il)
	{
		count = il.images.length;
		setImages(il.images);

		sliderBar.setTotalRating(count);

	}

	private void ensureImages()
	{
		if (il != null)
		{
			setResult(il);
		} else
		{
			switch (state)
			{
			case 0:
				state = 1;

				MarketClient.Shared().CallServerMethod("/api/misc/getImageGallery/",
						Models.Shared().newTypeFullModel(galleryName),
						Models.ImageList.class,
						new MarketClientListener<Models.ImageList>()
						{

							@Override
							public void resultReady(MarketResult<Models.ImageList> result)
							{
								boolean error = true;
								if (result.type == MarketResultType.Success)
									if (result.answer.Status == 1)
									{
										error = false;
										setResult(result.answer);
									}
								// On failure the state drops back to 0 and ensureImages reissues
								// the request at once, unless onStop or finalize has set stopped.
								if (error)
								{
									state = 0;

									if (!stopped)
										ensureImages();
								} else
									state = 2;
							}
						},
						false);

				break;

			case 1:
				// process before, wait for result
				break;

			case 2:
				// complete data, no need
				// to process
				break;
			}
		}
	}

	private void setImages(String[] images)
	{
		for (int i = 0; i < images.length; i++)
		{
			WebImage wi = new WebImage(images[i]);

			ImageView iv = new ImageView(this);
			iv.setScaleType(imageScaleType);
			
			// Each finished load rechecks the progress bar, since the loaded image may be on the
			// visible page.
			wi.loadImageFor(iv, new WebImage.Listener()
			{
				@Override
				public void imageLoaded(ImageView iv)
				{
					refreshProgressBarVisibility();
				}
			});

			pager.addView(iv);
		}
	}

	// //////////////////////////////////////
	public static interface Listener{
		public void onClose();
	}
	/**
	 * Notified from onStop.
	 */
	private Listener l;
	public void setListener(Listener l){
		this.l= l;
	}
}
