/*
 * Tests the shopping cart controller against the local order server. Before each test the
 * restaurant and menu are loaded fresh, and after each test the server is stopped. Callbacks are
 * recorded as strings in events, so a test starts an async call, waits until complete is recorded,
 * then compares the whole sequence. Tests that make a second call clear the list first. Other
 * tests check the order JSON built for the server and how wallet data becomes a temporary card.
 */
package com.garrero.micorazon.controller.app;

import com.garrero.micorazon.TestSupport;
import com.garrero.micorazon.googlewallet.CNGWException;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNRestaurant;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNUser;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.PaymentMethodToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static com.garrero.micorazon.TestSupport.address;
import static com.garrero.micorazon.TestSupport.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppShoppingCartControllerTest {
	private OrderServer server;
	private AppShoppingCartController cart;
	/**
	 * Shared by recorder and completed. It holds success, the failure reason's name or complete,
	 * in the order the callbacks arrive.
	 */
	private final List<String> events = new ArrayList<String>();

	private final OnTaskCompleted recorder = new OnTaskCompleted() {
		public void onSuccess() { events.add("success"); }
		public void onFail(FailureReason reason) { events.add(reason.name()); }
		public void onComplete() { events.add("complete"); }
	};

	private final Callable<Boolean> completed = new Callable<Boolean>() {
		public Boolean call() { return events.contains("complete"); }
	};

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startAndLoad();
		cart = AppShoppingCartController.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Wraps the menu item at index in the loaded menu. Quantity 0 is allowed and is used to check
	 * that empty lines are left out of the order.
	 */
	private CNShoppingCartItem add(int index, int quantity) {
		CNShoppingCartItem item = new CNShoppingCartItem(AppDataController.getInstance().getMenuItems()[index]);
		item.setQuantity(quantity);
		cart.addToCart(item);
		return item;
	}

	/**
	 * Sets a logged-in user with a token, one saved card and one phone.
	 */
	private void logIn() throws Exception {
		AppCredentialsController.getInstance().setUser(new CNUser(new JSONObject("{id:7,token:'tok-ana-7',email:'ana@example.com',first_name:'Ana',last_name:'Garcia',cards:[{id:31}],phones:[{number:'5550100100'}]}")));
	}

	@Test
	public void validateCartFillsTotalsFromTheServer() throws Exception {
		add(0, 2);
		// Adding an item marks the cart for validation. A successful validation clears the mark,
		// and changing the coupon sets it again.
		assertTrue(cart.needsValidation());
		cart.validateCart(recorder);
		TestSupport.waitFor(completed);
		assertEquals("[success, complete]", events.toString());
		// The server prices item 0 at 3.25, so two give 6.50; adding 0.57 in fees gives 7.07.
		assertEquals(6.50, cart.getSubTotal(), 0.001);
		assertEquals(0.57, cart.getFees(), 0.001);
		assertEquals(7.07, cart.getTotal(), 0.001);
		assertFalse(cart.needsValidation());
		cart.setCoupon("TACO10");
		assertTrue(cart.needsValidation());
	}

	@Test
	public void invalidCouponIsPassableAndBadTokenIsNot() throws Exception {
		add(0, 1);
		cart.setCoupon("NOPE");
		cart.validateCart(recorder);
		TestSupport.waitFor(completed);
		// A bad coupon is a passable error: the cart flags the coupon and still needs validation.
		assertEquals("[SERVER_SIDE_VALIDATION_PASSABLE_ERROR, complete]", events.toString());
		assertTrue(cart.hasCouponError());
		assertTrue(cart.needsValidation());

		events.clear();
		cart.setCoupon("");
		// A user whose token is expired gets a hard validation error keyed by token.
		AppCredentialsController.getInstance().setUser(new CNUser(new JSONObject("{id:9,token:'expired'}")));
		cart.validateCart(recorder);
		TestSupport.waitFor(completed);
		assertEquals("[SERVER_SIDE_VALIDATION_ERROR, complete]", events.toString());
		assertTrue(cart.getValidation().hasError("token"));
	}

	@Test
	public void completeOrderStoresTheIdAndPollsUntilFinal() throws Exception {
		logIn();
		add(0, 1);
		cart.validateCart(recorder);
		TestSupport.waitFor(completed);
		events.clear();
		// Success and complete arrive once each. After that, the stored order id is 1001 and the
		// validation status reads COMPLETED.
		cart.completeOrder(recorder, false);
		TestSupport.waitFor(completed);
		assertEquals("[success, complete]", events.toString());
		assertEquals("1001", cart.getLastOrderID());
		assertEquals("COMPLETED", cart.getValidation().getStatus());
	}

	@Test
	public void orderJsonSkipsEmptyItemsAndNamesAWalletGuest() throws Exception {
		// The quantity 0 line is dropped, so only the second line reaches items, with client id
		// id:0.
		add(0, 0);
		add(0, 1);
		// A guest known only through a masked wallet: the full name splits at the first space,
		// giving Ann as first name and Marie Lee as last name.
		cart.setMaskedWallet(new MaskedWallet("g1", "m1", null, "guest@example.com", null, address("Ann Marie Lee", "5550100"), null));
		JSONObject json = cart.createJsonObject(1, null, false, true);
		JSONArray items = json.getJSONArray("items");
		assertEquals(1, items.length());
		assertEquals("id:0", items.getJSONObject(0).getString("client_id"));
		JSONObject customer = json.getJSONObject("customer");
		assertEquals("Ann", customer.getString("first_name"));
		assertEquals("Marie Lee", customer.getString("last_name"));
		assertEquals("guest@example.com", customer.getString("email"));
		assertTrue(json.getJSONObject("meta").getBoolean("google_wallet"));
	}

	@Test
	public void tempCardTokenFollowsTheProcessor() throws Exception {
		// Each case holds a payment processor id, the wallet token JSON and the expected gateway
		// token. Processor 2 takes the nonce, processor 3 takes the token id, and processor 1
		// keeps the raw token string.
		String[][] cases = {
			{"2", "{\"androidPayCards\":[{\"nonce\":\"nonce-1\"}]}", "nonce-1"},
			{"3", "{\"id\":\"tok_9\",\"card\":{\"object\":\"card\",\"last4\":\"4242\"}}", "tok_9"},
			{"1", "{\"pan\":\"x\"}", "{\"pan\":\"x\"}"}};
		for (String[] c : cases) {
			// The restaurant list is replaced in each round so that the cart reads that case's
			// processor.
			AppDataController.getInstance().setRestaurants(new CNRestaurant[] {new CNRestaurant(new JSONObject("{id:1,payment_processor_id:'" + c[0] + "'}"))});
			cart.setTempCard(wallet(c[1]));
			JSONObject card = AppCredentialsController.getInstance().getUser().getSelectedCard().getJSON(true);
			assertEquals(c[2], card.getString("payment_gateway_token"));
			// The proxy card's month 3 and year 2031 become 03/2031.
			assertEquals("03/2031", card.getString("expiration"));
			assertEquals("Ann Lee", card.getString("card_holder_name"));
			assertEquals("", card.getString("address2"));
		}
		// The non-empty extra address lines are joined with a space, giving Apt 4 Rear. With none,
		// address2 is the empty string, as in the cases above.
		UserAddress billing = new UserAddress("Ann Lee", null, "1 Elm St", "Apt 4", null, "Rear", null, "Springfield", "IL", "US", "62701", null, null, null, false);
		cart.setTempCard(new FullWallet("g1", "m1", null, null, null, billing, null, new PaymentMethodToken("{\"pan\":\"x\"}"), null));
		assertEquals("Apt 4 Rear", AppCredentialsController.getInstance().getUser().getSelectedCard().getJSON(true).getString("address2"));
		try {
			// Processor 1 is still set from the last case, yet the token must still parse as JSON,
			// or CNGWException is thrown.
			cart.setTempCard(wallet("not json"));
			fail();
		} catch (CNGWException e) {
			assertTrue(e.getMessage().startsWith("Error getting payment token"));
		}
	}
}
