package com.garrero.micorazon.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppShoppingCartController.CartJSONTokens;
import com.garrero.micorazon.model.CNShoppingCartValidation;

import java.util.Map;

/**
 * Lists every validation error, one per line, each after a readable name of its field.
 */
public class CartValidationErrorDialog extends MessageDialog {
	public CartValidationErrorDialog showError(FragmentActivity activity, CNShoppingCartValidation validation) {
		StringBuilder message = new StringBuilder();
		for(Map.Entry<String, String> error : validation.getErrors().entrySet()) {
			if(message.length() > 0) {
				message.append('\n');
			}
			message.append(CartJSONTokens.toReadable(error.getKey())).append(error.getValue());
		}
		if(message.length() == 0) {
			message.append(activity.getString(R.string.cart_validation_fail));
		}
		showMessage(activity, message.toString(), activity.getString(R.string.cart_error_title));
		return this;
	}
}
