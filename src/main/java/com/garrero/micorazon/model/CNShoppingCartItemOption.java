/*
 * Pairs a menu option with one of its values and a picked flag. The two id getters read through to
 * the option and the value, so neither may be null.
 */
package com.garrero.micorazon.model;

/**
 * One value of one option of a cart item, picked or not.
 */
public class CNShoppingCartItemOption {
	private final CNMenuItemOption option;
	private final CNMenuItemOptionValue value;
	/**
	 * Starts false, and is the only field that changes after construction.
	 */
	private boolean active;

	public CNShoppingCartItemOption(CNMenuItemOption option, CNMenuItemOptionValue value) {
		this.option = option;
		this.value = value;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getParentOptionID() {
		return option.getId();
	}

	public int getOptionValueID() {
		return value.getId();
	}

	public CNMenuItemOption getOption() {
		return option;
	}

	public CNMenuItemOptionValue getValue() {
		return value;
	}
}
