/*
 * UI tests of the cart drawer on the menu screen, driven through the base class helpers launch,
 * add, openCart, click, dialog, answer, totals and the waits. They cover the empty cart warning,
 * totals after validation and revalidation, coupon errors, session timeout, items the server
 * refuses, and saving a delivery address before the cart opens.
 */
package com.garrero.micorazon.view.mainscreens;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppCredentialsController;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNUser;
import com.garrero.micorazon.model.CNUserAddress;
import com.garrero.micorazon.view.modal.CartValidationErrorDialog;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.garrero.micorazon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CartDrawerTest extends MenuTestBase {

	/**
	 * Setting the text and then firing the done action sends the new coupon for validation; the
	 * callers then wait for a dialog or a finished validation.
	 */
	private void coupon(String code) throws Exception {
		EditText field = (EditText) view(R.id.menu_cart_coupon);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void emptyCartWarnsAndAFullOneSlidesOpenValidatedRevalidatesChangesMadeDuringAValidationAndReopensWithItsTotals() throws Exception {
		launch();
		click(R.id.base_title_right);
		// The right title button opens the cart. With no items, it shows an empty cart message
		// instead and the drawer stays closed.
		DialogFragment empty = dialog("MESSAGE");
		assertEquals(activity.getString(R.string.modal_mc_empty), message(empty));
		assertTrue(activity.isCartClosed());
		answer(empty, BUTTON_POSITIVE);

		add(0);
		openCart();
		// Translation 0 means the drawer has slid fully into view.
		assertEquals(0f, view(R.id.menu_cart_scroll).getTranslationY(), 0);
		assertEquals("Subtotal $3.25, Taxes & fees $0.28, Tip $0.00, Total $3.53, ", totals());
		assertTrue(view(R.id.mc_buy_with_regular_flow).hasOnClickListeners());
		assertEquals(View.GONE, view(R.id.mc_buy_with_google).getVisibility());

		// The fourth child of the first cart row is the plus button.
		View plus = ((ViewGroup) ((ViewGroup) view(R.id.menu_cart_items)).getChildAt(0)).getChildAt(3);
		plus.performClick();
		// Totals are blank while a validation is pending. The second click lands during that
		// validation and must trigger a fresh one, ending at three items: 3 x 3.25 = 9.75.
		assertEquals("", totals());
		plus.performClick();
		waitValidated();
		assertEquals("Subtotal $9.75, Taxes & fees $0.85, Tip $0.00, Total $10.60, ", totals());
		assertEquals("3", activity.cartAmount.getText().toString());

		// Back closes the drawer instead of finishing the activity, and reopening the drawer shows
		// the totals kept from before.
		activity.onBackPressed();
		waitClosed();
		assertFalse(activity.isFinishing());
		openCart();
		assertEquals("Subtotal $9.75, Taxes & fees $0.85, Tip $0.00, Total $10.60, ", totals());
		assertTrue(view(R.id.mc_buy_with_regular_flow).isClickable());
	}

	@Test
	public void couponErrorShowsOnTheFieldAndInADialogAndAValidCouponGetsTheCheck() throws Exception {
		launch();
		add(0);
		openCart();
		coupon("NOPE");
		DialogFragment error = dialog("MESSAGE");
		assertTrue(error instanceof CartValidationErrorDialog);
		// An invalid coupon shows both a validation error dialog and a field error, and the check
		// mark stays hidden.
		assertEquals("promo_code error: Invalid coupon code", message(error));
		TextView check = (TextView) view(R.id.menu_cart_coupon_check);
		assertEquals(View.GONE, check.getVisibility());
		assertEquals(activity.getString(R.string.field_error), ((EditText) view(R.id.menu_cart_coupon)).getError());
		answer(error, BUTTON_POSITIVE);

		coupon("TACO10");
		waitValidated();
		assertEquals("\u2713", check.getText().toString());
		assertEquals(View.VISIBLE, check.getVisibility());
		assertNull(((EditText) view(R.id.menu_cart_coupon)).getError());
		// TACO10 takes 0.33 off 3.25 (0.325 rounded) and fees drop to 0.26, so the total is 3.25 -
		// 0.33 + 0.26 = 3.18.
		assertEquals("Subtotal $3.25, Discount $0.33, Taxes & fees $0.26, Tip $0.00, Total $3.18, ", totals());
	}

	@Test
	public void expiredSessionClosesTheDrawerAndRefusedItemsEmptyTheCartAndCloseTheScreen() throws Exception {
		launch();
		add(0);
		// With an expired token, opening the cart shows the session timeout dialog and the drawer
		// closes.
		AppCredentialsController.getInstance().setUser(new CNUser(new JSONObject("{id:9,token:'expired'}")));
		click(R.id.base_title_right);
		DialogFragment timeout = dialog("MESSAGE");
		assertEquals(activity.getString(R.string.session_timeout_message), message(timeout));
		waitClosed();
		answer(timeout, BUTTON_POSITIVE);

		AppCredentialsController.getInstance().setUser(new CNUser());
		// The server refuses a size id it does not know. The cart is emptied, and the activity
		// finishes only after the dialog is dismissed.
		cart.addToCart(new CNShoppingCartItem(CNMenuItem.fromJSON(new JSONObject("{id:1,name:'Gone',sizes:[{id:9999,price:1}]}"))));
		click(R.id.base_title_right);
		DialogFragment refused = dialog("MESSAGE");
		assertTrue(refused instanceof CartValidationErrorDialog);
		assertEquals("Cart item error: Item is not available", message(refused));
		assertTrue(cart.isEmpty());
		assertEquals("", activity.cartAmount.getText().toString());
		waitClosed();
		assertFalse(activity.isFinishing());
		answer(refused, BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deliveryGuestAndAUserWithAnUnsavedAddressSaveItThroughTheServerBeforeTheCartOpens() throws Exception {
		launch();
		add(0);
		// The left title button switches the order to delivery.
		click(R.id.base_title_left);
		assertTrue(cart.isDelivery());
		click(R.id.base_title_right);
		DialogFragment modal = dialog("ADD ADDRESS");
		final ViewGroup fields = (ViewGroup) ((ViewGroup) modal.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
		// Confirming with all fields empty shows Required on every field except the second, which
		// is optional.
		answer(modal, BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ((EditText) fields.getChildAt(0)).getError() != null; }
		});
		String[] values = {"5 Oak Ave", "", "Springfield", "IL", "62701"};
		for (int i = 0; i < values.length; i++) {
			EditText field = (EditText) fields.getChildAt(i);
			assertEquals(i == 1 ? null : "Required", field.getError() == null ? null : field.getError().toString());
			field.setText(values[i]);
		}
		assertTrue(activity.isCartClosed());

		// The second confirm sends the address to the server. The dialog goes away, the address
		// gets a server id, and the cart opens with delivery fees of 2.78 instead of 0.28.
		answer(modal, BUTTON_POSITIVE);
		waitValidated();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("ADD ADDRESS"));
		assertTrue(AppCredentialsController.getInstance().getUser().getSelectedAddress().getCnID() > 0);
		assertEquals("Subtotal $3.25, Taxes & fees $2.78, Tip $0.00, Total $6.03, ", totals());

		activity.onBackPressed();
		waitClosed();
		// A logged-in user whose selected address has no server id yet also has it saved through
		// the server before the cart opens.
		CNUser ana = new CNUser(new JSONObject("{id:7,token:'tok-ana-7'}"));
		ana.setSelectedAddress(new CNUserAddress(new JSONObject("{address1:'9 Pine Rd',city:'Springfield',state:'IL',zip:'62701'}")));
		AppCredentialsController.getInstance().setUser(ana);
		click(R.id.base_title_right);
		answer(dialog("ADD ADDRESS"), BUTTON_POSITIVE);
		waitValidated();
		assertTrue(ana.getSelectedAddress().getCnID() > 0);
		assertEquals("9 Pine Rd", ana.getSelectedAddress().get("address1"));
	}
}
