/*
 * Builds Google Wallet masked-wallet requests from cart items and server totals. Every line and
 * the total are formatted as two-decimal strings by price. The processor id picks how payment is
 * tokenized, and the merchant name is the selected restaurant's name from AppDataController.
 */
package com.garrero.micorazon.googlewallet;

import com.braintreepayments.api.Braintree;
import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNShoppingCartTotals;
import com.garrero.micorazon.util.ResourceUtil;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WalletUtil {

	/**
	 * A request for the cart's lines and total. Stripe ("3") tokenizes as AndroidPay does,
	 * Braintree ("2") with the parameters of its set-up instance; other processors get the card.
	 */
	public static MaskedWalletRequest createMaskedWalletRequest(CNShoppingCartItem[] items, CNShoppingCartTotals totals, String processorId, Braintree braintree, String currency) {
		// The line items are built once, before the processor branch, and are used by both paths.
		List<LineItem> lines = getLineItems(items, totals, currency);
		String total = price(totals.getTotal());
		String merchant = AppDataController.getInstance().getSelectedRestaurant().getName();

		if ("3".equals(processorId)) {
			// The Stripe path builds its whole request through AndroidPay and returns early, so
			// the builder below is never used for it.
			AndroidPay androidPay = new AndroidPay(null);
			androidPay.setMerchant(merchant);
			androidPay.setCurrency(currency);
			return androidPay.getMaskedWalletRequest(lines, total, ResourceUtil.getString(R.string.stripe_publishable_key));
		}
		// A phone number is required and no shipping address is asked for.
		MaskedWalletRequest.Builder request = MaskedWalletRequest.newBuilder()
			.setMerchantName(merchant)
			.setPhoneNumberRequired(true)
			.setShippingAddressRequired(false)
			.setCurrencyCode(currency)
			.setEstimatedTotalPrice(total)
			.setCart(Cart.newBuilder()
				.setCurrencyCode(currency)
				.setTotalPrice(total)
				.setLineItems(lines)
				.build());
		// Only processor "2" uses the braintree argument; any other id leaves tokenization
		// parameters unset on the request.
		if ("2".equals(processorId)) {
			request.setPaymentMethodTokenizationParameters(braintree.getAndroidPayTokenizationParameters());
		}
		return request.build();
	}

	/**
	 * The cart's lines, then taxes and fees, tip and discount as extra lines.
	 */
	public static List<LineItem> getLineItems(CNShoppingCartItem[] items, CNShoppingCartTotals totals, String currency) {
		List<LineItem> lines = new ArrayList<LineItem>();
		for (CNShoppingCartItem item : items) {
			// Items with zero quantity are skipped, which also keeps the unit-price division from
			// dividing by zero. For example, a price of 9.00 with quantity 3 gives a unit price of
			// "3.00" and a total of "9.00".
			if (item.getQuantity() > 0) {
				lines.add(LineItem.newBuilder()
					.setCurrencyCode(currency)
					.setDescription(item.getName())
					.setQuantity("" + item.getQuantity())
					.setUnitPrice(price(item.getPrice() / item.getQuantity()))
					.setTotalPrice(price(item.getPrice()))
					.build());
			}
		}
		addExtra(lines, currency, "Taxes and fees", totals.getTaxesAndFees());
		addExtra(lines, currency, "Tip", totals.getAdditionalTip());
		// The discount is negated so it shows as a negative line. addExtra drops any amount of
		// exactly zero.
		addExtra(lines, currency, "Discount", -totals.getDiscount());
		return lines;
	}

	private static void addExtra(List<LineItem> lines, String currency, String description, double amount) {
		if (amount != 0) {
			lines.add(LineItem.newBuilder()
				.setCurrencyCode(currency)
				.setDescription(description)
				.setRole(1)
				.setTotalPrice(price(amount))
				.build());
		}
	}

	public static String price(double amount) {
		// Locale.US keeps the decimal separator a point whatever the device locale. For example,
		// 4.5 gives "4.50" and -2 gives "-2.00".
		return String.format(Locale.US, "%.2f", amount);
	}
}
