package com.ixnovik.mealbox.UI.checkout;

import android.app.Fragment;

/**
 * Demo fragment that TestFragment2 swaps in. Nothing in the app opens it.
 */
public class TestFragment3  extends Fragment {
}
