/*
 * Draws totalRating icons in equal slots across its width, using the selected bitmap for the first
 * rating slots and the unselected one for the rest; each setter redraws.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnovik.mealbox.R;

public class ImageSliderRatingBar extends View
{
	public ImageSliderRatingBar(Context context)
	{
		super(context);
		setup();
	}

	public ImageSliderRatingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup();
	}

	public ImageSliderRatingBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup();
	}

	// //////////////////////////////////
	// DECLARATIONS
	Paint	paint;
	Bitmap	selected;
	Bitmap	unselected;

	// ////////////////////////////////
	// METHODS
	void setup()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		selected = BitmapFactory.decodeResource(getResources(),
				R.drawable.tut_selected);

		unselected = BitmapFactory.decodeResource(getResources(),
				R.drawable.tut_unselected);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	// /////////////////////////////////////
	// Rating
	int	totalRating	= 5;
	int	rating		= 1;

	public int getRating()
	{
		return rating;
	}

	public void setRating(int value)
	{
		rating = value;
		
		redraw();
	}
	
	void redraw()
	{
		super.invalidate();
	}
	
	public void setTotalRating(int value)
	{
		totalRating = value;
		
		redraw();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		float width = getWidth();
		float step = width / totalRating;
		float height = getHeight();
		
		// Scale that makes the selected bitmap as wide as one slot, e.g. 60 / 30 px = 2; it is
		// applied to both bitmaps.
		float sclw = step / selected.getWidth();
		
		Bitmap bitmap;
		
		// Each icon is centered in its slot: width 300 with 5 slots gives step 60 and centers 30,
		// 90, 150, 210, 270.
		float x = step * 0.5F;
		for (int i = 0; i < totalRating; i++)
		{
			// Rating 0 fills none; a rating at or above totalRating fills all.
			bitmap = i < rating ? selected : unselected;
			
			DrawFunctions.drawImageCentered(paint,
					canvas,
					bitmap,
					sclw,
					x,
					height / 2);
			
			x += step;
		}
	}
	
	public int getTotalRating()
	{
		return totalRating;
	}
}
