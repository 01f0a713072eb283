/*
 * Shows the generic error message and title from string resources in a message dialog.
 */
package com.garrero.micorazon.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.R;

public class GenericOopsMessage extends MessageDialog {
	public void showError(FragmentActivity activity) {
		showMessage(activity, R.string.oops_message, R.string.oopsie);
	}
}
