/*
 * Single-choice dialog that lists an item's sizes with prices. Picking a size sets it on the cart
 * item, passes that size and the menu item read before the change to the listener, and closes the
 * dialog. The sizes, current selection, cart item and listener must all be set before the dialog
 * is created, because onCreateDialog and the click handler use them directly.
 */
package com.garrero.micorazon.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garrero.micorazon.R;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNShoppingCartItemSize;

import java.util.Locale;

public class MenuItemSizePicker extends BaseModal {
	public interface OnOptionSelected {
		void setData(CNShoppingCartItemSize size, CNMenuItem item);
	}

	private CNShoppingCartItemSize selected;
	private CNShoppingCartItemSize[] sizes;
	private CNShoppingCartItem cartItem;
	private OnOptionSelected listener;

	public void setSelected(CNShoppingCartItemSize selected) {
		this.selected = selected;
	}

	public void setSizes(CNShoppingCartItemSize[] sizes) {
		this.sizes = sizes;
	}

	public void setCartItem(CNShoppingCartItem cartItem) {
		this.cartItem = cartItem;
	}

	public void setOnOptionSelected(OnOptionSelected listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] labels = new String[sizes.length];
		int checked = -1;
		for(int i = 0; i < sizes.length; i++) {
			// US formatting always uses a dot and two decimals, so a size named Large at 3.5 shows
			// as "Large  $3.50", with two spaces before the price.
			labels[i] = String.format(Locale.US, "%s  $%.2f", sizes[i].getName(), sizes[i].getPrice());
			// Sizes are matched to the selection by id. If no size matches, checked stays -1 and
			// no row starts checked.
			if(sizes[i].getId() == selected.getId()) {
				checked = i;
			}
		}
		return builder().setTitle(R.string.size_picker_title)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CNShoppingCartItemSize size = sizes[which];
						// The menu item is read before setSize, so the listener receives it as it
						// was before the change.
						CNMenuItem old = cartItem.getItem();
						cartItem.setSize(size);
						listener.setData(size, old);
						dismiss();
					}
				})
				.create();
	}
}
