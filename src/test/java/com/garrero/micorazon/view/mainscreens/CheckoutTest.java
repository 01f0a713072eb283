/*
 * Drives MenuActivity's checkout from end to end against the ordering server that MenuTestBase
 * starts, sharing that base's activity, controller and cart fields. Each test follows the same
 * order: launch(), add an item, openCart() to wait for validation, press a buy button, then answer
 * the dialog or screen that follows. Screens started from the menu are built by hand from the
 * recorded intent, and controller.pause().resume() plays the return to the menu. outcome() then
 * checks the final message and that the cart ended empty and closed.
 */
package com.garrero.micorazon.view.mainscreens;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.TestSupport;
import com.garrero.micorazon.controller.app.AppCredentialsController;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.model.CNOrderType;
import com.garrero.micorazon.model.CNRestaurant;
import com.garrero.micorazon.view.modal.YesNoDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Payments;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.garrero.micorazon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends MenuTestBase {

	/**
	 * Fills both fields and taps login, then waits until the screen unlocks, meaning the login
	 * answer has come back; callers then read the error text or isFinishing(). For example,
	 * "wrong" leaves the screen open showing login_failed, while "tacos123" finishes it.
	 */
	private void logIn(final LoginActivity login, String password) throws Exception {
		((EditText) login.findViewById(R.id.login_email)).setText("ana@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return !login.isLocked(); }
		});
	}

	/** Waits for the order's outcome: the cart ends empty and closed, the progress dialog gone. */
	private void outcome(String text) throws Exception {
		DialogFragment outcome = dialog("MESSAGE");
		assertEquals(text, message(outcome));
		assertTrue(cart.isEmpty());
		waitClosed();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("BUSY"));
		// Dismissing the message here means a later dialog("MESSAGE") in the same test waits for a
		// new dialog rather than finding this one.
		answer(outcome, BUTTON_POSITIVE);
	}

	@Test
	public void loggedOutCheckoutLogsInAndResumesOnReturn() throws Exception {
		launch();
		add(0);
		openCart();
		click(R.id.mc_buy_with_regular_flow);
		// getNextStartedActivity() removes the intent from the shadow's queue, and the login
		// screen is built from it so that it receives the BEFORE_CART_LOGIN extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(BaseMenuActivity.BEFORE_CART_LOGIN, false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		logIn(login, "wrong");
		assertEquals(login.getString(R.string.login_failed), ((TextView) login.findViewById(R.id.login_error)).getText().toString());
		assertFalse(login.isFinishing());
		logIn(login, "tacos123");
		assertTrue(login.isFinishing());

		// Resuming after the login finishes carries on with the checkout without another buy
		// click; the order then completes as order 1001.
		controller.pause().resume();
		outcome("Order 1001: COMPLETED");
	}

	@Test
	public void deliveryCheckoutAsksForATipOnceAndRemembersNo() throws Exception {
		launch();
		// This login screen is built without the cart extra, so the user is already logged in
		// before the cart opens.
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "tacos123");
		add(0);
		click(R.id.base_title_left);
		openCart();
		click(R.id.mc_buy_with_regular_flow);
		// The first buy click asks a yes/no question, and Yes starts the tip calculator.
		DialogFragment ask = dialog("MESSAGE");
		assertTrue(ask instanceof YesNoDialog);
		answer(ask, BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TipCalculatorActivity tips = Robolectric.buildActivity(TipCalculatorActivity.class, intent).setup().get();
		((ViewGroup) tips.findViewById(R.id.tip_choices)).getChildAt(1).performClick();
		assertTrue(tips.isFinishing());
		controller.pause().resume();
		waitValidated();
		// The rows add up: 3.25 + 2.78 + 0.49 = 6.52.
		assertEquals("Subtotal $3.25, Taxes & fees $2.78, Tip $0.49, Total $6.52, ", totals());
		click(R.id.mc_buy_with_regular_flow);
		outcome("Order 1001: COMPLETED");

		add(0);
		click(R.id.base_title_left);
		openCart();
		click(R.id.mc_buy_with_regular_flow);
		answer(dialog("MESSAGE"), BUTTON_NEGATIVE);
		// After No, this second click places the order without asking again; a repeated question
		// would be the MESSAGE dialog that outcome() finds, and its text check would fail. The
		// order number moves on to 1002.
		click(R.id.mc_buy_with_regular_flow);
		outcome("Order 1002: COMPLETED");
	}

	@Test
	public void googleWalletCheckoutPaysWithTheWalletsCard() throws Exception {
		// Setting this makes the Google button visible; tearDown resets it to false so that later
		// tests are unaffected.
		Payments.setReadyToPay(true);
		launch();
		add(0);
		openCart();
		View google = view(R.id.mc_buy_with_google);
		assertEquals(View.VISIBLE, google.getVisibility());
		FragmentManager fragments = activity.getSupportFragmentManager();
		AppDataController data = AppDataController.getInstance();
		// Saved so that the real restaurant can be restored after this one-off list.
		CNRestaurant restaurant = data.getSelectedRestaurant();
		data.setRestaurants(new CNRestaurant[] {new CNRestaurant(new JSONObject("{id:1,payment_processor_id:'2'}"))});
		google.performClick();
		fragments.executePendingTransactions();
		// With the swapped restaurant list, the click shows the busy dialog, which then goes away
		// without starting any activity for a result and without leaving the screen locked.
		assertTrue(fragments.findFragmentByTag("BUSY") != null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return activity.getSupportFragmentManager().findFragmentByTag("BUSY") == null; }
		});
		assertFalse(activity.isLocked());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		data.setRestaurants(new CNRestaurant[] {restaurant});
		google.performClick();
		// request(9807) waits for the wallet request and checks its code; a cancelled result
		// unlocks the screen.
		shadowOf(activity).receiveResult(request(9807), Activity.RESULT_CANCELED, null);
		assertFalse(activity.isLocked());
		google.performClick();
		shadowOf(activity).receiveResult(request(9807), Activity.RESULT_FIRST_USER, new Intent().putExtra(WalletConstants.EXTRA_ERROR_CODE, 413));
		assertFalse(activity.isLocked());
		// The error code from the result extra is appended to the toast text.
		assertEquals("Google Wallet is unavailable right now.\nError code: 413", ShadowToast.getTextOfLatestToast());
		google.performClick();
		shadowOf(activity).receiveResult(request(9807), Activity.RESULT_OK, new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET,
				new MaskedWallet("g1", "m1", null, "ann@example.com", null, TestSupport.address("Ann Lee", "+1 (555) 010-0100"), null)));
		// The phone from the masked wallet's address, "+1 (555) 010-0100", is stored as the digits
		// only, "5550100100".
		assertEquals("5550100100", AppCredentialsController.getInstance().getUser().getSelectedPhone().getJSON().getString("number"));
		// The full-wallet request is taken off the queue first, so the wallet change below has to
		// leave it answerable; its later OK result still completes the order.
		Intent full = request(BaseMenuActivity.REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET);
		BaseMenuActivity.onRequestGoogleWalletChange();
		request(BaseMenuActivity.CHANGE_WALLET);
		shadowOf(activity).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET,
				TestSupport.wallet("{\"id\":\"tok_9\",\"card\":{\"object\":\"card\",\"last4\":\"4242\"}}")));
		outcome("Order 1001: COMPLETED");
		// The full wallet's token "tok_9" ends up as the selected card's payment_gateway_token.
		assertEquals("tok_9", AppCredentialsController.getInstance().getUser().getSelectedCard().getJSON(true).getString("payment_gateway_token"));
	}

	@Test
	public void googleCheckoutUnlocksWhenTheWalletCannotConnectAndValidatesACartWithoutTotalsFirst() throws Exception {
		Payments.setReadyToPay(true);
		launch();
		add(0);
		openCart();
		click(R.id.mc_buy_with_google);
		assertTrue(activity.isLocked());
		// A failed connection must release the lock that the Google click took.
		activity.onConnectionFailed(new ConnectionResult(8, "Internal error"));
		assertFalse(activity.isLocked());
		click(R.id.mc_buy_with_google);
		// The host answers a sign-in resolution (RC_SIGN_IN) that the customer cancelled.
		activity.onActivityResult(507, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isLocked());
		// The stand-in's client connects all the same and asks for the masked wallet.
		request(9807);

		cart.emptyCart();
		add(0);
		cart.setOrderType(CNOrderType.DELIVERY);
		// Calling checkoutGoogle directly on a cart rebuilt for delivery ends in the
		// cart_validation_fail message instead of a wallet request.
		activity.checkoutGoogle(null);
		assertEquals(activity.getString(R.string.cart_validation_fail), message(dialog("MESSAGE")));
	}
}
