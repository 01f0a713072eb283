/*
 * Opens ItemDetailsActivity on a chosen menu item and checks how size, quantity and options change
 * the price, and what the Add button puts in the shopping cart. Each test calls open(), which
 * starts and loads the ordering server, selects the item, then builds the activity. Clicks go
 * through click() or are followed by idle(), so that UI updates posted to the main looper have run
 * before anything is read. Prices are read from content descriptions, not from the visible text.
 */
package com.garrero.micorazon.view.mainscreens;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.TestSupport;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.model.CNShoppingCartItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsActivityTest {
	/**
	 * Set only by open(), and tearDown stops it without a check, so every test must call open()
	 * first.
	 */
	private OrderServer server;
	private ItemDetailsActivity activity;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The index picks from the loaded menu: in these tests, 1 is Tacos al Pastor and 2 is Burrito.
	 */
	private void open(int index) throws Exception {
		server = TestSupport.startAndLoad();
		AppDataController.getInstance().setSelectedItem(AppDataController.getInstance().getMenuItems()[index]);
		activity = Robolectric.buildActivity(ItemDetailsActivity.class).setup().get();
		idle();
	}

	private void idle() {
		// Runs every task queued on the main looper, so the effects of a click or a dialog are
		// applied before assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String price(int id) {
		return activity.findViewById(id).getContentDescription().toString();
	}

	/**
	 * Tapping the size box shows a picker dialog fragment tagged SELECT_SIZE, and its
	 * AlertDialog's list holds the size choices.
	 */
	private ListView sizes() {
		click(R.id.menu_item_size_selection_box);
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ItemDetailsActivity.SELECT_SIZE);
		return ((AlertDialog) picker.getDialog()).getListView();
	}

	@Test
	public void sizeQuantityAndRequiredOptionsPriceAndAddTheItem() throws Exception {
		open(1);
		assertEquals("Tacos al Pastor", text(R.id.menu_item_name));
		assertEquals("Three corn tortillas, marinated pork, pineapple and cilantro.", text(R.id.menu_item_description));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_item_required).getVisibility());
		assertEquals("$8.50", price(R.id.menu_item_price_total));

		// Position 1 is Large, which moves the total from $8.50 to $11.00.
		sizes().performItemClick(null, 1, 1);
		idle();
		assertEquals("Large", text(R.id.menu_item_size_selection_box));
		assertEquals("$11.00", price(R.id.menu_item_size_price_tag));
		assertEquals("$11.00", price(R.id.menu_item_price_total));
		click(R.id.menu_item_qty_2);
		// With quantity 2 the total is 2 × 11.00 = 22.00.
		assertEquals("$22.00", price(R.id.menu_item_price_total));

		final GridView pad = (GridView) activity.findViewById(R.id.menu_item_numpad);
		// The number pad starts pushed down out of view, and qty_more slides it up; the wait ends
		// when its translation reaches 0.
		assertTrue(pad.getTranslationY() > 0);
		click(R.id.menu_item_qty_more);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return pad.getTranslationY() == 0; }
		});
		pad.performItemClick(null, 1, 1);
		idle();
		// The total becomes 5 × 11.00 = 55.00, which matches the quantity of 5 checked after
		// adding.
		assertEquals("$55.00", price(R.id.menu_item_price_total));

		AppShoppingCartController cart = AppShoppingCartController.getInstance();
		click(R.id.menu_item_add_button_wrapper);
		AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
		// Adding without the required Salsa choice shows this alert and leaves the cart untouched.
		assertEquals("Please choose: Salsa", shadowOf(missing).getMessage().toString());
		assertTrue(cart.isEmpty());
		missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		click(R.id.menu_item_option_title_wrapper);
		((ViewGroup) activity.findViewById(R.id.menu_item_option_values)).getChildAt(1).performClick();
		// The chosen option raises the total from 55.00 to 57.50.
		assertEquals("$57.50", price(R.id.menu_item_price_total));
		((EditText) activity.findViewById(R.id.menu_item_instructions_field)).setText("No onions");
		click(R.id.menu_item_add_button_wrapper);
		CNShoppingCartItem added = cart.getItems()[0];
		assertEquals(1, cart.getItems().length);
		assertEquals(1012, added.getId());
		assertEquals(5, added.getQuantity());
		// The stored price is the line total for all five items, not a unit price.
		assertEquals(57.50, added.getPrice(), 0.001);
		assertEquals("No onions", added.getInstructions());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void metaCollectionSizesSwitchTheSubItem() throws Exception {
		open(2);
		TextView name = (TextView) activity.findViewById(R.id.menu_item_name);
		View tag = activity.findViewById(R.id.menu_item_size_price_tag);
		assertEquals("Burrito", name.getText().toString());
		ListView sizes = sizes();
		assertEquals(2, sizes.getCount());
		// Rows are shown as "name  $price", with two spaces, one row per sub-item of the
		// collection.
		assertEquals("Pollo  $9.00", sizes.getItemAtPosition(0));
		assertEquals("Asada  $10.50", sizes.getItemAtPosition(1));
		sizes.performItemClick(null, 1, 1);
		idle();
		assertEquals("Burrito de Asada", name.getText().toString());
		// Choosing a sub-item renames the same TextView in place rather than replacing the view,
		// and the options change to those of the sub-item.
		assertSame(name, activity.findViewById(R.id.menu_item_name));
		assertEquals("$10.50", tag.getContentDescription().toString());
		ViewGroup values = (ViewGroup) activity.findViewById(R.id.menu_item_option_values);
		assertEquals("Pico de Gallo  +$0.75", ((TextView) values.getChildAt(0)).getText().toString());
	}
}
