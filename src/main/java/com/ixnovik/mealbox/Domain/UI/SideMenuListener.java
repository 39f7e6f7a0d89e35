package com.ixnovik.mealbox.Domain.UI;

/**
 * Reports the main menu's x, whether it came from a drag, and its x velocity; place changes arrive
 * through a separate call.
 */
public interface SideMenuListener
{
	public void mainMenuMoved(SideMenuManager manager, float SmoothedX, boolean dragged, float vx);

	public void mainMenuPlaceChanged(SideMenuManager manager, SideMenuManager.MainMenuPlace place);
}
