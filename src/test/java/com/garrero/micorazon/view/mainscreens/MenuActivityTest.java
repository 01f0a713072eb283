/*
 * Checks MenuActivity's menu list and its reload when data goes stale. setUp starts the ordering
 * server without loading data, builds the activity and waits for the list adapter, since the menu
 * arrives asynchronously. resumeStale() moves the main looper clock on and then pauses and resumes
 * the activity, which is how the tests reach the refresh path. Opening the cart after a stale
 * resume validates it and swaps in a new adapter; a stale resume while the cart is open closes the
 * cart and empties it.
 */
package com.garrero.micorazon.view.mainscreens;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.TestSupport;
import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.model.CNShoppingCartItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private OrderServer server;
	private ActivityController<MenuActivity> controller;
	private MenuActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.menu_list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null; }
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void resumeStale() {
		// The assertion that follows confirms that 31 idle minutes are enough to mark the data as
		// needing a refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertTrue(GarreRoApplication.needsRefresh());
		controller.pause().resume();
	}

	@Test
	public void listsTheMenuAndOpensTheTappedItem() {
		assertEquals(3, list.getCount());
		// Row 0 holds another item, so Tacos al Pastor is at position 1; the same position tapped
		// below selects it and starts ItemDetailsActivity.
		assertEquals("Tacos al Pastor $8.50", list.getItemAtPosition(1));
		assertEquals("Burrito $9.00", list.getItemAtPosition(2));
		list.performItemClick(null, 1, 1);
		assertEquals("Tacos al Pastor", AppDataController.getInstance().getSelectedItem().getName());
		assertEquals(ItemDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void staleDataReloadsAfterValidationAndEmptiesAnOpenCart() throws Exception {
		AppShoppingCartController cart = AppShoppingCartController.getInstance();
		cart.addToCart(new CNShoppingCartItem(AppDataController.getInstance().getMenuItems()[0]));
		// Kept so that the reload can be detected by a change of adapter instance.
		final ListAdapter first = list.getAdapter();
		resumeStale();
		// A stale resume leaves the cart closed even though it holds an item; opening it is what
		// triggers validation and the reload.
		assertTrue(activity.isCartClosed());
		activity.findViewById(R.id.base_title_right).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != first; }
		});
		assertTrue(activity.isCartOpen());
		assertFalse(GarreRoApplication.needsRefresh());
		assertEquals("Horchata $3.25", list.getItemAtPosition(0));

		resumeStale();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return activity.isCartClosed(); }
		});
		assertTrue(cart.isEmpty());
		// After the second stale resume the cart is emptied, and the amount label is cleared to an
		// empty string.
		assertEquals("", activity.cartAmount.getText().toString());
	}
}
