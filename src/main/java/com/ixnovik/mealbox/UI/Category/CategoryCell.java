/*
 * Renders one category row in the side menu, in one of two looks picked by
 * ProgramVariables.isMealBox(). setModel binds a category and starts loading its icon images,
 * first cancelling loads still pending for the previous category, so recycled rows do not show
 * stale icons. Selection runs through setCellSelected, which in the non-MealBox look cross-fades
 * the dark and light icons and slides the row, and in the MealBox look swaps the row background.
 * The adapter must assign icon and iconLight after inflation, because onFinishInflate only sets up
 * panelColor, the paints and the selected flag.
 */
package com.ixnovik.mealbox.UI.Category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class CategoryCell extends RelativeLayout {

	public CategoryCell(Context context) {
		super(context);
	}

	public CategoryCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Looked up by id in onFinishInflate, so setExpanded must not run before inflation finishes.
	 */
	public View panelColor;
	
	/**
	 * Not found by this class; the list adapter assigns both icon views right after inflating the
	 * row.
	 */
	public ImageView icon;
	public ImageView iconLight;
	
	
	
	public Object customModel;
	
	private Models.CategoryModel model;
	public Models.CategoryModel getModel(){
		return model;
	}
	private Paint paint;
	private Paint redPaint;
	
	
	
	
	/**
	 * False in the MealBox look, where selection swaps the background instead of fading icons, and
	 * the light icon is never loaded or cancelled.
	 */
	private boolean lightIconEnabled(){
		return !ProgramVariables.isMealBox();
	}
	
	public void setModel(Models.CategoryModel model){
		// A recycled row may still have a pending load for its old category; cancelling it keeps a
		// late result from landing on the view now showing another category.
		if (this.model != null && icon != null){
			if (this.model.IconImage != null)
				this.model.IconImage.cancelLoadingFor(icon);
			if (lightIconEnabled() && this.model.LightIconImage != null)
				this.model.LightIconImage.cancelLoadingFor(iconLight);
		}
		this.model = model;
				if (model.IconImage != null){
			model.IconImage.loadImageFor(icon, new WebImage.Listener() {
				
				@Override
				public void imageLoaded(ImageView iv) {
					// Reads the image through the current model when the load finishes, not the
					// one captured at call time, and needs paint from onFinishInflate to exist.
					if (CategoryCell.this.model.IconImage.image!= null){
						BitmapShader shader = new BitmapShader(CategoryCell.this.model.IconImage.image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
						paint.setShader(shader);
					}
				}
			});
		}
		if (lightIconEnabled()){
			if (model.LightIconImage != null){
				model.LightIconImage.loadImageFor(iconLight);
			}
		}
	}
	
	public void setExpanded(boolean expanded){
		if (expanded)
			panelColor.setBackgroundResource(R.drawable.green_rounded_2);
		else
			panelColor.setBackgroundResource(R.drawable.gray_rounded);
	}
	
	boolean selected;
	
	public void setCellSelected(boolean selected){
		setCellSelected(selected, true);
	}
	
	public void setCellSelected(boolean selected, boolean animation){
		// Only a real change does anything. onFinishInflate starts the flag at true, so binding a
		// fresh row as unselected runs the deselect path and puts it into the unselected look,
		// while binding it as selected does nothing.
		if (selected != this.selected){
			this.selected = selected;
			if (lightIconEnabled())
				fadeIcons(selected, animation);
			else
				changebg(selected, animation);
		}
	}
	
	/**
	 * Selecting fades icon out, fades iconLight in and moves the cell to dp2px(7). Deselecting
	 * swaps the two views and moves the cell back to 0.
	 */
	void fadeIcons(boolean selected, boolean animation){
		// Starting from the current offset and alphas, not fixed values, lets a reversal
		// mid-animation continue smoothly from where the row is.
		final float starttr = getTranslationX();
		float target;
		if (!selected)
			target = 0;
		else
			target = CommonVisualGenerator.dp2px(7, getContext());
		ImageView to = iconLight;
		ImageView from = icon;
		// Deselecting runs the same code with the roles swapped: the light icon fades out and the
		// normal icon fades in.
		if (selected == false){
			ImageView t = from;
			from = to;
			to = t;
		}
		final ImageView fromView = from;
		final ImageView toView = to;
		final float fromAlpha = from.getAlpha();
		final float toAlpha = to.getAlpha();
		final float targetTranslation = target;
		if (animation){
			final Animation anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Clamped so an interpolator that overshoots cannot push alpha outside 0 to 1.
					float time = Math.max(Math.min(interpolatedTime, 1),0);

					fromView.setAlpha(fromAlpha * (1 - time));
					// Each view moves from its starting alpha toward its end; for example, if
					// toAlpha is 0.4 at time 0.5 the incoming icon is at 0.4 + 0.6 × 0.5 = 0.7.
					toView.setAlpha(toAlpha + ((1 - toAlpha)*time));
					// Linear slide; with start 0 and a 7 dp target the row is at 3.5 dp halfway
					// through the 200 ms.
					setTranslationX(starttr + (targetTranslation - starttr)*time);
				}
			};
			anim.setDuration(200);
			// The Animation only drives the timing; applyTransformation sets alpha and translation
			// on the views directly, so the values stay after it ends.
			startAnimation(anim);
		}
		else {
			fromView.setAlpha(0);
			toView.setAlpha(1);
			setTranslationX(target);
		}
	}

	@SuppressLint("NewApi")
	private void changebg(boolean selected, boolean animation) {
		int sdk = Build.VERSION.SDK_INT; 
		int targetbg;
		int oldbg;
		if (selected){
			targetbg = R.drawable.c_cell_mb_selected_bg;
			oldbg = R.drawable.c_cell_mb_unselected_bg;
		}
		else{
			targetbg = R.drawable.c_cell_mb_unselected_bg;
			oldbg = R.drawable.c_cell_mb_selected_bg;
		}
		if (animation){
			// A one-shot, two-frame drawable shows the old background for 100 ms, then stops on
			// the new one, which gives a short switch without cross-fading.
			AnimationDrawable ad = new AnimationDrawable() {
			};
			ad.setOneShot(true);
			ad.addFrame(getContext().getResources().getDrawable(oldbg), 100);
			ad.addFrame(getContext().getResources().getDrawable(targetbg), 100);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable;
			// this check is why the NewApi lint warning is suppressed.
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
				setBackgroundDrawable(ad);
			else
				this.setBackground(ad);
			ad.start();
		}
		else
			setBackgroundResource(targetbg);
	}
	
	
	
	private RectF rect = new RectF();
	private RectF rect2 = new RectF();
	private Matrix matrix;
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ProgramVariables.isMealBox()){
		}
		else {
		}
	}
	
	Drawable d = new Drawable() {
		
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
		@Override
		public void setAlpha(int alpha) {
		}
		
		@Override
		public int getOpacity() {
			return 0;
		}
		
		@Override
		public void draw(Canvas canvas) {
			Bitmap mBitmap = model.IconImage.image;
			if(mBitmap != null){
				rect.left = 0;
				rect.top = 0;
				rect.right = getWidth();
				rect.bottom = getHeight();
				
				rect2.left = 0;
				rect2.top = 0;
				rect2.right = mBitmap.getWidth();
				rect2.bottom = mBitmap.getHeight();
				
				float radius = CommonVisualGenerator.dp2px(5,getContext());
				
				float pixelSize = CommonVisualGenerator.dp2px(1,getContext());
				float scale = Math.max(rect.width() / mBitmap.getWidth(), rect.height() / mBitmap.getHeight());
				if (selected){
					canvas.drawRoundRect(rect, radius, radius, redPaint);
				}
				rect.left += pixelSize;
				rect.top += pixelSize;
				rect.right -= pixelSize;
				rect.bottom -= pixelSize;
				canvas.drawRoundRect(rect, radius, radius, paint);

				float newWidth = mBitmap.getWidth() * scale;
				float newHeight = mBitmap.getHeight() * scale;
				float borderX = rect.width() - newWidth;
				float borderY = rect.height() - newHeight * 0.5f;
				rect.right = newWidth;
				rect.bottom = newHeight;
				rect.left += borderX;
				rect.top += borderY * 0.5f;
				rect.right += borderX;
				rect.bottom += borderY * 0.5f;
				matrix.setRectToRect(rect2, rect, Matrix.ScaleToFit.FILL);
				paint.getShader().setLocalMatrix(matrix);
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		panelColor = this.findViewById(R.id.panel_color);
		// Starting as selected makes the first unselected bind in setCellSelected count as a
		// change and apply the unselected state.
		selected = true;
		paint = new Paint();
		redPaint = new Paint();
		redPaint.setColor(Color.argb(255, 180, 21, 26));
		matrix = new Matrix();
	}
}
