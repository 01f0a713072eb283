/*
 * Shows the network failure message and title from string resources in a message dialog.
 */
package com.garrero.micorazon.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.R;

public class GenericNetworkFailMessage extends MessageDialog {
	public void showError(FragmentActivity activity) {
		showMessage(activity, R.string.network_fail_message, R.string.network_fail_title);
	}
}
