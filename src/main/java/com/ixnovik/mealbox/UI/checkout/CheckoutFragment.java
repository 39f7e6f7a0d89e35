/*
 * Base for each checkout step: subclasses supply a title and a progress weight.
 */
package com.ixnovik.mealbox.UI.checkout;

import android.app.Fragment;
import android.widget.RelativeLayout;

public abstract class CheckoutFragment extends Fragment {
	public int progressValue=1;
	public RelativeLayout view;
	public abstract String getTitle();
}
