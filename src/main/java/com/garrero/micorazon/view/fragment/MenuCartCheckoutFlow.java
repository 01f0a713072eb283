/*
 * Runs cart checkout for a menu screen and reports the result through one shared callback.
 * checkOut places the order straight away. The wallet path has two steps: checkOutGoogle stores
 * the masked wallet and requests a full wallet under
 * BaseMenuActivity.REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET. checkOutGoogleFinish then stores the
 * full wallet as a temporary card and places the order. The callback's onComplete hides the
 * progress indicator and unlocks the activity.
 */
package com.garrero.micorazon.view.fragment;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.googlewallet.AndroidPay;
import com.garrero.micorazon.googlewallet.CNGWException;
import com.garrero.micorazon.googlewallet.WalletUtil;
import com.garrero.micorazon.model.CNShoppingCartValidation;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.util.TransportOnTaskCompleted;
import com.garrero.micorazon.view.mainscreens.BaseMenuActivity;
import com.garrero.micorazon.view.modal.CartValidationErrorDialog;
import com.garrero.micorazon.view.modal.MessageDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;

public class MenuCartCheckoutFlow {
	private final BaseMenuActivity activity;
	private final AppShoppingCartController appCart = AppShoppingCartController.getInstance();
	private final OnTaskCompleted callback;

	public MenuCartCheckoutFlow(final BaseMenuActivity activity) {
		this.activity = activity;
		// Built once and reused by all three checkout paths.
		callback = new TransportOnTaskCompleted(activity, null) {
			@Override
			public void onSuccess() {
				// Read before emptyCart(), which replaces the cart and its validation.
				CNShoppingCartValidation validation = appCart.getValidation();
				String status = validation.getStatus();
				// Only a completed order empties the cart and closes an open cart. Every status
				// still gets the message dialog, built from the validation read above.
				if("COMPLETED".equalsIgnoreCase(status)) {
					appCart.emptyCart();
					if(activity.isCartOpen()) {
						activity.unLock();
						activity.toggleCart(null);
					}
				}
				new MessageDialog().showMessage(activity, activity.getString(R.string.order_status_message, validation.getOrderId(), status), activity.getString(R.string.order_placed_title));
			}

			@Override
			public void onFail(FailureReason reason) {
				// Both kinds of server validation failure open the cart validation dialog with the
				// validation the cart now holds. Other reasons fall back to the default transport
				// handling.
				if(FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason) || FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR.equals(reason)) {
					new CartValidationErrorDialog().showError(activity, appCart.getValidation());
				} else {
					super.onFail(reason);
				}
			}

			@Override
			public void onComplete() {
				activity.showProgress(false);
				activity.unLock();
			}
		};
	}

	public void checkOut() {
		activity.showProgress(true);
		// The second argument is false here and true in checkOutGoogleFinish, which separates a
		// plain order from a wallet-paid one.
		appCart.completeOrder(callback, false);
	}

	public void checkOutGoogle(GoogleApiClient client, MaskedWallet wallet) {
		appCart.setMaskedWallet(wallet);
		// The transaction id is kept on the cart as well as inside the stored masked wallet.
		appCart.setGoogleTransactionId(wallet.getGoogleTransactionId());
		activity.showProgress(true);
		String currency = GarreRoApplication.getRestaurantCurrency();
		AndroidPay androidPay = new AndroidPay(activity);
		androidPay.setCurrency(currency);
		// The full-wallet request carries line items and a total built from the cart's current
		// items and totals, in the restaurant currency.
		Wallet.Payments.loadFullWallet(client, androidPay.getFullWalletRequest(wallet.getGoogleTransactionId(), WalletUtil.getLineItems(appCart.getItems(), appCart.getTotals(), currency), WalletUtil.price(appCart.getTotals().getTotal())),
				BaseMenuActivity.REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET);
	}

	public void checkOutGoogleFinish(GoogleApiClient client, FullWallet wallet) {
		try {
			appCart.setTempCard(wallet);
		} catch (CNGWException e) {
			activity.unLock();
			new MessageDialog().showMessage(activity, e.getMessage(), activity.getString(R.string.oopsie));
			return;
		}
		activity.showProgress(true);
		appCart.completeOrder(callback, true);
	}
}
