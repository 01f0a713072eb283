package com.garrero.micorazon.view.mainscreens;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.TestSupport;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.google.android.gms.wallet.Payments;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static com.garrero.micorazon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the launcher against the ordering-server replacement, with helpers for the cart drawer's
 * views, its dialogs and the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MenuTestBase {
	OrderServer server;
	ActivityController<MenuActivity> controller;
	MenuActivity activity;
	AppShoppingCartController cart;
	/**
	 * The last wallet request taken by request().
	 */
	private ShadowActivity.IntentForResult next;

	/**
	 * nineoldandroids keeps running animations in static lists and reschedules its frame loop
	 * only when they are empty; the looper reset between tests drops that loop, so animations left
	 * over by another test would freeze every later one.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		cart = AppShoppingCartController.getInstance();
	}

	@After
	public void tearDown() {
		// Ready-to-pay is static, so it would carry over into the next test if it were not reset.
		Payments.setReadyToPay(false);
		server.stop();
	}

	void launch() throws Exception {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		activity = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ((ListView) view(R.id.menu_list)).getAdapter() != null; }
		});
	}

	void add(int index) {
		cart.addToCart(new CNShoppingCartItem(AppDataController.getInstance().getMenuItems()[index]));
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
	}

	void openCart() throws Exception {
		click(R.id.base_title_right);
		waitValidated();
	}

	/**
	 * The drawer being open is not enough; the totals and buttons are only read after the
	 * validating view is gone.
	 */
	void waitValidated() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return activity.isCartOpen() && view(R.id.cart_validating).getVisibility() == View.GONE; }
		});
	}

	void waitClosed() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return activity.isCartClosed(); }
		});
	}

	/** The totals rows as "label amount, ...", leaving out the buy buttons that follow them. */
	String totals() {
		ViewGroup rows = (ViewGroup) view(R.id.menu_cart_totals);
		String text = "";
		// Totals rows have no id. The first child with an id ends the loop, so the buy buttons are
		// left out.
		for (int i = 0; i < rows.getChildCount() && rows.getChildAt(i).getId() == View.NO_ID; i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			text += ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + ", ";
		}
		return text;
	}

	/**
	 * Waits because a dialog fragment is only added when its transaction runs.
	 */
	DialogFragment dialog(final String tag) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return activity.getSupportFragmentManager().findFragmentByTag(tag) != null; }
		});
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static void answer(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		// Runs the work the click posted, so its effects show before the caller goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the next wallet call and returns its intent, checking the request code. */
	Intent request(int requestCode) throws Exception {
		waitFor(new Callable<Boolean>() {
			// Robolectric hands out each started intent only once, so the one found is stored and
			// returned.
			public Boolean call() { return (next = shadowOf(activity).getNextStartedActivityForResult()) != null; }
		});
		assertEquals(requestCode, next.requestCode);
		return next.intent;
	}
}
