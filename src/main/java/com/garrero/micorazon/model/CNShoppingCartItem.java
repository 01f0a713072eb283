package com.garrero.micorazon.model;

import com.garrero.micorazon.util.SimpleCallback;

import java.util.ArrayList;

/**
 * A menu item as ordered: its size, quantity, picked option values and instructions.
 */
public class CNShoppingCartItem implements ICNItem {
	private CNMenuItem item;
	private CNShoppingCartItemSize size;
	private int quantity = 1;
	private String instructions;
	private ArrayList<CNShoppingCartItemOption> options = new ArrayList<CNShoppingCartItemOption>();
	private SimpleCallback amountChangedListener;

	public CNShoppingCartItem(CNMenuItem item) {
		// The item is taken from its first serving size. With item still null, setSize fills the
		// options. An item with no sizes throws.
		setSize(item.getServingSizes()[0]);
	}

	void setAmountChangedListener(SimpleCallback listener) {
		amountChangedListener = listener;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
		if (amountChangedListener != null) {
			amountChangedListener.call();
		}
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	/**
	 * The size id, which is what the server orders.
	 */
	public int getId() {
		return size.getId();
	}

	public ArrayList<CNShoppingCartItemOption> getOptions() {
		return options;
	}

	public CNShoppingCartItemSize getSize() {
		return size;
	}

	/**
	 * A size may belong to another item of a meta collection; the item follows it, and the picked
	 * values are kept only while the options stay the same.
	 */
	public void setSize(CNShoppingCartItemSize size) {
		this.size = size;
		// The picked values survive only when the new size's item offers the same options.
		if (item == null || !item.compareOptions(size.getItem())) {
			options.clear();
			for (CNMenuItemOption option : size.getItem().getOptions()) {
				for (CNMenuItemOptionValue value : option.getValues()) {
					// One entry for each value of each option; picking toggles these entries
					// instead of adding new ones.
					options.add(new CNShoppingCartItemOption(option, value));
				}
			}
		}
		item = size.getItem();
	}

	public double getPrice() {
		double price = size.getPrice();
		for (CNShoppingCartItemOption option : options) {
			if (option.isActive()) {
				price += option.getValue().getPrice();
			}
		}
		// A size at 8.00 with active values at 1.50 and 0.50, at quantity 2, gives 20.00.
		return price * quantity;
	}

	/**
	 * Picks or unpicks a value. A single-choice option swaps its value; otherwise a value is added
	 * only while fewer than the option's maximum are picked.
	 */
	public void selectValue(CNMenuItemOption option, CNMenuItemOptionValue value) {
		CNShoppingCartItemOption picked = null;
		int count = 0;
		for (CNShoppingCartItemOption o : options) {
			// Matching is by identity, so option and value must be the objects of this item's menu
			// item.
			if (o.getOption() == option) {
				if (o.getValue() == value) {
					picked = o;
				} else if (o.isActive() && option.getMax() == 1) {
					o.setActive(false);
				} else if (o.isActive()) {
					count++;
				}
			}
		}
		// Unpicking is always allowed. With max 2 and two values active, a third pick is ignored.
		if (picked != null && (picked.isActive() || count < option.getMax())) {
			picked.setActive(!picked.isActive());
		}
	}

	public boolean isSelected(CNMenuItemOptionValue value) {
		for (CNShoppingCartItemOption o : options) {
			if (o.getValue() == value) {
				return o.isActive();
			}
		}
		return false;
	}

	public boolean hasAllRequiredOptions() {
		return getMissingReqOptionTitles().length == 0;
	}

	public String[] getMissingReqOptionTitles() {
		ArrayList<String> missing = new ArrayList<String>();
		for (CNMenuItemOption option : item.getOptions()) {
			boolean chosen = false;
			for (CNMenuItemOptionValue value : option.getValues()) {
				chosen |= isSelected(value);
			}
			if (option.isRequired() && !chosen) {
				missing.add(option.getName());
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	public CNMenuItem getItem() {
		return item;
	}

	public String getName() {
		return item.getName();
	}
}
