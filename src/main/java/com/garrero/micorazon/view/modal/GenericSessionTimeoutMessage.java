/*
 * Shows the session timeout message and title from string resources in a message dialog.
 */
package com.garrero.micorazon.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.R;

public class GenericSessionTimeoutMessage extends MessageDialog {
	public void showError(FragmentActivity activity) {
		showMessage(activity, R.string.session_timeout_message, R.string.session_timeout_title);
	}
}
