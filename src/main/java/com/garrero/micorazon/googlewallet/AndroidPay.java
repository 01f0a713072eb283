/*
 * Bridges a host app to the Google Wallet payments API, using Stripe as the tokenization gateway,
 * and reports every outcome as JSON through a CallbackContext. Callers build line items and masked
 * or full wallet requests with the builder helpers, then call one of the public request methods.
 * Each request method stores its CallbackContext and runs its action once the lazily created
 * GoogleApiClient connects. Readiness is answered through a result callback, while wallet, change
 * and pre-authorization requests finish in onActivityResult, which the host activity must forward
 * and which turns the returned Intent into JSON or a coded error. Only the most recently stored
 * CallbackContext and connection listener receive results.
 */
package com.garrero.micorazon.googlewallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.InstrumentInfo;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.ProxyCard;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.stripe.model.BankAccount;
import com.stripe.model.Card;
import com.stripe.model.Token;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request codes passed to the Wallet calls so onActivityResult can tell which request a
	 * returned result belongs to; the masked-wallet and change-wallet codes share one handling
	 * branch.
	 */
	private static final int REQUEST_CODE_MASKED_WALLET = 5699807;
	private static final int REQUEST_CODE_CHANGE_WALLET = 5673489;
	private static final int REQUEST_CHECK_PREAUTHORIZE = 5677777;
	private static final int REQUEST_CODE_FULL_WALLET = 5673465;

	/**
	 * Created on first use by doOnConnectedAPI and reused afterwards, so the environment and theme
	 * read at creation stay fixed for its lifetime.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Defaults to the test environment; setEnvironment only affects a client built after that
	 * call.
	 */
	private int environment = WalletConstants.ENVIRONMENT_TEST;
	private String merchant = "NotConfigured";
	private String currency = "USD";
	private boolean requirePhoneNumber = true;
	private boolean requireShippingAddress = false;
	private int theme = WalletConstants.THEME_LIGHT;

	/**
	 * Used as the context when the API client is built.
	 */
	private Activity activity;
	/**
	 * Action waiting for the connection; each request method replaces it, so only the latest
	 * request runs when onConnected fires.
	 */
	private OnAPIConnectionCallback connectionListener = null;
	/**
	 * Target for every success and error; each public request method overwrites it, and results
	 * that arrive while it is null are dropped.
	 */
	private CallbackContext currentCallbackContext = null;

	public AndroidPay(Activity activity) {
		this.activity = activity;
	}

	public boolean isPhoneNumberRequired() {
		return requirePhoneNumber;
	}

	public void setRequirePhoneNumber(boolean requirePhoneNumber) {
		this.requirePhoneNumber = requirePhoneNumber;
	}

	public boolean isShippingAddressRequired() {
		return requireShippingAddress;
	}

	public void setRequireShippingAddress(boolean requireShippingAddress) {
		this.requireShippingAddress = requireShippingAddress;
	}


	public void setEnvironment(int env) {
		environment = env;
	}

	public void setMerchant(String newMerchant) {
		merchant = newMerchant;
	}

	public void setCurrency(String newCurrency) {
		currency = newCurrency;
	}

	public String getMerchant() {
		return merchant;
	}

	public String getCurrency() {
		return currency;
	}

	public int getEnvironment() {
		return environment;
	}

	/**
	 * Converts the cart rows and then the extra rows into LineItems, all in the configured
	 * currency and in input order: two cart rows and one extra give three items, with the extra
	 * last. Cart rows must carry description, unitPrice, totalPrice and quantity, while extras
	 * need only description and totalPrice; a missing key makes getString throw JSONException.
	 * Extras get role 1 and no quantity or unit price.
	 */
	public List<LineItem> getLineItems(JSONArray lineItems, JSONArray extras) throws JSONException {
		List<LineItem> items = new ArrayList<LineItem>();
		for (int i = 0; i < lineItems.length(); i++) {
			JSONObject item = lineItems.getJSONObject(i);
			items.add(LineItem.newBuilder()
				.setCurrencyCode(currency)
				.setDescription(item.getString("description"))
				.setUnitPrice(item.getString("unitPrice"))
				.setTotalPrice(item.getString("totalPrice"))
				.setQuantity(item.getString("quantity"))
				.build());
		}
		for (int i = 0; i < extras.length(); i++) {
			JSONObject line = extras.getJSONObject(i);
			items.add(LineItem.newBuilder()
				.setCurrencyCode(currency)
				.setDescription(line.getString("description"))
				.setRole(1)
				.setTotalPrice(line.getString("totalPrice"))
				.build());
		}
		return items;
	}

	/**
	 * Builds the first-step request: the same total serves as both the estimated price and the
	 * cart total, and the tokenization parameters ask for a Stripe token made with the given
	 * publishable key, which respondFullWallet later parses.
	 */
	public MaskedWalletRequest getMaskedWalletRequest(List<LineItem> items, String total, String publishableKey) {
		PaymentMethodTokenizationParameters params = PaymentMethodTokenizationParameters.newBuilder()
		.setPaymentMethodTokenizationType(1)
		.addParameter("gateway", "stripe")
		.addParameter("stripe:publishableKey", publishableKey)
		.addParameter("stripe:version", "1.40.0")
		.build();

		return MaskedWalletRequest.newBuilder()
			.setMerchantName(merchant)
			.setPhoneNumberRequired(requirePhoneNumber)
			.setShippingAddressRequired(requireShippingAddress)
			.setCurrencyCode(currency)
			.setEstimatedTotalPrice(total)
			.setCart(Cart.newBuilder()
				.setCurrencyCode(currency)
				.setTotalPrice(total)
				.setLineItems(items)
				.build())
			.setPaymentMethodTokenizationParameters(params)
			.build();
	}

	/**
	 * Builds the second-step request for the googleTransactionId returned with the masked wallet;
	 * the cart is rebuilt in the current currency, so the currency should stay the same between
	 * the two steps.
	 */
	public FullWalletRequest getFullWalletRequest(String googleTransactionId, List<LineItem> items, String total) {
		return FullWalletRequest.newBuilder()
			.setGoogleTransactionId(googleTransactionId)
			.setCart(Cart.newBuilder()
				.setCurrencyCode(currency)
				.setTotalPrice(total)
				.setLineItems(items)
				.build())
			.build();
	}

	/**
	 * Stores the callback, then queries readiness once connected; a connection failure is reported
	 * through errorMessage with the connection's own message and code.
	 */
	public void isReadyToPay(final CallbackContext callbackContext) {
		currentCallbackContext = callbackContext;

		doOnConnectedAPI(new OnAPIConnectionCallback() {
			@Override
			public void onConnected() {
				_isReadyToPay(callbackContext);
			}

			@Override
			public void onConnectionFail(ConnectionResult connectionResult) {
				errorMessage(connectionResult.getErrorMessage(), connectionResult.getErrorCode());
			}
		});
	}

	/**
	 * The answer arrives through onActivityResult under REQUEST_CHECK_PREAUTHORIZE, not through a
	 * callback here.
	 */
	public void checkForPreAuth(CallbackContext callbackContext) {
		currentCallbackContext = callbackContext;

		doOnConnectedAPI(new OnAPIConnectionCallback() {
			@Override
			public void onConnected() {
				Wallet.Payments.checkForPreAuthorization(googleApiClient, REQUEST_CHECK_PREAUTHORIZE);
			}

			@Override
			public void onConnectionFail(ConnectionResult connectionResult) {
				errorMessage(connectionResult.getErrorMessage(), connectionResult.getErrorCode());
			}
		});
	}

	/**
	 * Sends {message, code} to the current callback, or nothing when none is set. If the JSON
	 * cannot be built, it falls back to the string form of error, carrying the original message,
	 * the code and the JSON failure's stack trace.
	 */
	private void errorMessage(String message, int code) {
		if (currentCallbackContext == null) { return; }
		
		try
		{
			JSONObject error = new JSONObject();
			error.put("message", message);
			error.put("code", code);
			currentCallbackContext.error(error);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			currentCallbackContext.error("Original Error: " + message + " ("+code+")  " +
				 "Error Writing Error - > " + e.getMessage() + "[ stack trace ]:" + result.toString());

		}
	}

	/**
	 * Asks the Wallet API asynchronously. The reply always goes to success, with isReadyToPay
	 * false on a failed status, and only a JSON failure reaches errorMessage, under code 90499.
	 */
	private void _isReadyToPay(final CallbackContext callbackContext) {
		currentCallbackContext = callbackContext;

		Wallet.Payments.isReadyToPay(googleApiClient)
			.setResultCallback(new ResultCallback<BooleanResult>() {
				@Override
				public void onResult(@NonNull BooleanResult result) {

					try
					{
						JSONObject response = new JSONObject();
						// Ready only when the check succeeded and answered true.
						response.put("isReadyToPay", result.getStatus().isSuccess() && result.getValue());
						callbackContext.success(response);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						final Writer stackTrace = new StringWriter();
						final PrintWriter printWriter = new PrintWriter(stackTrace);
						e.printStackTrace(printWriter);
						errorMessage(e.getMessage() + "[ stack trace ]:" + stackTrace.toString(), 90499);
					}
				}
			});
	}

	/**
	 * Starts the masked wallet step; the result comes back through onActivityResult under
	 * REQUEST_CODE_MASKED_WALLET and is converted by respondMaskedWallet.
	 */
	public void loadMaskedWallet(final MaskedWalletRequest request, CallbackContext callbackContext) {
		currentCallbackContext = callbackContext;

		doOnConnectedAPI(new OnAPIConnectionCallback() {
			@Override
			public void onConnected() {
				Wallet.Payments.loadMaskedWallet(googleApiClient, request, REQUEST_CODE_MASKED_WALLET);
			}

			@Override
			public void onConnectionFail(ConnectionResult connectionResult) {
				errorMessage(connectionResult.getErrorMessage(), connectionResult.getErrorCode());
			}
		});
	}

	/**
	 * Starts the full wallet step with a request from getFullWalletRequest; the result arrives in
	 * onActivityResult under REQUEST_CODE_FULL_WALLET and is converted by respondFullWallet.
	 */
	public void loadFullWallet(final FullWalletRequest request, CallbackContext callbackContext) {
    currentCallbackContext = callbackContext;

		doOnConnectedAPI(new OnAPIConnectionCallback() {
			@Override
			public void onConnected() {
				Wallet.Payments.loadFullWallet(googleApiClient, request, REQUEST_CODE_FULL_WALLET);
			}

			@Override
			public void onConnectionFail(ConnectionResult connectionResult) {
				errorMessage(connectionResult.getErrorMessage(), connectionResult.getErrorCode());
			}
		});
	}

	/**
	 * Reopens the selection for an existing transaction; the updated masked wallet returns under
	 * REQUEST_CODE_CHANGE_WALLET and is answered exactly like loadMaskedWallet.
	 */
	public void changeMaskedWallet(final String googleTransactionId, final String merchantTransactionId, CallbackContext callbackContext) {
		currentCallbackContext = callbackContext;

		doOnConnectedAPI(new OnAPIConnectionCallback() {
			@Override
			public void onConnected() {
				Wallet.Payments.changeMaskedWallet(googleApiClient, googleTransactionId, merchantTransactionId, REQUEST_CODE_CHANGE_WALLET);
			}

			@Override
			public void onConnectionFail(ConnectionResult connectionResult) {
				errorMessage(connectionResult.getErrorMessage(), connectionResult.getErrorCode());
			}
		});
	}

	/**
	 * Needs the host activity's results passed in. Request codes other than the four constants are
	 * ignored, and any result code other than RESULT_OK goes to handleActivityResultError.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_MASKED_WALLET || requestCode == REQUEST_CODE_CHANGE_WALLET) {
			if (resultCode == Activity.RESULT_OK) {
				respondMaskedWallet(data);
			} else {
				handleActivityResultError(resultCode);
			}
		} else if (requestCode == REQUEST_CODE_FULL_WALLET) {
			if (resultCode == Activity.RESULT_OK) {
				respondFullWallet(data);
			} else {
				handleActivityResultError(resultCode);
			}
		} else if (requestCode == REQUEST_CHECK_PREAUTHORIZE) {
			if (resultCode == Activity.RESULT_OK) {
				// Reads the pre-authorization flag, treating an absent extra as false.
				boolean isUserPreauthorized = data.getBooleanExtra("com.google.android.gm.wallet.EXTRA_IS_USER_PREAUTHORIZED", false);
				try {
					JSONObject response = new JSONObject();
					response.put("isPreauthorized", isUserPreauthorized);
					if (currentCallbackContext != null) {
						currentCallbackContext.success(response);
					}
				} catch (Exception e) {
					errorMessage(e.getMessage(), 900);
				}
			} else {
				handleActivityResultError(resultCode);
			}
		}
	}

	/**
	 * Turns the returned FullWallet into one JSON object. Transaction ids and email are always
	 * included, while descriptions, instruments, addresses, the payment token and the proxy card
	 * are added only when present. A JSON failure is reported under code 90501.
	 */
	private void respondFullWallet(Intent data) {
		if (currentCallbackContext == null) { return; }

		FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
		try
		{
			JSONObject response = new JSONObject();
			response.put("googleTransactionId", fullWallet.getGoogleTransactionId());
			response.put("merchantTransactionId", fullWallet.getMerchantTransactionId());

			if (fullWallet.getPaymentDescriptions() != null) {
				JSONArray paymentDesc = new JSONArray();
				for (String description : fullWallet.getPaymentDescriptions()) {
					paymentDesc.put(description);
				}
				response.put("paymentDescriptions", paymentDesc);
			}

			response.put("email", fullWallet.getEmail());

			if (fullWallet.getInstrumentInfos() != null) {
				JSONArray instrumentInfos = new JSONArray();
				for (InstrumentInfo instrumentInfo : fullWallet.getInstrumentInfos()) {
					instrumentInfos.put(instrumentInfoToJSON(instrumentInfo));
				}
				response.put("instrumentInfos", instrumentInfos);
			}

			UserAddress billingAddress;
			if ((billingAddress = fullWallet.getBuyerBillingAddress()) != null) {
				response.put("billingAddress", userAddressToJSON(billingAddress));
			}

			UserAddress shippingAddress;
			if ((shippingAddress = fullWallet.getBuyerShippingAddress()) != null) {
				response.put("shippingAddress", userAddressToJSON(shippingAddress));
			}

			PaymentMethodToken paymentMethodToken;
			if ((paymentMethodToken = fullWallet.getPaymentMethodToken()) != null) {
				// The token string is kept as rawPaymentMethodToken and also parsed with Stripe's
				// Token.GSON, so its fields, bank account and card can be copied out separately.
				response.put("rawPaymentMethodToken", paymentMethodToken.getToken());
				Token token = Token.GSON.fromJson(paymentMethodToken.getToken(), Token.class);
				JSONObject paymentToken = new JSONObject();
				paymentToken.put("id", token.getId());
				paymentToken.put("amount", token.getAmount());
				paymentToken.put("clientIp", token.getClientIp());
				paymentToken.put("currency", token.getCurrency());
				paymentToken.put("email", token.getEmail());
				paymentToken.put("created", token.getCreated());
				paymentToken.put("liveMode", token.getLivemode());
				paymentToken.put("used", token.getUsed());

				BankAccount bankAccount;
				if ((bankAccount = token.getBankAccount()) != null) {
					JSONObject bankAccountResponse = new JSONObject();
					bankAccountResponse.put("currency", bankAccount.getCurrency());
					bankAccountResponse.put("bankName", bankAccount.getBankName());
					bankAccountResponse.put("fingerprint", bankAccount.getFingerprint());
					bankAccountResponse.put("country", bankAccount.getCountry());
					bankAccountResponse.put("last4", bankAccount.getLast4());
					bankAccountResponse.put("routingNumber", bankAccount.getRoutingNumber());
					bankAccountResponse.put("status", bankAccount.getStatus());
					bankAccountResponse.put("account", bankAccount.getAccount());
					bankAccountResponse.put("customer", bankAccount.getCustomer());
					bankAccountResponse.put("instanceURL", bankAccount.getInstanceURL());
					bankAccountResponse.put("defaultForCurrency", bankAccount.getDefaultForCurrency());
					bankAccountResponse.put("validated", bankAccount.getValidated());

					paymentToken.put("bankAccount", bankAccountResponse);
				}

				Card card;
				if ((card = token.getCard()) != null) {
					JSONObject cardResponse = new JSONObject();
					cardResponse.put("currency", card.getCurrency());
					cardResponse.put("addressCity", card.getAddressCity());
					cardResponse.put("addressLine1", card.getAddressLine1());
					cardResponse.put("addressLine2", card.getAddressLine2());
					cardResponse.put("fingerprint", card.getFingerprint());
					cardResponse.put("customer", card.getCustomer());
					cardResponse.put("addressCountry", card.getAddressCountry());
					cardResponse.put("last4", card.getLast4());
					cardResponse.put("status", card.getStatus());
					cardResponse.put("name", card.getName());
					cardResponse.put("addressLine1Check", card.getAddressLine1Check());
					cardResponse.put("addressState", card.getAddressState());
					cardResponse.put("addressZip", card.getAddressZip());
					cardResponse.put("addressZipCheck", card.getAddressZipCheck());
					cardResponse.put("brand", card.getBrand());
					cardResponse.put("country", card.getCountry());
					cardResponse.put("cvcCheck", card.getCvcCheck());
					cardResponse.put("id", card.getId());
					cardResponse.put("dynamicLast4", card.getDynamicLast4());
					cardResponse.put("expMonth", card.getExpMonth());
					cardResponse.put("expYear", card.getExpYear());
					cardResponse.put("funding", card.getFunding());
					cardResponse.put("instanceURL", card.getInstanceURL());
					cardResponse.put("recipient", card.getRecipient());
					cardResponse.put("account", card.getAccount());
					cardResponse.put("type", card.getType());

					Map<String, String> cardMeta;
					if ((cardMeta = card.getMetadata()) != null) {
						JSONObject cardMetaResponse = new JSONObject();
						// Metadata is copied entry by entry into a nested meta object.
						for (String key : cardMeta.keySet()){
							cardMetaResponse.put(key, cardMeta.get(key));
						}
						cardResponse.put("meta", cardMetaResponse);
					}

					paymentToken.put("card", cardResponse);
				}

				response.put("paymentMethodToken", paymentToken);
			}

			ProxyCard proxyCard;
			if ((proxyCard = fullWallet.getProxyCard()) != null) {
				JSONObject proxyCardResponse = new JSONObject();
				proxyCardResponse.put("cvn", proxyCard.getCvn());
				proxyCardResponse.put("expirationMonth", proxyCard.getExpirationMonth());
				proxyCardResponse.put("expirationYear", proxyCard.getExpirationYear());
				proxyCardResponse.put("pan", proxyCard.getPan());
				response.put("proxyCard", proxyCardResponse);
			}

			// Sent only after every section has converted, so a partly built object is never
			// delivered.
			currentCallbackContext.success(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			errorMessage(e.getMessage() + "[ stack trace ]:" + result.toString(), 90501);
		}
	}

	/**
	 * Does the same conversion as respondFullWallet, limited to ids, email, descriptions,
	 * instruments and addresses, since a masked wallet carries no payment token or proxy card.
	 * JSON failures use code 90500.
	 */
	private void respondMaskedWallet(Intent data) {
		if (currentCallbackContext == null) { return; }

		MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);

		try
		{
			JSONObject response = new JSONObject();
			response.put("googleTransactionId", maskedWallet.getGoogleTransactionId());
			response.put("merchantTransactionId", maskedWallet.getMerchantTransactionId());

			if (maskedWallet.getPaymentDescriptions() != null) {
				JSONArray paymentDesc = new JSONArray();
				for (String description : maskedWallet.getPaymentDescriptions()) {
					paymentDesc.put(description);
				}
				response.put("paymentDescriptions", paymentDesc);
			}

			response.put("email", maskedWallet.getEmail());

			if (maskedWallet.getInstrumentInfos() != null) {
				JSONArray instrumentInfos = new JSONArray();
				for (InstrumentInfo instrumentInfo : maskedWallet.getInstrumentInfos()) {
					instrumentInfos.put(instrumentInfoToJSON(instrumentInfo));
				}
				response.put("instrumentInfos", instrumentInfos);
			}

			UserAddress billingAddress;
			if ((billingAddress = maskedWallet.getBuyerBillingAddress()) != null) {
				response.put("billingAddress", userAddressToJSON(billingAddress));
			}

			UserAddress shippingAddress;
			if ((shippingAddress = maskedWallet.getBuyerShippingAddress()) != null) {
				response.put("shippingAddress", userAddressToJSON(shippingAddress));
			}
			
			currentCallbackContext.success(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			errorMessage(e.getMessage() + "[ stack trace ]:" + result.toString(), 90500);
		}
	}

	/**
	 * Flattens one payment instrument into its details and type.
	 */
	private JSONObject instrumentInfoToJSON(InstrumentInfo info) throws JSONException {
		JSONObject rtn = new JSONObject();
		rtn.put("instrumentDetails", info.getInstrumentDetails());
		rtn.put("instrumentType", info.getInstrumentType());
		return rtn;
	}

	/**
	 * Copies every UserAddress field under a fixed key; org.json drops a key whose value is null,
	 * so absent parts simply do not appear.
	 */
	private JSONObject userAddressToJSON(UserAddress info) throws JSONException {
		JSONObject rtn = new JSONObject();
		rtn.put("address1", info.getAddress1());
		rtn.put("address2", info.getAddress2());
		rtn.put("address3", info.getAddress3());
		rtn.put("address4", info.getAddress4());
		rtn.put("address5", info.getAddress5());
		rtn.put("administrativeArea", info.getAdministrativeArea());
		rtn.put("companyName", info.getCompanyName());
		rtn.put("countryCode", info.getCountryCode());
		rtn.put("emailAddress", info.getEmailAddress());
		rtn.put("locality", info.getLocality());
		rtn.put("name", info.getName());
		rtn.put("phoneNumber", info.getPhoneNumber());
		rtn.put("postalCode", info.getPostalCode());
		rtn.put("sortingCode", info.getSortingCode());
		rtn.put("isPostBox", info.isPostBox());
		return rtn;
	}

	/**
	 * Maps a non-OK result code to a message and passes the code itself through. RESULT_CANCELED
	 * gives the cancel message, the listed codes get their own messages, and any other code falls
	 * to the unavailable message. Nothing is sent when no callback is set.
	 */
	private void handleActivityResultError(int errorCode) {
		if (currentCallbackContext == null) { return; }
		
		switch (errorCode)
		{
			case Activity.RESULT_CANCELED:
				errorMessage("AndroidPay canceled.", errorCode);
				break;
			case 412:
				errorMessage("Unsupported API version", errorCode);
				break;
			case 405:
				errorMessage("Merchant account error.", errorCode);
				break;
			case 409:
				errorMessage("Buyer account error.", errorCode);
				break;
			case 411:
				errorMessage("Authentication failure.", errorCode);
				break;
			case 404:
				errorMessage("Invalid parameters.", errorCode);
				break;
			case WalletConstants.ERROR_CODE_SPENDING_LIMIT_EXCEEDED:
				errorMessage("Spending limit exceeded.", errorCode);
				break;
			default:
				errorMessage("AndroidPay is unavailable.", errorCode);
				break;

		}
	}

	/**
	 * Ignored; the stored listener stays in place and runs again if the client reconnects.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		// noop
	}

	/**
	 * Forwards to the listener set by the most recent doOnConnectedAPI call, if any.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionListener != null) {
			connectionListener.onConnectionFail(connectionResult);
		}
	}

	/**
	 * Runs the pending action; because the listener is never cleared, a later reconnect runs the
	 * last action again.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (connectionListener != null) {
			connectionListener.onConnected();
		}
	}

	/**
	 * Registers this object for connection events and fixes the Wallet environment and theme at
	 * build time.
	 */
	private void createApiClient() {
		googleApiClient = new GoogleApiClient.Builder(activity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Wallet.API, new Wallet.WalletOptions.Builder()
				.setEnvironment(environment)
				.setTheme(theme)
				.build())
		.build();
	}

	/**
	 * Runs the callback at once when already connected; otherwise the callback is stored and runs
	 * from onConnected. connect is called only when no connection is in progress, so a call made
	 * while connecting just replaces the pending action.
	 */
	private void doOnConnectedAPI(OnAPIConnectionCallback callback) {
		connectionListener = callback;

		if (googleApiClient == null) {
			createApiClient();
		}

		if (googleApiClient.isConnected()) {
			callback.onConnected();
		} else if (!googleApiClient.isConnecting()) {
			googleApiClient.connect();
		}
	}

	/**
	 * One deferred action per request, paired with its report for a failed connection.
	 */
	private interface OnAPIConnectionCallback {
		void onConnected();
		void onConnectionFail(ConnectionResult connectionResult);
	}

	/**
	 * Host-side channel for results; the JSON form of error is used normally, and the string form
	 * is used when that JSON cannot be built.
	 */
	public interface CallbackContext {
		void error(String message);
		void error(JSONObject message);
		void success(JSONObject message);
	}

}
