/*
 * Runs a three-panel sliding menu: a main view slides left or right over a right panel and a left
 * group, and a middle panel inside the left group slides on its own. Touches on the parent go to a
 * MotionTracker, which calls back onMove. A drag moves the main view, its two shadow strips and
 * the left group together, with the left group trailing at a reduced rate, and on release the
 * views snap to a place. setMainMenuPlace commits a place, records it in stablePlace and tells the
 * listener, while currentPlace follows the live position during a drag. Side panels are switched
 * so that only the one the main view uncovers is shown.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.R;

public class SideMenuManager implements View.OnTouchListener, MotionListener {

	RelativeLayout middleViewParent;
	ViewGroup parentView;
	View middleView;
	View rightView;
	View leftView;
	View mainView;
	Activity activity;
	/**
	 * Which side of the middle position the main view is on right now; a drag updates it as the
	 * view crosses the middle, while stablePlace keeps the place last committed and is what
	 * getMainMenuPlace reports.
	 */
	MainMenuPlace currentPlace;
	MainMenuPlace stablePlace;
	/**
	 * Null until the constructor's first setMiddleMenuPlace, and set to null again at the end of a
	 * middle-menu drag so the next setMiddleMenuPlace is not skipped as unchanged.
	 */
	MiddleMenuPlace middleMenuPlace;
	MotionTracker motionTracker;
	ViewGroup leftParent;

	public SideMenuListener listener;

	private static final float leftMainMoveRate=0.3f;

	/**
	 * Two strips, one left and one right of the main view, each placed at the main view's x plus
	 * its xoffset whenever the main view moves.
	 */
	ShadowView[] shadows;
	int shadowWidth;

	// The left side moves slower than the main view, scaled by leftMainMoveRate.
	int calculateLeftMenuPos(int mainPos){
		// With a right position of 600, a main view at 600 puts the left group at 0, at 300 gives
		// -90, and at 0 gives -180; a right position of 0 would divide by zero.
		float rightPos= ProgramVariables.getShared().mainMenuRightPos;

		float rate=mainPos/rightPos;

		return (int)((-1f+rate)*rightPos*leftMainMoveRate);
	}

	public enum MainMenuPlace {
		Left,
		Right,
		Middle
	}

	public enum DraggingMenu{
		MiddleMenu,
		MainMenu
	}

	public enum MiddleMenuPlace {
		Open,
		Closed
	}

	/**
	 * Chosen at the start of each gesture and kept for all of its later events.
	 */
	DraggingMenu draggingMenu=DraggingMenu.MainMenu;

	public SideMenuManager(ViewGroup parentView, Activity activity, View mainView,  View leftView, View middleView, View rightView) {
		this.activity = activity;
		this.parentView = parentView;

		this.mainView=mainView;
		this.leftView=leftView;
		this.middleView = middleView;
		this.middleViewParent=new RelativeLayout(activity);
		middleViewParent.addView(middleView);
		middleView.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());

		this.rightView = rightView;
		this.leftParent=new RelativeLayout(parentView.getContext());
		// parentView must be a SideMenuLayout, both for the motion tracker and for the layout
		// callback below.
		motionTracker=((SideMenuLayout)parentView).initializeMotionTracker(this);
		((SideMenuLayout)parentView).setOnLayoutListener(new SideMenuLayout.Listener() {
			@Override
			public void layout(SideMenuLayout sender,boolean changed, int left, int top, int right, int bottom) {
				// When the width changes, the views are put back at the stored places without
				// animation; setMiddleMenuPlace does nothing here when its place is unchanged.
				int widthChange = refreshLastWidth();

				if (widthChange != 0) {
					setMainMenuPlace(stablePlace, false, 0);
					setMiddleMenuPlace(middleMenuPlace, false, 0);
				}

			}
		});


		parentView.setOnTouchListener(this);

		parentView.setClickable(true);


		// Children added later draw on top, so the main view covers the left group and the right
		// panel, and the shadows added next sit above the main view.
		AddFullscreenChild(parentView, leftParent);
		AddFullscreenChild(leftParent, this.leftView);
		AddFullscreenChild(leftParent, this.middleViewParent);
		AddFullscreenChild(parentView, this.rightView);

		AddFullscreenChild(parentView, this.mainView);

		// Must run before the first setMainMenuPlace, which iterates over shadows when
		// positioning.
		addShadowToMain2();

		setMainMenuPlace(MainMenuPlace.Middle, false, 0f);
		// middleMenuPlace is still null here, so the closed position is actually applied.
		setMiddleMenuPlace(MiddleMenuPlace.Closed, false, 0f);

		refreshLastWidth();

		parentView.setClipToPadding(false);

	}

	void addShadowToMain() {

		// Wraps the main view in a container one shadow width wider, shifts the main view right by
		// that width inside it, and from then on treats the container as mainView.
		RelativeLayout shadowParent = new RelativeLayout(this.activity);

		float shadowWidth = this.activity.getResources().getDimension(R.dimen.shadow_width);

		Margins margin = new Margins(shadowWidth, 0, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(ProgramVariables.getShared().screenResolution.x + shadowWidth), RelativeLayout.LayoutParams.MATCH_PARENT);

		shadowParent.setLayoutParams(layoutParams);
		this.mainView.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(margin));
		shadowParent.addView(this.mainView);

		mainView.setBackgroundColor(Color.RED);

		this.mainView = shadowParent;

	}


	/**
	 * A plain view that remembers its horizontal offset from the main view; the left strip uses
	 * minus the shadow width and the right strip plus it.
	 */
	class ShadowView extends View{
		public int xoffset;
		public ShadowView(Context context, int xoffs) {
			super(context);
			xoffset=xoffs;
		}

	}

	void addShadowToMain2() {


		this.shadowWidth = Math.round(this.activity.getResources().getDimension(R.dimen.shadow_width));


		ShadowView leftView1=new ShadowView(this.activity, -shadowWidth);
		leftView1.setBackgroundResource(R.drawable.shadow_left);
		leftView1.setLayoutParams(CommonVisualGenerator.getShared().generateLayLeftRelativeLayoutParameters(0, this.shadowWidth));

		ShadowView rightView1=new ShadowView(this.activity, shadowWidth);
		rightView1.setBackgroundResource(R.drawable.shadow_right);
		rightView1.setLayoutParams(CommonVisualGenerator.getShared().generateLayRightRelativeLayoutParameters(0, this.shadowWidth));



		parentView.addView(leftView1);
		parentView.addView(rightView1);

		shadows=new ShadowView[]{leftView1, rightView1};

	}

	int lastWidth;

	/**
	 * Returns the width change since the last call and stores the new width; the constructor calls
	 * it to seed lastWidth.
	 */
	int refreshLastWidth(){
		int width = getWidth();
		int oldWidth=this.lastWidth;
		this.lastWidth = width;
		return width - oldWidth;
	}

	int getWidth(){
		return parentView.getWidth();
	}

	static void AddFullscreenChild(ViewGroup parent, View child) {
		// The four align-parent rules stretch the child to the parent's edges, so the width and
		// height read from the parent, which can be 0 before layout, do not settle its final size.
		parent.addView(child, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parent.getWidth(),
				parent.getHeight());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		child.setLayoutParams(layoutParams);
	}

	public MainMenuPlace calculateCurrentMainMenuPlace() {
		float mainMenuPos=ProgramVariables.getShared().mainMenuMiddlePos;
		float currentPos=AnimationTrigger.getViewX(this.mainView);

		MainMenuPlace place;

        // Exact float comparison: only a main view sitting exactly on the middle position counts
        // as Middle; any x above it is Right and any below it is Left.
        if(currentPos==mainMenuPos) {
			place=MainMenuPlace.Middle;
        }
		else if(currentPos>mainMenuPos){
			place=MainMenuPlace.Right;
        }
		else{
			place=MainMenuPlace.Left;
        }

		return place;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returns true for every event so the parent keeps receiving the rest of the gesture.
		motionTracker.onTouch(v, event);
		return true;
	}

	public void setLeftMenuEnabled(boolean enabled){
		int v = convertVisibility(enabled);
		leftParent.setVisibility(v);

	}

	int convertVisibility(boolean visible) {
		return visible? View.VISIBLE : View.INVISIBLE;
	}

	public void setRightMenuEnabled(boolean enabled){
		this.rightView.setVisibility(convertVisibility(enabled));
	}

	/**
	 * The main view at Left uncovers the right panel and at Right uncovers the left group; at
	 * Middle both are hidden.
	 */
	void refreshVisibilities(MainMenuPlace place){
		switch (place){
			case Left:
				setRightMenuEnabled(true);
				setLeftMenuEnabled(false);
				break;
			case Right:
				setRightMenuEnabled(false);
				setLeftMenuEnabled(true);
				break;
			case Middle:
				setRightMenuEnabled(false);
				setLeftMenuEnabled(false);
				break;
			default:
				break;
		}
	}

	public void setMiddleMenuPlace(final MiddleMenuPlace place, boolean animated, float velocityX) {
		if(place!=middleMenuPlace) {
			ProgramVariables variables= ProgramVariables.getShared();
			float xpos=0;
			switch (place) {
				case Open:
					xpos = variables.middleMenuOpenPos;
					break;
				case Closed:
					xpos = variables.middleMenuClosedPos;
					break;
				default:
					break;
			}

			if(animated) {
				AnimationTrigger.translateViewTo(this.middleView, (int) xpos, 0, velocityX, 0);
			}
			else
			{
				AnimationTrigger.setViewPos(this.middleView,(int)xpos,0);

			}
			middleMenuPlace=place;
		}

	}



	/**
	 * The destination's side panel is shown before the move so it is visible while the main view
	 * slides away; the other side is hidden only once the move ends. Returns the main view's
	 * animation when animated, otherwise null.
	 */
	public TranslateAnimation setMainMenuPlace(final MainMenuPlace place, boolean animated, float velocityX) {


		ProgramVariables variables= ProgramVariables.getShared();
		float xpos=0;
		switch (place){
			case Left:
				xpos=variables.mainMenuLeftPos;
				setRightMenuEnabled(true);
				break;
			case Right:
				xpos=variables.mainMenuRightPos;
				setLeftMenuEnabled(true);
				break;
			case Middle:
				xpos=variables.mainMenuMiddlePos;
				break;
			default:
				break;
		}

		TranslateAnimation translateAnimation=null;

		if(animated) {
			translateAnimation=translateMainViewTo((int)xpos, 0,velocityX,0);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					refreshVisibilities(place);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

		}
		else {
			setMainViewPos((int)xpos, 0);
			refreshVisibilities(place);
		}


		// Both places and the listener are updated at once, even while an animation is still
		// running.
		this.stablePlace=place;
		this.currentPlace=place;


		if(listener!=null) {
			listener.mainMenuPlaceChanged(this, stablePlace);
		}

		return translateAnimation;
	}

	/**
	 * The shadows aim at the main view's target plus their offsets, while the left group gets a
	 * velocity scaled down by leftMainMoveRate and a 0.05 to 0.3 second duration range; the
	 * returned animation is the main view's.
	 */
	private TranslateAnimation translateMainViewTo(int xpos, int ypos, float velocityX, int velocityY) {



		for(int i=0;i<shadows.length;i++) {
			AnimationTrigger.translateViewTo(shadows[i], shadows[i].xoffset + xpos, ypos, velocityX, velocityY);
		}
		// The left menu and the middle group aim at calculateLeftMenuPos of main's target, which
		// keeps their slower parallax.
		AnimationTrigger.translateViewTo(leftView, this.calculateLeftMenuPos(xpos), 0, velocityX*leftMainMoveRate, 0,0.05f,0.3f);
		AnimationTrigger.translateViewTo(middleViewParent,this.calculateLeftMenuPos(xpos), 0, velocityX*leftMainMoveRate, 0,0.05f,0.3f);
		return AnimationTrigger.translateViewTo(this.mainView, xpos, ypos,velocityX,velocityY);
	}


	/**
	 * Moves every piece at once without animation, using the same offsets as translateMainViewTo.
	 */
	void setMainViewPos(int x, int y) {

		for(int i=0;i<shadows.length;i++) {
			AnimationTrigger.setViewPos(shadows[i], x + shadows[i].xoffset, y);
		}
		int leftX=this.calculateLeftMenuPos(x);

		AnimationTrigger.setViewPos(this.leftView,leftX,y);
		AnimationTrigger.setViewPos(this.middleViewParent,leftX,y);
		AnimationTrigger.setViewPos(this.mainView,x,y);
	}

	void translateMainViewPos(int dx, int dy) {
		setMainViewPos(dx + AnimationTrigger.getViewX(this.mainView), dy + AnimationTrigger.getViewY(this.mainView));
	}


	/**
	 * Toggles between Right and Middle; from Left it goes straight to Right.
	 */
	public void switchCategoryOpen() {
		if (this.stablePlace == MainMenuPlace.Right) {
			setMainMenuPlace(MainMenuPlace.Middle, true, 0);
		} else {
			setMainMenuPlace(MainMenuPlace.Right, true, 0);
		}
	}

	/**
	 * Mirror of switchCategoryOpen: toggles between Left and Middle, and from Right goes straight
	 * to Left.
	 */
	public void switchBasketOpen() {
		if (this.stablePlace == MainMenuPlace.Left) {
			setMainMenuPlace(MainMenuPlace.Middle, true, 0);
		} else {
			setMainMenuPlace(MainMenuPlace.Left, true, 0);
		}
	}



	@Override
	public void onMove(MotionAction action, MotionTracker tracker) {

        if(action==MotionAction.Start){
            // The middle menu is dragged only when it is open over a right-placed main menu and the drag goes right
            draggingMenu=(stablePlace==MainMenuPlace.Right && middleMenuPlace==MiddleMenuPlace.Open && tracker.dx>0)?DraggingMenu.MiddleMenu:DraggingMenu.MainMenu;
        }

			switch (draggingMenu){
				case MainMenu:


					// Each event moves the main view by the tracker's latest delta, so the view
					// follows the finger and can pass any of the three positions.
					translateMainViewPos((int)motionTracker.getDeltaX(), 0);
					TranslateAnimation animation=null;
					// currentPlace and the panel visibility follow the live position as the view
					// crosses the middle.
					MainMenuPlace cplace=calculateCurrentMainMenuPlace();
					if(cplace!=currentPlace){
						currentPlace=cplace;
						refreshVisibilities(currentPlace);
					}
					if(action==MotionAction.End||action==MotionAction.Cancel){
						// On release or cancel, a rightward fling from Left returns to Middle, and a
						// rightward fling from Right stays open; leftward flings mirror this. A
						// release exactly at the middle only records Middle, with no snap and no
						// place callback.
						switch (currentPlace) {

							case Left:
								if(tracker.getVelocityX()>0) {

									animation=setMainMenuPlace(MainMenuPlace.Middle, true, tracker.getVelocityX());
								}
								else
								{
									animation=setMainMenuPlace(MainMenuPlace.Left, true, tracker.getVelocityX());
								}
								break;
							case Right:

								if(tracker.getVelocityX()>0) {

									animation=setMainMenuPlace(MainMenuPlace.Right, true, tracker.getVelocityX());
								}
								else
								{
									animation=setMainMenuPlace(MainMenuPlace.Middle, true, tracker.getVelocityX());
								}
								break;
							case Middle:
								stablePlace=MainMenuPlace.Middle;
								break;
						}
					}

					// The listener hears about every drag event; on a release that snaps, it also
					// gets the snap animation's duration, otherwise 0 and no animation.
					if(listener!=null) {

						boolean hasAnimation = false;
						float duration=0;



						if(animation!=null){
							hasAnimation=true;
							duration=animation.getDuration();
						}


						listener.mainMenuMoved(this,0,hasAnimation,duration);
					}

					break;

				case MiddleMenu:
					// Only the middle view itself moves; its parent and the main view stay put.
					AnimationTrigger.translateViewX(this.middleView,(int)motionTracker.getDeltaX());
					if(action==MotionAction.End||action==MotionAction.Cancel){
						// A rightward fling closes the middle menu; any other release reopens it. The
						// drag has moved it off its place, so the place is cleared for either to run.
						middleMenuPlace=null;
						if(tracker.getVelocityX()>0) {

							setMiddleMenuPlace(MiddleMenuPlace.Closed, true, tracker.getVelocityX());
						}
						else
						{
							setMiddleMenuPlace(MiddleMenuPlace.Open, true, tracker.getVelocityX());
						}
					}
					break;
			}

	}

	/**
	 * Returns the committed place, not the live one during a drag.
	 */
	public MainMenuPlace getMainMenuPlace() {
		return stablePlace;
	}
}
