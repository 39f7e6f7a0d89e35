/*
 * Custom view that draws a three-step checkout bar: a label and checkpoint icon per step, a filled
 * track, and end caps. progress counts completed steps. setProgress starts a 300 ms animation that
 * drives shortProgress from 0 to 1, with state marking its direction. onDraw uses these to slide
 * the bar fill and flip the icon of the step being reached or left. Colours and the checked icon
 * depend on ProgramVariables.isMealBox.
 */
package com.ixnovik.mealbox.UI.checkout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;

import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class ProgressView extends View {
		
	static final String[] Labels={"Adres","Teslimat","Güvenli Ödeme"};
	Bitmap imageChecked,imageUnChecked;
	int progress;
	/**
	 * Animation fraction from 0 to 1. It is only used while state is not 0.
	 */
	float shortProgress=0.0f;
	Paint paint;
	// 0: idle, 1: animating forward, 2: animating back
	int state=0;
	public int getProgress()
	{
		return progress;
	}
	public ProgressView(Context context)
	{
		super(context);
		setup();
	}
	public ProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup();
	}
	public ProgressView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup();
	}
	/**
	 * Equal values are ignored, so no animation restarts. Going 1 to 2 sets state 1 (forward), 2
	 * to 1 sets state 2 (back).
	 */
	public void setProgress(int progress)
	{
		if(this.progress!=progress)
		{
			state=this.progress<progress?1:2;
			this.progress=progress;
			Animation anim=new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,Transformation t) {
					// Clamped to 1 so the fill and icon scale never overshoot the target.
					float p=interpolatedTime;
					p=Math.min(p,1);
					shortProgress=p;
					invalidate();
				}
			};
			anim.setDuration(300);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					state=0;
				}
			});
			startAnimation(anim);
		}
			
	}
	void setup()
	{
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	
		if(ProgramVariables.getShared()!=null)
			paint.setTypeface(ProgramVariables.getShared().fontNormal);
		int checkedImageRes=R.drawable.co_checkpoint;
		if(ProgramVariables.isMealBox())
			checkedImageRes=R.drawable.co_checkpoint_mb;
		
		imageChecked=BitmapFactory.decodeResource(getResources(),checkedImageRes);
		imageUnChecked=BitmapFactory.decodeResource(getResources(),R.drawable.co_checkpoint_disabled);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float full_width=getWidth(),full_height=getHeight();
		float start_x=full_width*0.02f;
		float start_y=full_height*0.7f;
		float height_y=full_height*0.15f;
		float width_y=full_width*0.15f;
		float text_y=full_height*0.23f;
		float bitmap_y=full_height*0.45f;
		// Scales the bitmap so its drawn height is 40% of the view height.
		float imScl=0.4f*full_height/(float)imageChecked.getHeight();
		
		int count=Labels.length;
		
		int progressColor,backColor;
		
		if(ProgramVariables.isMealBox())
		{
			progressColor=Color.argb(0xff,0xdf,0xe,0xf);
			backColor=Color.argb(0xff,0x52,0x52,0x52);
		}
		else
		{
			progressColor=getResources().getColor(R.color.marketColor);
			backColor=getResources().getColor(R.color.dark_grey);
		}
		
		{
			paint.setColor(Color.WHITE);
			if(!ProgramVariables.isMealBox())
				canvas.drawRect(rectFromf(0, 0, full_width, full_height),paint);
		}
		
		{
			// The left cap is always filled, the right cap always background.
			paint.setColor(progressColor);
			Rect rect=rectFromf(start_x,start_y,width_y,height_y);
			canvas.drawRect(rect,paint);
		}
		{
			paint.setColor(backColor);
			Rect rect=rectFromf(full_width-start_x-width_y,start_y,width_y,height_y);
			canvas.drawRect(rect,paint);
		}
		{
			paint.setColor(backColor);
			float wholeBarWidth=full_width-2*(start_x+width_y);
			Rect rect=rectFromf(start_x+width_y,start_y,wholeBarWidth,height_y);
			canvas.drawRect(rect,paint);
			float bar_progress=progress;
			switch(state)
			{
				case 1:
					// The fill lags behind the new value and catches up. Forward to progress 2 at
					// shortProgress 0.25 gives 2 - 0.75 = 1.25, and 1.25/2 = 0.625 of the track.
					bar_progress-=1-shortProgress;
					break;
				case 2:
					bar_progress+=1-shortProgress;
					break;
			}
			bar_progress/=(count-1);
			rect.right=(int)(rect.left+rect.width()*bar_progress);
			// Keeps the fill from running past the right cap's outer edge.
			rect.right=(int)Math.min(full_width-start_x,rect.right);
			paint.setColor(progressColor);
			canvas.drawRect(rect,paint);
		}
		if(ProgramVariables.isMealBox())
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);
		
		// Spreads the three labels across the track, one at each end and one in the middle.
		float dx=(full_width-2*(start_x+width_y))/((float)count-1);
		float x=start_x+width_y;
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(CommonVisualGenerator.dp2px(15, getContext()));
		
		for(int i=0;i<count;i++)
		{
			String label=Labels[i];
			canvas.drawText(label,x,text_y,paint);
			// Forward: the step just completed (index progress-1) flips from unchecked to checked.
			// Back: the step just undone (index progress) flips the other way. Any other step is
			// checked when progress > i.
			if(progress-1==i&&state==1)
			{
				drawImageCentered(canvas, imageUnChecked, imageChecked, shortProgress, imScl, x, bitmap_y);
			}
			else if(progress==i&&state==2)
			{
				drawImageCentered(canvas, imageChecked, imageUnChecked, shortProgress, imScl, x, bitmap_y);
			}
			else
				drawImageCentered(canvas,progress>i?imageChecked:imageUnChecked,imScl,x,bitmap_y);
			x+=dx;
		}
	}
	Rect rectFromf(float x,float y,float width,float height)
	{
		return new Rect((int)x,(int)y,(int)(x+width),(int)(y+height));
	}
	/**
	 * Shows bm1 for the first half and bm2 for the second. Width scales by |0.5-p|*2, going 1 to 0
	 * to 1 while height stays full, so the icon looks like a flip. At p = 0.25 the width is half.
	 */
	void drawImageCentered(Canvas canvas,Bitmap bm1,Bitmap bm2,float progress,float scl,float x,float y)
	{
		{
			Bitmap bm=progress<0.5f?bm1:bm2;
			
			float rCenter=0.5f;
			float rDif=Math.abs(rCenter-progress);
			float rSmScl=rDif*2; 
			
			float tmpscl=scl*rSmScl;
			drawImageCentered(canvas, bm, tmpscl, scl, x, y);
		}
	}
	void drawImageCentered(Canvas canvas,Bitmap bm,float scl,float x,float y)
	{
		drawImageCentered(canvas, bm, scl, scl, x, y);
	}
	void drawImageCentered(Canvas canvas,Bitmap bm,float sclx,float scly,float x,float y)
	{
		Rect rectSrc=rectFromf(0,0,bm.getWidth(),bm.getHeight());
		float width=bm.getWidth()*sclx;
		float height=bm.getHeight()*scly;
		Rect rect=rectFromf(x-width*0.5f,y-height*0.5f,width,height);
		
		canvas.drawBitmap(bm,rectSrc,rect,paint);
	}
}
