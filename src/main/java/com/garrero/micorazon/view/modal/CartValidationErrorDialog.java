/*
 * Shows the errors of a cart validation in one message dialog under the cart error title, with one
 * line per error.
 */
package com.garrero.micorazon.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppShoppingCartController.CartJSONTokens;
import com.garrero.micorazon.model.CNShoppingCartValidation;

import java.util.Map;

public class CartValidationErrorDialog extends MessageDialog {
	public CartValidationErrorDialog showError(FragmentActivity activity, CNShoppingCartValidation validation) {
		String message = "";
		for(Map.Entry<String, String> error : validation.getErrors().entrySet()) {
			// Each key and its text are joined with no separator. The trim below drops the last
			// newline, and an empty error map gives an empty message.
			message += CartJSONTokens.toReadable(error.getKey()) + error.getValue() + "\n";
		}
		showMessage(activity, message.trim(), activity.getString(R.string.cart_error_title));
		return this;
	}
}
