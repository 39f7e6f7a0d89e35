/*
 * Holds app-wide fonts, display metrics and menu positions, computed once from the main activity
 * by initialize and read through getShared, which returns null until then. The static flags return
 * fixed answers.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

// This class contains the global values that are loaded at the beginning of
// the program in a main activity and shared through getShared()
public class ProgramVariables {
	
	private static ProgramVariables shared;
	public static ProgramVariables getShared()
	{
		return shared;
	}
	
	/**
	 * Later calls are ignored, so the values stay tied to the first activity passed.
	 */
	public static void initialize(Activity mainActivity)
	{
		if (shared == null)
			shared= new ProgramVariables(mainActivity);
	}
	
	// Fonts
	public Typeface fontNormal;
	public Typeface fontBold;
	public Typeface fontBBold;
	public Typeface fontFancy;
	
	public Size dpi;
	public Size screenResolution;
	public double screenInches;
		
	public float mainMenuLeftPos;
	public float mainMenuRightPos;
	public float mainMenuMiddlePos;
	
	public float middleMenuOpenPos;
	public float middleMenuClosedPos;

	public float checkoutRightViewLeftOffset;

	/**
	 * Always false, since isMealBox always returns true.
	 */
	public static boolean offlineBasketEnabled()
	{
		return !isMealBox();
	}
	
	public static boolean isMealBox()
	{
		return true;
	}
	
	public static boolean useTestServer()
	{
		return false;
	}
	
	public static boolean startFromSecondLevelCategory()
	{
		return isMealBox();
	}
	
	// Private Constructor
	private ProgramVariables(Activity mainActivity){
		
		// fonts
		fontNormal = Typeface.createFromAsset(mainActivity.getAssets(),
				"fonts/dosis-book-webfont.ttf");
		fontBold = Typeface.createFromAsset(mainActivity.getAssets(),
				"fonts/dosis-semibold-webfont.ttf");
		fontBBold = Typeface.createFromAsset(mainActivity.getAssets(),
				"fonts/dosis-bold-webfont.ttf");
		fontFancy= Typeface.createFromAsset(mainActivity.getAssets(),
				"fonts/clickerscript-regular-webfont.ttf");
		
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		dpi= new Size(dm.xdpi, dm.ydpi);
		screenResolution= new Size(dm.widthPixels, dm.heightPixels);
		
		// Diagonal in inches from pixels over dpi per axis: 1080 px at 432 dpi is 2.5 in, 1920 px
		// is about 4.44 in, giving about 5.1 in.
		double x= Math.pow(screenResolution.x/dpi.x, 2);
		double y= Math.pow(screenResolution.y/dpi.y, 2);
		screenInches= Math.sqrt(x+y);
		
		float menuVisibleAmountOnSide = CommonVisualGenerator.dp2px((float)50.0, mainActivity);
		float menuNormalPosRate = (float)0.0;
		mainMenuMiddlePos = menuNormalPosRate * screenResolution.x;
		// A menu shifted to either side keeps 50 dp visible: with width 1080 px and 50 dp = 150
		// px, left is -930 and right is 930; middle is 0.
		mainMenuLeftPos = menuVisibleAmountOnSide - screenResolution.x;
		mainMenuRightPos = screenResolution.x - menuVisibleAmountOnSide;
		
		middleMenuClosedPos= screenResolution.x;
		middleMenuOpenPos= menuVisibleAmountOnSide;

		// 20% of the screen width, e.g. 216 px at 1080 px.
		checkoutRightViewLeftOffset = (float)0.2*screenResolution.x;
	}
	
	//Screen Resolution or DPI or ... class
	
	public class Size{
		/**
		 * Size is an inner class, so creating one needs a ProgramVariables instance.
		 */
		public Size(){
			x= y= 0;
		}
		
		public Size(float x, float y){
			this.x= x;
			this.y= y;
		}
		
		public float x, y;
		
		@Override
		public String toString() {
			return "Size (" + x + ","+ y + ")";
		}
	}
}
