/*
 * Progress dialog fragment that shows the please-wait string. It is not cancelable, so back
 * presses and outside touches leave it open and code must dismiss it.
 */
package com.garrero.micorazon.view.modal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrero.micorazon.R;

public class LoadingDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.please_wait));
		return dialog;
	}
}
