/*
 * Tutorial screen built on ImageListActivity, showing the tutorial gallery fit-to-center over a
 * background image loaded from the web.
 */
package com.ixnovik.mealbox;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.Domain.UI.ImageListActivity;

public class TutorialActivity extends ImageListActivity {

	private ImageView background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate, so their values are already in place while
		// it runs.
		layout = R.layout.tut_activity;
		
        galleryName = "tutorial";
        imageScaleType = ImageView.ScaleType.FIT_CENTER;

		super.onCreate(savedInstanceState);	
		
        background=(ImageView)this.findViewById(R.id.imageView1);
        background.setImageBitmap(null);
        WebImage wi =new WebImage("https://www.shop.example/app-image/mb_tutorial/bg.png");
        wi.loadImageFor(background);
	}

}
