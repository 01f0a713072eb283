/*
 * Lists cart lines with optional quantity buttons, a coupon field and a block of totals. Rows are
 * built in onCreateView from the set datasource, or from the shared cart's items when none is set,
 * so setDatasource and setReadOnlyMode must be called before the view is created. Quantity taps
 * change the item in place and notify both listeners. setupSubtotalFields rebuilds the totals
 * block, and onAttached fires from onActivityCreated, after the totals container exists.
 */
package com.garrero.micorazon.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNShoppingCartTotals;
import com.garrero.micorazon.model.ICNItem;
import com.garrero.micorazon.util.SimpleCallback;
import com.garrero.micorazon.view.extension.CNEditText;
import com.garrero.micorazon.view.extension.CNIcon;

import java.util.Locale;

public class MenuCartFragment extends Fragment {
	public interface OnCartTotalChange {
		void onCartTotalChange();
	}

	public interface OnQuantityChange {
		void onQuantityChange();
	}

	public interface OnCouponChange {
		void onCouponChange(CNEditText couponField, CNIcon couponCheck);
	}

	/**
	 * Null means the fragment shows the shared cart's items.
	 */
	private ICNItem[] datasource;
	private boolean readOnly;
	private OnCartTotalChange onCartTotalChange;
	private OnQuantityChange onQuantityChange;
	private OnCouponChange onCouponChange;
	private SimpleCallback onAttached;
	private LinearLayout totals;

	public void setDatasource(ICNItem[] datasource) {
		this.datasource = datasource;
	}

	public void setReadOnlyMode(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setOnCartTotalChange(OnCartTotalChange listener) {
		onCartTotalChange = listener;
	}

	public void setOnQuantityChange(OnQuantityChange listener) {
		onQuantityChange = listener;
	}

	public void setOnCouponChange(OnCouponChange listener) {
		onCouponChange = listener;
	}

	public void setOnAttached(SimpleCallback callback) {
		onAttached = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_cart_fragment, container, false);
		totals = (LinearLayout)view.findViewById(R.id.menu_cart_totals);
		LinearLayout list = (LinearLayout)view.findViewById(R.id.menu_cart_items);
		for(ICNItem item : datasource != null ? datasource : AppShoppingCartController.getInstance().getItems()) {
			addItemRow(list, item);
		}
		final CNEditText coupon = (CNEditText)view.findViewById(R.id.menu_cart_coupon);
		final CNIcon couponCheck = (CNIcon)view.findViewById(R.id.menu_cart_coupon_check);
		coupon.setText(AppShoppingCartController.getInstance().getCoupon());
		coupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the done action forwards the coupon field and its check icon to the
				// listener. Returning false leaves the event unconsumed.
				if(actionId == EditorInfo.IME_ACTION_DONE && onCouponChange != null) {
					onCouponChange.onCouponChange(coupon, couponCheck);
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(onAttached != null) {
			onAttached.call();
		}
	}

	/**
	 * Needs the view to exist, because totals is looked up in onCreateView. Rows are cleared and
	 * rebuilt on every call, and null hides the whole block.
	 */
	public void setupSubtotalFields(CNShoppingCartTotals cartTotals) {
		totals.removeAllViews();
		totals.setVisibility(cartTotals == null ? View.GONE : View.VISIBLE);
		if(cartTotals == null) return;
		addTotal(R.string.mc_subtotal, cartTotals.getSubTotal());
		// The discount row appears only for a positive discount. Subtotal, taxes and fees, tip and
		// total always appear, followed by the buy layout.
		if(cartTotals.getDiscount() > 0) {
			addTotal(R.string.mc_discount, cartTotals.getDiscount());
		}
		addTotal(R.string.mc_taxes_fees, cartTotals.getTaxesAndFees());
		addTotal(R.string.mc_tip, cartTotals.getAdditionalTip());
		addTotal(R.string.mc_total, cartTotals.getTotal());
		LayoutInflater.from(getActivity()).inflate(R.layout.menu_cart_buy, totals, true);
	}

	private void addTotal(int label, double amount) {
		addRow(totals, getString(label)).addView(price(amount));
	}

	private void addItemRow(LinearLayout list, ICNItem item) {
		LinearLayout row = addRow(list, item.getName());
		TextView qty = text(String.valueOf(item.getQuantity()));
		TextView price = price(item.getPrice());
		// Only cart items get the two buttons, and only when not read-only. Any other ICNItem, or
		// read-only mode, shows just the quantity.
		if(!readOnly && item instanceof CNShoppingCartItem) {
			row.addView(quantityButton("\u2212", (CNShoppingCartItem)item, -1, qty, price));
			row.addView(qty);
			row.addView(quantityButton("+", (CNShoppingCartItem)item, 1, qty, price));
		} else {
			row.addView(qty);
		}
		row.addView(price);
	}

	private TextView quantityButton(String label, final CNShoppingCartItem item, final int change, final TextView qty, final TextView price) {
		TextView button = text(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The quantity is clamped at zero, so a minus tap at 0 leaves it at 0 but still
				// notifies both listeners.
				item.setQuantity(Math.max(0, item.getQuantity() + change));
				qty.setText(String.valueOf(item.getQuantity()));
				// The price is read back from the item after the change, so it shows whatever the
				// item now reports.
				price.setText(money(item.getPrice()));
				if(onCartTotalChange != null) {
					onCartTotalChange.onCartTotalChange();
				}
				if(onQuantityChange != null) {
					onQuantityChange.onQuantityChange();
				}
			}
		});
		return button;
	}

	private LinearLayout addRow(LinearLayout parent, String label) {
		LinearLayout row = new LinearLayout(getActivity());
		// A weight of 1 with zero width lets the label take all the space the views added after it
		// leave free.
		row.addView(text(label), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		parent.addView(row);
		return row;
	}

	private TextView price(double amount) {
		TextView price = text(money(amount));
		price.setGravity(Gravity.RIGHT);
		// A minimum width of four ems helps line up prices across rows on their right edges.
		price.setMinEms(4);
		return price;
	}

	private static String money(double amount) {
		// The US locale keeps a dot as the decimal mark; for example 3.5 gives "$3.50".
		return String.format(Locale.US, "$%.2f", amount);
	}

	private TextView text(String value) {
		TextView text = new TextView(getActivity());
		text.setText(value);
		text.setTextSize(18);
		text.setTextColor(getResources().getColor(R.color.menu_title_dark));
		// 8 density-independent pixels, truncated to whole pixels.
		int pad = (int)(8 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		return text;
	}
}
