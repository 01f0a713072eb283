/*
 * Shows a message and title in a dialog whose single OK button only closes it. Both showMessage
 * forms store the texts, then show the fragment under the tag MESSAGE, which the drawer tests use
 * to find it.
 */
package com.garrero.micorazon.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MessageDialog extends BaseModal {
	public MessageDialog showMessage(FragmentActivity activity, int message, int title) {
		return showMessage(activity, activity.getString(message), activity.getString(title));
	}

	public MessageDialog showMessage(FragmentActivity activity, String message, String title) {
		this.message = message;
		this.title = title;
		show(activity.getSupportFragmentManager(), "MESSAGE");
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return builder().setPositiveButton(android.R.string.ok, null).create();
	}
}
