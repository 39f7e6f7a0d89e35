/*
 * Starts the app, checks that the root layout is a SideMenuLayout, draws the whole window into a
 * bitmap and writes it to target/mealbox-start.png, then requires the shell to hold at least three
 * children.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.ixnovik.mealbox.Domain.UI.SideMenuLayout;

/** J1: the launcher opens the home page; the README's start command runs this and keeps its screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
	@Test
	public void startShowsHomePage() throws Exception {
		MainActivity main = startApp();
		SideMenuLayout shell = (SideMenuLayout) main.findViewById(R.id.activity_layout);
		assertNotNull(shell);
		View decor = main.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels. createBitmap needs the decor to
		// have a nonzero width and height, so layout must already have happened.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/mealbox-start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(shell.getChildCount() >= 3);
	}
}
