/*
 * Keeps one process-wide shopping cart and turns it into the JSON order payload that the server
 * validates and completes. Changes to order type, items, time window and coupon call
 * invalidateCart, as do amount changes the cart reports through amountChanged; invalidateCart
 * marks the cart for revalidation and rescales any percentage tip. validateCart and completeOrder
 * both build the payload with createJsonObject and pass it, with the cart, to
 * GarreroConnectionController. Completion then polls the order status on a fixed schedule until
 * the status leaves an in-progress state or the attempts run out. Google Wallet data comes in
 * through setMaskedWallet, which supplies guest identity in the payload, and through setTempCard,
 * which installs a hidden card as the user's selected card.
 */
package com.garrero.micorazon.controller.app;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.controller.network.GarreroConnectionController;
import com.garrero.micorazon.googlewallet.CNGWException;
import com.garrero.micorazon.model.CNOrderType;
import com.garrero.micorazon.model.CNShoppingCart;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNShoppingCartItemOption;
import com.garrero.micorazon.model.CNShoppingCartTotals;
import com.garrero.micorazon.model.CNShoppingCartValidation;
import com.garrero.micorazon.model.CNTimeWindow;
import com.garrero.micorazon.model.CNUser;
import com.garrero.micorazon.model.CNUserCard;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.util.ResourceUtil;
import com.garrero.micorazon.util.SimpleCallback;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.ProxyCard;
import com.stripe.model.Token;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShoppingCartController {

	/**
	 * Validation results older than this are treated as stale by needsValidation even when nothing
	 * changed; 15 * 60 * 1000 = 900000 ms.
	 */
	private static final long CART_INVALIDATION_PERIOD = 15 * 60 * 1000; //15 minutes in ms

	private static AppShoppingCartController instance;
	/**
	 * Time of the last successful validation in epoch milliseconds; starting at 0 makes the cart
	 * count as stale until a first validation succeeds.
	 */
	private long lastValidate = 0;
	private boolean needsValidate = false;
	public String googleTransactionId = "";
	/**
	 * Tip as a multiplier of the estimated subtotal; 0 means no percentage tip, and any positive
	 * value makes invalidateCart rewrite the additional tip.
	 */
	private double percentageTip = 0;
    /**
     * Set by completeOrder from the validation's order ID and read by each follow-up status poll.
     */
    private String lastOrderID = "";
  /**
   * Read by createJsonObject to build a guest identity; setTempCard works from a separate
   * FullWallet instead.
   */
  private MaskedWallet maskedWallet;

	/**
	 * Installed on every cart this controller creates, so an amount change reported by the cart
	 * first invalidates it and then notifies the registered listeners in registration order.
	 */
	private SimpleCallback amountChanged = new SimpleCallback()
	{
		public void call()
		{
			invalidateCart();
			for(SimpleCallback callback : amountChangeListeners)
			{
				callback.call();
			}
		}
	};


	public String getGoogleTransactionId()
    {
        return googleTransactionId;
    }

    public void setGoogleTransactionId(String googleTransactionId)
    {
        this.googleTransactionId = googleTransactionId;
    }

    public void setNeedsValidation()
    {
        needsValidate = true;
    }

	public String getLastOrderID()
	{
		return lastOrderID;
	}

	public void setLastOrderID(String order)
	{
		lastOrderID = order;
	}

	/**
	 * Key names used in the order JSON built by createJsonObject; JSON_ID is a prefix for per-item
	 * client ids rather than a key.
	 */
	public static class CartJSONTokens
	{
		//Order data block
		public static final String JSON_ID = "id:";
		public static final String JSON_DEVICE_TOKEN = "device_token";
		public static final String JSON_REST_ID = "restaurant_id";
		public static final String JSON_FULLFILL = "fulfill_method";
		public static final String JSON_MENU_ID = "menu_id";
		public static final String JSON_SPECIAL_INSTRUCTIONS = "special_instructions";
		public static final String JSON_TOKEN = "token";
		public static final String JSON_FINISHED = "finished";
		public static final String JSON_TIME = "time_scheduled";
		public static final String JSON_WHEN = "when";
		public static final String JSON_ORDER_SOURCE = "order_source";
		public static final String JSON_SOURCE = "source";
		public static final String JSON_PUSH_NOTIFICATION ="push_notif";
		public static final String JSON_PROMO_CODE = "promo_code";
		public static final String JSON_TIP = "tip";

        public static final String JSON_VALIDATED_TOTAL = "validated_total";

		//Item Block
		public static final String JSON_ITEMS = "items";
		public static final String JSON_ITEM_ID = "id";
		public static final String JSON_CODE = "code";
		public static final String JSON_OPTIONS = "options";
		public static final String JSON_OPT_ID = "id";
		public static final String JSON_OPT_QUANTITY = "qty";
		public static final String JSON_QTY = "quantity";
		public static final String JSON_COUNT = "count";
		public static final String JSON_INSTRUCTIONS = "instructions";
		public static final String JSON_SIZE_ID = "size_id";
		public static final String JSON_CLIENT_ID = "client_id";
		public static final String JSON_RECIPIENT = "recipient";
		public static final String JSON_MODIFIERS = "modifiers";
		public static final String JSON_MODIFIERS_CAT = "modifier_categories";


		//Customer block
		public static final String JSON_CUSTOMER = "customer";
		public static final String JSON_CUSTOMER_ID = "id";
		public static final String JSON_USER_FN = "first_name";
		public static final String JSON_USER_LN = "last_name";
		public static final String JSON_USER_EMAIL = "email";
		public static final String JSON_ADDRESS = "address";
		public static final String JSON_PHONE = "phone";
		public static final String JSON_DELIVERY = "delivery";
		public static final String JSON_DELIVERY_FLAG = "delivery_flag";
		public static final String JSON_BILLING = "billing";
		public static final String JSON_CARD = "card";
		public static final String JSON_SECURITY_CODE = "security_code";
		public static final String JSON_ERRORS = "errors";

    /**
     * Maps a validation error key to a user-facing prefix; because the item test uses startsWith,
     * client ids such as "id:2" also map to "Cart item error: ", while an unknown key such as
     * "phone" gives "phone error: ".
     */
    public static String toReadable(String str){
        if(str.equals(JSON_CARD)){
            return "Selected credit card error: ";
        }else if(str.equals(JSON_DELIVERY_FLAG)){
            return "Selected delivery address error: ";
        }else if(str.startsWith(JSON_ITEM_ID)){
            return "Cart item error: ";
        }else if(str.equals(JSON_TIME)){
            return "Selected time error: ";
        }
        return String.format(Locale.US, "%s error: ", str);
    }
	}

	public static class CartErrorCodes
    {
        public static final String lowerCardError = "41000";
        public static final String higherCardError = "41999";
        public static final String invalidPromoError = "35001";
		public static final String invalidTotalError = "36001";

    }

	private CNShoppingCart cart;
	private ArrayList<SimpleCallback> amountChangeListeners;


	/**
	 * Private so the instance comes only from getInstance; the cart starts with the menu ID
	 * current at that moment and reports amount changes back through amountChanged.
	 */
	private AppShoppingCartController()
	{
		amountChangeListeners = new ArrayList<SimpleCallback>();
        cart = new CNShoppingCart(AppDataController.getInstance().getMenuID());
		cart.setAmountChangedListener(amountChanged);
	}

	/**
	 * Creates the single instance lazily on the first call; isNull reports whether that has
	 * happened yet.
	 */
	public static AppShoppingCartController getInstance()
	{
		if(instance == null)
		{
			instance = new AppShoppingCartController();
		}
		return instance;
	}

	public CNShoppingCartValidation getValidation()
	{
		return cart.getValidation();
	}

	public CNOrderType getOrderType()
	{
		return cart.getOrderType();
	}

	public void setOrderType(CNOrderType type)
	{
		cart.setOrderType(type);
		invalidateCart();
	}

	public void addToCart(CNShoppingCartItem item)
	{
		cart.addItem(item);
		invalidateCart();
	}

	/**
	 * Returns the count as text for display, and an empty string when the count is zero, so an
	 * empty cart shows as blank.
	 */
	public String getTotalQuantity()
	{
		return cart.getTotalQuantity() > 0 ? cart.getTotalQuantity() + "" : "";
	}

	/**
	 * Replaces the cart instead of clearing it. The tip is zeroed before invalidateCart so no
	 * percentage tip is recomputed, and reattaching amountChanged keeps the registered listeners
	 * working with the new cart.
	 */
	public void emptyCart()
	{
		CNShoppingCart clearCart = new CNShoppingCart(AppDataController.getInstance().getMenuID());
		percentageTip = 0;
		clearCart.setOrderType(CNOrderType.PICK_UP);
		clearCart.setSelectedTimeWindow(AppDataController.getInstance()
				.getNearestRelevantTimeWindow(GarreRoApplication.getAppContext()));
		clearCart.setAmountChangedListener(this.amountChanged);
		clearCart.setOrderId("");
        cart = clearCart;
		invalidateCart();
	}

	/**
	 * Sends the finished order and then polls its status through two chained callbacks; every path
	 * ends by calling onSuccess or onFail on the caller, followed by onComplete.
	 */
	public void completeOrder(final OnTaskCompleted callback, boolean googleWallet)
	{
		final GarreroConnectionController connection = GarreroConnectionController.getInstance();
		AppDataController dataController = AppDataController.getInstance();
		AppCredentialsController credentialsController = AppCredentialsController.getInstance();

		final OnTaskCompleted pollCallback = new OnTaskCompleted() {

			// Counts follow-up polls; it lives in this anonymous instance, so each completeOrder
			// call starts from zero.
			private int attempt = 0;

			@Override
			public void onSuccess() {
				//Continue polling?
				String status = "";

				if(cart.getValidation() != null)
					status = cart.getValidation().getStatus();

				// A missing validation or status, or any status other than the four in-progress
				// and payment-due spellings (compared ignoring case), ends polling as a success,
				// so a non-pending failure status is also reported through onSuccess.
				if(cart.getValidation() == null ||
				   cart.getValidation().getStatus() == null ||
				   (!status.equalsIgnoreCase("IN_PROGRESS") && !status.equalsIgnoreCase("PAYMENT_DUE") && !status.equalsIgnoreCase("INPROGRESS") && !status.equalsIgnoreCase("PAYMENTDUE")))
				{
					callback.onSuccess();
					callback.onComplete();
				}
				else
				{

					// Schedules up to eight follow-up polls with arguments 2000, 2000, 3000, 3000,
					// 5000, 5000, 5000 and 10000. With the initial poll from completeCallback that
					// makes nine polls, and a ninth still-pending result sets TIMED_OUT and
					// reports it as success rather than failure.
					switch(++attempt) {
						case 1:
							connection.pollOrderStatus(getLastOrderID(), 2000, cart, this);
							break;
						case 2:
							connection.pollOrderStatus(getLastOrderID(), 2000, cart, this);
							break;
						case 3:
							connection.pollOrderStatus(getLastOrderID(), 3000, cart, this);
							break;
						case 4:
							connection.pollOrderStatus(getLastOrderID(), 3000, cart, this);
							break;
						case 5:
							connection.pollOrderStatus(getLastOrderID(), 5000, cart, this);
							break;
						case 6:
							connection.pollOrderStatus(getLastOrderID(), 5000, cart, this);
							break;
						case 7:
							connection.pollOrderStatus(getLastOrderID(), 5000, cart, this);
							break;
						case 8:
							connection.pollOrderStatus(getLastOrderID(), 10000, cart, this);
							break;
						default:
							getValidation().setStatus("TIMED_OUT");
							callback.onSuccess();
							callback.onComplete();
							break;
					}

				}

			}

			@Override
			public void onFail(FailureReason reason) {
				callback.onFail(reason);
				callback.onComplete();
			}

			@Override
			public void onComplete() {}
		};

		final OnTaskCompleted completeCallback = new OnTaskCompleted() {

			@Override
			public void onSuccess() {
				// Records the server's order ID before polling, so the follow-up polls in
				// pollCallback, which read getLastOrderID, target the same order; the first poll
				// is issued with 0.
				lastOrderID = getValidation().getOrderId();
				connection.pollOrderStatus(getValidation().getOrderId(), 0, cart, pollCallback);
			}

			@Override
			public void onFail(FailureReason reason) {
				callback.onFail(reason);
				callback.onComplete();
			}

			@Override
			public void onComplete() {}
		};

		JSONObject json = null;
		try {
			// finished is true here, so the payload carries billing, phone and validated_total,
			// and validated_total is read from the stored totals.
			json = createJsonObject(
					dataController.getSelectedRestaurant().getId(), credentialsController.getUser(), true, googleWallet);
			connection.completeOrder(json, cart, completeCallback);
		} catch (JSONException e) {
			callback.onFail(FailureReason.RUN_TIME_EXCEPTION);
			callback.onComplete();
		}
	}

	public boolean needsValidation()
	{
		// True when something changed, when no totals exist yet, or when the last successful
		// validation is at least 900000 ms old; a lastValidate of 1000000 makes the cart stale
		// from 1900000 onward.
		return needsValidate || cart.getTotals() == null || System.currentTimeMillis() - lastValidate >= CART_INVALIDATION_PERIOD;
	}

	public void invalidateCart()
	{
		needsValidate = true;
		// With a 0.15 percentage and a 20.00 estimated subtotal, the additional tip becomes 3.00;
		// the stored totals are overwritten, so any other additional tip there is replaced.
		if(percentageTip > 0)
		{
			//Then we MUST adjust the percentage anytime the subtotal is invalidated and had a percentage tip
			double subtotal = cart.getEstimatedSubTotal();
			cart.getTotals().setAdditionalTip(percentageTip * subtotal);
		}
	}

	/**
	 * Builds a payload that is not finished and has no wallet flag, so billing, phone and
	 * validated_total are left out, and passes it with the cart to the connection controller.
	 */
	public void validateCart(final OnTaskCompleted callback)
	{
		AppDataController dataController = AppDataController.getInstance();
		AppCredentialsController credentialsController = AppCredentialsController.getInstance();


		JSONObject json;

		try {
			json = createJsonObject(
					dataController.getSelectedRestaurant().getId(), credentialsController.getUser(), false, false);
		} catch (JSONException e) {
			callback.onComplete();
			callback.onFail(FailureReason.RUN_TIME_EXCEPTION);
			return;
		}

		GarreroConnectionController connectionController = GarreroConnectionController.getInstance();

		connectionController.validateCart(json, cart, new OnTaskCompleted()
		{
			// The caller's onSuccess runs before the flag and timestamp are updated, so
			// needsValidation called inside it still reflects the state from before this
			// validation.
			@Override
			public void onSuccess()
			{
				callback.onSuccess();
				needsValidate = false;
				lastValidate = System.currentTimeMillis();
			}

			@Override
			public void onFail(FailureReason reason)
			{
				callback.onFail(reason);
				// A failed validation keeps the cart marked stale, so the next needsValidation
				// check asks for another attempt.
				needsValidate = true;
			}

			@Override
			public void onComplete()
			{
				callback.onComplete();
			}
		});
	}

	/**
	 * Reads the current user from AppCredentialsController. finished adds billing, phone and
	 * validated_total; googleWallet adds a meta flag, is passed on to the card JSON, and allows
	 * the wallet-based guest identity below.
	 */
	public JSONObject createJsonObject(int restaurantID, CNUser user, boolean finished, boolean googleWallet) throws JSONException
	{
		CNUser currentUser = AppCredentialsController.getInstance().getUser();
		JSONObject cartJSON = new JSONObject();
		JSONObject meta = new JSONObject();

		meta.put(CartJSONTokens.JSON_SOURCE, "android");
        meta.put(CartJSONTokens.JSON_ORDER_SOURCE, "android");
		if(googleWallet)
		{
			meta.put("google_wallet", true);
		}

		// A device token is sent only when a push key exists and the user has notifications turned
		// on.
		String gcmKey = GarreRoApplication.getInstance().getGCMKey();
		Boolean areNotificationsOn = AppCredentialsController.getInstance().getUser().getNotificationsOn();

		if(gcmKey != null && !gcmKey.isEmpty() && areNotificationsOn)
		{
			meta.put(CartJSONTokens.JSON_PUSH_NOTIFICATION, new JSONObject().put(CartJSONTokens.JSON_DEVICE_TOKEN, gcmKey));
		}

		if(meta.length() > 0)
		{
			cartJSON.put("meta", meta);
		}
		// The restaurant ID is sent as a string, and optional text fields use JSONObject.NULL
		// instead of an empty string.
		cartJSON.put(CartJSONTokens.JSON_REST_ID, "" + restaurantID);
		cartJSON.put(CartJSONTokens.JSON_FULLFILL, cart.getOrderType().api2JSONToken());
		cartJSON.put(CartJSONTokens.JSON_FINISHED, finished ? 1 : 0);
		cartJSON.put(CartJSONTokens.JSON_MENU_ID, cart.getMenuID());
		cartJSON.put(CartJSONTokens.JSON_SPECIAL_INSTRUCTIONS, cart.getSpecialInstructions() != null && !cart.getSpecialInstructions().isEmpty() ? cart.getSpecialInstructions() : JSONObject.NULL);

		cartJSON.put(CartJSONTokens.JSON_TOKEN, currentUser.getCredentials().getToken());

		// An order for now sends when as JSON null; any other relevance sends the window in its
		// API-formatted form.
		if(getTimeWindow().getRelivance() != CNTimeWindow.Relivance.NOW) {
			cartJSON.put(CartJSONTokens.JSON_WHEN, getTimeWindow().getApi20Formatted());
		}else{
			cartJSON.put(CartJSONTokens.JSON_WHEN, JSONObject.NULL);
		}

		cartJSON.put(CartJSONTokens.JSON_PROMO_CODE, cart.getCouponCode() != null && !cart.getCouponCode().isEmpty() ? cart.getCouponCode() : JSONObject.NULL);

		// Locale.US keeps the tip's number format independent of the device locale.
		cartJSON.put(CartJSONTokens.JSON_TIP, String.format(Locale.US, ResourceUtil.getString(R.string.mp_price_clean), cart.getAdditionalTip()));

		{
			JSONArray itemsJSON = new JSONArray();
			// Counts only the items actually written, so with quantities 1, 0 and 2 the client ids
			// are "id:0" and "id:1".
			int id = 0;
			for(CNShoppingCartItem item : getItems())
			{
				// Items with zero quantity are left out of the payload.
				if(item.getQuantity() != 0) {
					JSONObject newItemJSON = new JSONObject();
					newItemJSON.put(CartJSONTokens.JSON_QTY, item.getQuantity());
					newItemJSON.put(CartJSONTokens.JSON_SPECIAL_INSTRUCTIONS, item.getInstructions() != null && !item.getInstructions().isEmpty() ? item.getInstructions() : JSONObject.NULL);
					newItemJSON.put(CartJSONTokens.JSON_ITEM_ID, item.getId());
					newItemJSON.put(CartJSONTokens.JSON_CLIENT_ID, CartJSONTokens.JSON_ID + id);
					newItemJSON.put(CartJSONTokens.JSON_RECIPIENT, JSONObject.NULL);

					// Group active options under their parent modifier category
					HashMap<Object, JSONObject> objects = new HashMap<>();
					JSONArray modifierCategories = new JSONArray();
					// Active options that share a parent go into one category, in first-seen
					// order; options (parent 5, value 11), (5, 12) and (7, 20) become [{id:5,
					// modifiers:[11,12]}, {id:7, modifiers:[20]}].
					for(CNShoppingCartItemOption option : item.getOptions()) {
						if(option.isActive()){
							JSONObject parent = objects.get(option.getParentOptionID());
							if(parent == null) {
								parent = new JSONObject();
								parent.put(CartJSONTokens.JSON_OPT_ID, option.getParentOptionID());
								parent.put(CartJSONTokens.JSON_MODIFIERS, new JSONArray());
								modifierCategories.put(parent);
								objects.put(option.getParentOptionID(), parent);
							}
							parent.getJSONArray(CartJSONTokens.JSON_MODIFIERS).put(option.getOptionValueID());
						}
					}

					newItemJSON.put(CartJSONTokens.JSON_MODIFIERS_CAT, modifierCategories);

					itemsJSON.put(newItemJSON);
					id++;
				}
			}
			cartJSON.put(CartJSONTokens.JSON_ITEMS, itemsJSON);
		}

		//Customer section
		JSONObject customerJSON = new JSONObject();
		// Only delivery orders carry an address, sent as JSON null when none is selected; other
		// order types send delivery itself as null.
		if(cart.getOrderType().equals(CNOrderType.DELIVERY))
		{
			JSONObject delivery = new JSONObject();
			delivery.put(CartJSONTokens.JSON_ADDRESS, (currentUser.getSelectedAddress() == null) ? JSONObject.NULL : currentUser.getSelectedAddress().getJSON());
			customerJSON.put(CartJSONTokens.JSON_DELIVERY, delivery);
		}
		else
		{
			customerJSON.put(CartJSONTokens.JSON_DELIVERY, JSONObject.NULL);
		}
		// For a cash-only restaurant, billing is sent as null; otherwise it wraps the selected
		// card's JSON built with the wallet flag.
		if(finished)
		{
			JSONObject billing = new JSONObject();
			if(AppDataController.getInstance().isCashOnly())
			{
				billing.put(CartJSONTokens.JSON_CARD, JSONObject.NULL);
			}
			else
			{
				billing.put(CartJSONTokens.JSON_CARD, currentUser.getSelectedCard().getJSON(googleWallet));
			}
			if(AppDataController.getInstance().isCashOnly())
			{
				customerJSON.put(CartJSONTokens.JSON_BILLING, JSONObject.NULL);
			}
			else
			{
				customerJSON.put(CartJSONTokens.JSON_BILLING, billing);
			}
			customerJSON.put(CartJSONTokens.JSON_PHONE, currentUser.getSelectedPhone().getJSON());

            cartJSON.put(CartJSONTokens.JSON_VALIDATED_TOTAL, cart.getTotals().getValidatedTotal());
		}

		// A user without a cnId who pays by wallet is identified from the masked wallet; identity
		// fields that are missing are sent as the string "null", not as JSON null.
		if(currentUser.getCnId() == null && googleWallet && AppShoppingCartController.getInstance().getMaskedWallet() != null)
        {
            MaskedWallet wallet = AppShoppingCartController.getInstance().getMaskedWallet();
            customerJSON.put(CartJSONTokens.JSON_CUSTOMER_ID, "null");
            customerJSON.put(CartJSONTokens.JSON_USER_EMAIL, wallet.getEmail());

            String name = "";
            if(wallet.getBuyerBillingAddress() != null) {
                name = wallet.getBuyerBillingAddress().getName();
                if(name == null || name.isEmpty()) {
					name = wallet.getBuyerBillingAddress().getCompanyName();
                }
            }

			if(name != null && !name.isEmpty()) {
				// Splits at the first run of whitespace: "A B C" gives first name "A" and last
				// name "B C", and a single word leaves the last name as "null".
				String[] split = name.split("\\s+", 2);
				if(split.length > 1) {

					customerJSON.put(CartJSONTokens.JSON_USER_FN, split[0]);
					customerJSON.put(CartJSONTokens.JSON_USER_LN, split[1]);
				}else{
					customerJSON.put(CartJSONTokens.JSON_USER_FN, name);
					customerJSON.put(CartJSONTokens.JSON_USER_LN, "null");
				}
			}else
			{
				customerJSON.put(CartJSONTokens.JSON_USER_FN, wallet.getEmail());
				customerJSON.put(CartJSONTokens.JSON_USER_LN, "null");

			}

            // Stores the wallet email as the username on the shared user object; the token was
            // already read above, so the change affects later payloads and other readers of the
            // user.
            AppCredentialsController.getInstance().getUser().getCredentials().setUsername(getInstance().getMaskedWallet().getEmail());
        }
        else if(currentUser.getCnId() != null) {
			customerJSON.put(CartJSONTokens.JSON_CUSTOMER_ID, currentUser.getCnId());
			customerJSON.put(CartJSONTokens.JSON_USER_EMAIL, currentUser.getCredentials().getUsername());
			customerJSON.put(CartJSONTokens.JSON_USER_FN, currentUser.getFirstName());
			customerJSON.put(CartJSONTokens.JSON_USER_LN, currentUser.getLastName());
		}
		else
        {
            customerJSON.put(CartJSONTokens.JSON_CUSTOMER_ID, "null");
            customerJSON.put(CartJSONTokens.JSON_USER_EMAIL, "null");
            customerJSON.put(CartJSONTokens.JSON_USER_FN, "null");
            customerJSON.put(CartJSONTokens.JSON_USER_LN, "null");
        }

		cartJSON.put(CartJSONTokens.JSON_CUSTOMER, customerJSON);
        // The source keys are written at the top level as well as in meta.
        cartJSON.put(CartJSONTokens.JSON_ORDER_SOURCE, "android");
        cartJSON.put(CartJSONTokens.JSON_SOURCE, "android");
		return cartJSON;
	}



	public CNShoppingCartItem[] getItems()
	{
		return cart.getItems();
	}


	public boolean hasItems()
	{
		return cart.hasItems();
	}

	public void setOrderTimeWindow(CNTimeWindow startDate)
	{
		cart.setSelectedTimeWindow(startDate);
		invalidateCart();
	}

	public CNTimeWindow getTimeWindow()
	{
		return cart.getSelectedTimeWindow();
	}

	public double getSubTotal()
	{
		return cart.getTotals().getSubTotal();
	}

	public double getFees()
	{
		return cart.getTotals().getTaxesAndFees();
	}

	public double getTotal()
	{
		return cart.getTotals().getTotal();
	}

	public CNShoppingCartTotals getTotals()
	{
		return cart.getTotals();
	}

	public void resolveItemValidationErrors()
	{
		cart.resolveItemValidationErrors();
	}

	public boolean hasItemErrors()
	{
		return cart.hasItemErrors();
	}

	/*
	 * Ensures that the selected time is not set to a time in the past
	 */
	public void validateTimeWindow()
	{
		// Besides replacing the window, this invalidates the cart because the order time changed.
		if(cart.getSelectedTimeWindow() == null ||
				cart.getSelectedTimeWindow().getStartDate().getTime() < new Date().getTime())
		{
			cart.setSelectedTimeWindow(AppDataController.getInstance()
					.getNearestRelevantTimeWindow(GarreRoApplication.getAppContext()));
			invalidateCart();
		}
	}

	/**
	 * Passes the current window as the reference, so the nearest relevant window is looked up from
	 * the chosen one.
	 */
	public void setToNearestTimeWindowRelativeToSelected()
	{
		cart.setSelectedTimeWindow(AppDataController.getInstance()
				.getNearestRelevantTimeWindow(GarreRoApplication.getAppContext(), getTimeWindow()));
		invalidateCart();

	}

	public boolean isDelivery()
	{
		return cart.getOrderType().equals(CNOrderType.DELIVERY);
	}

	public void setCoupon(String coupon)
	{
		cart.setCouponCode(coupon);
		invalidateCart();
	}

	public boolean hasCoupon()
    {
		return cart.getCouponCode() != null && cart.getCouponCode().length() > 0;
	}

	public boolean hasCouponError()
	{
		// Looks for an error under the promo_code key, the same key the payload uses for the
		// coupon.
		return cart.getValidation().hasError("promo_code");
	}

    public CharSequence getCoupon()
    {
        return cart.getCouponCode();
    }

	public boolean hasData()
	{
		return cart.hasData();
	}

	/**
	 * Listeners survive emptyCart and are called from amountChanged; clearAmountChangeListeners
	 * removes all of them.
	 */
	public void registerAmountChangeListener(SimpleCallback changedListener)
	{
		amountChangeListeners.add(changedListener);
	}

	public void clearAmountChangeListeners()
	{
		amountChangeListeners.clear();
	}

	public void setMenuID(String menuID)
	{
		cart.setMenuID(menuID);
	}

  public void setMaskedWallet(MaskedWallet wallet)
  {
    this.maskedWallet = wallet;
  }

  public static boolean isNull()
  {
    return instance == null;
  }

	public boolean isEmpty() {
		return cart.getItems().length == 0;
	}

  /**
   * Converts a full wallet into a hidden card and makes it the user's selected card; any failure
   * while reading the payment token throws CNGWException and leaves the selected card unchanged.
   */
  public void setTempCard(FullWallet wallet) throws CNGWException {
		AppCredentialsController controller = AppCredentialsController.getInstance();
		UserAddress shippingAddress = wallet.getBuyerBillingAddress();
		CNUserCard card = new CNUserCard();
		card.setAddressLine1(shippingAddress.getAddress1());
		// The extra address lines that are present are joined with spaces and trimmed.
		String addressLine2 = "";
		// For example, "Suite 4", null, "Floor 2" and null give "Suite 4 Floor 2".
		for(String line : new String[] {shippingAddress.getAddress2(), shippingAddress.getAddress3(), shippingAddress.getAddress4(), shippingAddress.getAddress5()}) {
			if(line != null && !line.isEmpty()) addressLine2 += " " + line;
		}
		card.setAddressLine2(addressLine2.trim());
		card.setCardHolderName(shippingAddress.getName());
		card.setCity(shippingAddress.getLocality());
		card.setState(shippingAddress.getAdministrativeArea());
		card.setZip(shippingAddress.getPostalCode());
		card.setVisible(false);

		ProxyCard proxyCard = wallet.getProxyCard();

      	if(proxyCard != null)
      	{
          	// %02d pads to at least two digits without truncating, so month 3 and year 9 give
          	// "03/09".
          	String cardDate = String.format(Locale.US, "%02d/%02d", proxyCard.getExpirationMonth(), proxyCard.getExpirationYear());
          	card.setExpirationDate(cardDate);
          	card.setSecurityCode(proxyCard.getCvn());
          	card.setCardNumber(proxyCard.getPan());
        }


		PaymentMethodToken token = wallet.getPaymentMethodToken();

		String obj = "";
		try{
			// The token is parsed as JSON before any processor check, so a token that is not JSON
			// always fails; obj is still empty in that case and the exception message contains no
			// token text.
			JSONObject object = new JSONObject(token.getToken());
			obj = object.toString();
			// The processor ID picks the token form: for "2" the nonce of the first
			// androidPayCards entry, for "3" the id of a Stripe Token parsed from the raw token,
			// and otherwise the whole JSON text.
			if(AppDataController.getInstance().getSelectedRestaurant().getPayment_processor_id().equals("2"))
			{
				card.setPaymentGatewayToken(object.getJSONArray("androidPayCards").getJSONObject(0).getString("nonce"));
			} else if (AppDataController.getInstance().getSelectedRestaurant().getPayment_processor_id().equals("3"))
			{
				Token stripeToken = Token.GSON.fromJson(token.getToken(), Token.class);
				card.setPaymentGatewayToken(stripeToken.getId());
			}
			else
			{
				card.setPaymentGatewayToken(obj);
			}
		}catch (Exception e){
			e.printStackTrace();
			throw new CNGWException("Error getting payment token: " + e.getLocalizedMessage() + " [Returned Payment Token OBJ: " + obj);
		}
		controller.getUser().setSelectedCard(card);
  	}

  public MaskedWallet getMaskedWallet()
  {
    return maskedWallet;
  }

	/**
	 * Stored as given and applied the next time invalidateCart runs; setting it does not itself
	 * recompute the tip.
	 */
	public void setPercentageTip(float tip)
	{
		percentageTip = tip;
	}

	/**
	 * Reports whether a positive percentage is stored; emptyCart resets it to 0.
	 */
	public boolean hadPercentageLastTime() {
		return percentageTip > 0;
	}
}
