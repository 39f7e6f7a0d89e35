/*
 * Callback reporting a basket's new total item count to listeners.
 */
package com.ixnovik.mealbox.UI.basket;

public interface TotalCountListener {
	public void countChanged(BasketData basket, int totalCount);
}
