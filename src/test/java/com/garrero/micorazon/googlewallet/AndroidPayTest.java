/*
 * Tests the Android Pay bridge by starting its wallet requests on a bare Robolectric activity and
 * feeding back results as the host activity would. Each request answers through the callback,
 * which stores success and error messages as strings. answer replays the last started
 * activity-for-result with a chosen result code and intent, then parses the latest message as
 * JSON. Covers full and masked wallets, wallet change, pre-authorization, readiness, cancel and
 * error codes, and line item parsing.
 */
package com.garrero.micorazon.googlewallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Payments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.garrero.micorazon.TestSupport.address;
import static com.garrero.micorazon.TestSupport.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidPayTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own activity, bridge and
	 * answer list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AndroidPay androidPay = new AndroidPay(activity);
	private final List<String> answers = new ArrayList<String>();

	private final AndroidPay.CallbackContext callback = new AndroidPay.CallbackContext() {
		public void error(String message) { answers.add(message); }
		public void error(JSONObject message) { answers.add(message.toString()); }
		public void success(JSONObject message) { answers.add(message.toString()); }
	};

	/** Answers the wallet's request as the host does: the activity forwards its result. */
	private JSONObject answer(int resultCode, Intent data) throws JSONException {
		// Runs posted work first, so the wallet request has been started before it is read.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Passes back the request code the bridge started with, as a host activity forwarding its
		// result would.
		androidPay.onActivityResult(request.requestCode, resultCode, data);
		return new JSONObject(answers.get(answers.size() - 1));
	}

	private FullWalletRequest fullRequest() throws JSONException {
		JSONArray lines = new JSONArray("[{description:'Tacos',unitPrice:'8.50',totalPrice:'17.00',quantity:'2'}]");
		// Two tacos at 8.50 make 17.00, and 1.49 tax brings the total to 18.49.
		return androidPay.getFullWalletRequest("g1", androidPay.getLineItems(lines, new JSONArray("[{description:'Tax',totalPrice:'1.49'}]")), "18.49");
	}

	@Test
	public void fullWalletAnswersWithTheParsedStripeToken() throws Exception {
		androidPay.loadFullWallet(fullRequest(), callback);
		// The token JSON comes back parsed, with exp_month renamed to expMonth and metadata to
		// meta, while the raw string is kept under rawPaymentMethodToken.
		String token = "{\"id\":\"tok_1\",\"amount\":1849,\"currency\":\"usd\",\"livemode\":false,"
				+ "\"card\":{\"object\":\"card\",\"id\":\"card_1\",\"last4\":\"4242\",\"brand\":\"Visa\",\"exp_month\":3,\"metadata\":{\"loyalty\":\"gold\"}}}";
		JSONObject json = answer(Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET", wallet(token)));
		assertEquals("g1", json.getString("googleTransactionId"));
		assertEquals("Ann Lee", json.getJSONObject("billingAddress").getString("name"));
		JSONObject paymentToken = json.getJSONObject("paymentMethodToken");
		assertEquals("tok_1", paymentToken.getString("id"));
		assertEquals(1849, paymentToken.getInt("amount"));
		JSONObject card = paymentToken.getJSONObject("card");
		assertEquals("4242", card.getString("last4"));
		assertEquals(3, card.getInt("expMonth"));
		assertEquals("gold", card.getJSONObject("meta").getString("loyalty"));
		assertEquals("4111111111111111", json.getJSONObject("proxyCard").getString("pan"));
		assertEquals(token, json.getString("rawPaymentMethodToken"));
	}

	@Test
	public void maskedWalletAndChangeAnswerWithTheWallet() throws Exception {
		JSONArray lines = new JSONArray("[{description:'Tacos',unitPrice:'8.50',totalPrice:'8.50',quantity:'1'}]");
		androidPay.loadMaskedWallet(androidPay.getMaskedWalletRequest(androidPay.getLineItems(lines, new JSONArray()), "8.50", "pk"), callback);
		Intent data = new Intent().putExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET",
				new MaskedWallet("g2", "m2", new String[] {"Visa 4242"}, "ann@example.com", null, address("Ann", "555"), null));
		JSONObject json = answer(Activity.RESULT_OK, data);
		assertEquals("m2", json.getString("merchantTransactionId"));
		assertEquals("Visa 4242", json.getJSONArray("paymentDescriptions").getString(0));
		// A masked wallet answer carries no payment token, unlike a full wallet.
		assertFalse(json.has("paymentMethodToken"));

		// A change request goes through the same answer path and returns the masked wallet's
		// transaction ids.
		androidPay.changeMaskedWallet("g2", "m2", callback);
		assertEquals("g2", answer(Activity.RESULT_OK, data).getString("googleTransactionId"));
	}

	@Test
	public void preAuthorizationAndReadiness() throws Exception {
		androidPay.checkForPreAuth(callback);
		JSONObject json = answer(Activity.RESULT_OK, new Intent().putExtra("com.google.android.gm.wallet.EXTRA_IS_USER_PREAUTHORIZED", true));
		assertEquals("{\"isPreauthorized\":true}", json.toString());

		androidPay.isReadyToPay(callback);
		// The readiness answer arrives through posted work, so the looper is idled before it is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("{\"isReadyToPay\":false}", answers.get(answers.size() - 1));
		Payments.setReadyToPay(true);
		androidPay.isReadyToPay(callback);
		ShadowLooper.idleMainLooper();
		// Readiness is set back to false before the assert, so a failed assert cannot leave it
		// true for other tests.
		Payments.setReadyToPay(false);
		assertEquals("{\"isReadyToPay\":true}", answers.get(answers.size() - 1));
	}

	@Test
	public void cancelAndErrorResultsMapToMessages() throws Exception {
		// Cancel gives code 0 with a fixed message, and result codes 406 and 412 map to their own
		// messages. For a wallet change, 402 maps to an unavailable message carrying code 402.
		androidPay.loadFullWallet(fullRequest(), callback);
		assertEquals("{\"message\":\"AndroidPay canceled.\",\"code\":0}", answer(Activity.RESULT_CANCELED, null).toString());
		androidPay.loadFullWallet(fullRequest(), callback);
		assertEquals("Spending limit exceeded.", answer(406, null).getString("message"));
		androidPay.loadFullWallet(fullRequest(), callback);
		assertEquals("Unsupported API version", answer(412, null).getString("message"));
		androidPay.changeMaskedWallet("g2", "m2", callback);
		assertEquals("{\"message\":\"AndroidPay is unavailable.\",\"code\":402}", answer(402, null).toString());
	}

	@Test
	public void lineItemsNeedEveryField() throws Exception {
		try {
			// The line lacks unitPrice and quantity, so getLineItems throws JSONException.
			androidPay.getLineItems(new JSONArray("[{description:'Tacos',totalPrice:'8.50'}]"), new JSONArray());
			fail();
		} catch (JSONException expected) {
		}
	}
}
