/*
 * A customer's order in progress: its items, the order type, the time window, a coupon and the
 * server's validation answer. The amount listener is passed down to every item so that quantity
 * changes and additions both reach it. Items the server refuses are matched by the same running id
 * that the order JSON gives them.
 */
package com.garrero.micorazon.model;

import com.garrero.micorazon.controller.app.AppShoppingCartController.CartJSONTokens;
import com.garrero.micorazon.util.SimpleCallback;

import java.util.ArrayList;

public class CNShoppingCart {
	private String menuID;
	/**
	 * The list can hold items set to zero quantity; hasData counts them, but hasItems does not.
	 */
	private ArrayList<CNShoppingCartItem> items = new ArrayList<CNShoppingCartItem>();
	/**
	 * Holds the server's latest answer, including its errors and totals. Cart requests overwrite
	 * it.
	 */
	private CNShoppingCartValidation validation = new CNShoppingCartValidation();
	private CNOrderType orderType = CNOrderType.PICK_UP;
	private CNTimeWindow selectedTimeWindow;
	private String orderId;
	private String couponCode;
	private String specialInstructions;
	private SimpleCallback amountChangedListener;

	public CNShoppingCart(String menuID) {
		this.menuID = menuID;
	}

	/**
	 * Called whenever an item is added or an item's quantity changes.
	 */
	public void setAmountChangedListener(SimpleCallback listener) {
		amountChangedListener = listener;
		// Items already in the cart get the new listener as well, so changes to their quantities
		// reach it.
		for (CNShoppingCartItem item : items) {
			item.setAmountChangedListener(listener);
		}
	}

	public void addItem(CNShoppingCartItem item) {
		items.add(item);
		// The new item takes the current listener, which may be null. The listener is called once
		// for the addition itself.
		item.setAmountChangedListener(amountChangedListener);
		if (amountChangedListener != null) {
			amountChangedListener.call();
		}
	}

	public CNShoppingCartItem[] getItems() {
		// Returns a new array each time, so changing the array does not change the cart.
		return items.toArray(new CNShoppingCartItem[items.size()]);
	}

	public boolean hasItems() {
		return getTotalQuantity() > 0;
	}

	public boolean hasData() {
		return !items.isEmpty();
	}

	public int getTotalQuantity() {
		int quantity = 0;
		for (CNShoppingCartItem item : items) {
			quantity += item.getQuantity();
		}
		return quantity;
	}

	public double getEstimatedSubTotal() {
		double subTotal = 0;
		for (CNShoppingCartItem item : items) {
			// Each item's price already includes its active option prices times its quantity. The
			// sum is a client estimate made before the server's totals arrive.
			subTotal += item.getPrice();
		}
		return subTotal;
	}

	public boolean hasItemErrors() {
		// Item errors are the error keys that start with the item id prefix; any other key does
		// not count.
		for (String key : validation.getErrors().keySet()) {
			if (key.startsWith(CartJSONTokens.JSON_ID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the items the server refused. Client ids count the items with a quantity, in order,
	 * as the order JSON numbers them.
	 */
	public void resolveItemValidationErrors() {
		int id = 0;
		// The loop runs over a copied array, so removing items from the list is allowed. The id
		// only advances for items with a quantity, because of short-circuiting. Example: A(qty 2),
		// B(qty 0), C(qty 1) get ids 0 and 1 for A and C, and an error on id 1 removes C.
		for (CNShoppingCartItem item : getItems()) {
			if (item.getQuantity() != 0 && validation.hasError(CartJSONTokens.JSON_ID + id++)) {
				items.remove(item);
			}
		}
	}

	public CNShoppingCartValidation getValidation() {
		return validation;
	}

	public CNShoppingCartTotals getTotals() {
		// Comes from the validation and can be null until the server has answered;
		// getAdditionalTip treats that case as 0.
		return validation.getTotals();
	}

	public double getAdditionalTip() {
		return getTotals() == null ? 0 : getTotals().getAdditionalTip();
	}

	public CNOrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(CNOrderType orderType) {
		this.orderType = orderType;
	}

	public CNTimeWindow getSelectedTimeWindow() {
		return selectedTimeWindow;
	}

	public void setSelectedTimeWindow(CNTimeWindow selectedTimeWindow) {
		this.selectedTimeWindow = selectedTimeWindow;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}
}
