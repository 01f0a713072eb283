/*
 * Robolectric test that launches the menu screen against the local order server and waits until
 * the menu list has rows. It then prints every visible, non-empty text and saves a PNG of the
 * whole window. Native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.garrero.micorazon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.micorazon.view.mainscreens.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

/**
 * The start: runs the app's launcher with the real Application against the ordering-server
 * replacement, prints the texts on screen and saves target/screenshot.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		OrderServer server = TestSupport.start();
		// setup takes the activity through create, start and resume, so its views exist before the
		// wait begins.
		final MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) activity.findViewById(R.id.menu_list)).getCount() > 0;
			}
		});
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");
		server.stop();
	}

	private void print(View view) {
		// Skips hidden views, fully transparent views and empty texts. isShown also requires every
		// ancestor to be visible.
		if (view instanceof TextView && view.isShown() && view.getAlpha() > 0 && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Walks the children depth first, so texts print in view tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
