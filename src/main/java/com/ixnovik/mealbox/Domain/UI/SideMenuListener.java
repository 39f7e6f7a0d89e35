package com.ixnovik.mealbox.Domain.UI;

/**
 * Reports a move of the main menu, whether it started a snap animation, and that animation's
 * duration in milliseconds; place changes arrive through a separate call.
 */
public interface SideMenuListener
{
	public void mainMenuMoved(SideMenuManager manager, float percentage, boolean hasAnim, float duration);

	public void mainMenuPlaceChanged(SideMenuManager manager, SideMenuManager.MainMenuPlace place);
}
