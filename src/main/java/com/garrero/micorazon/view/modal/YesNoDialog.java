/*
 * Message dialog with yes and no buttons. Yes calls the confirm callback and no calls the cancel
 * callback, each only if that callback is set.
 */
package com.garrero.micorazon.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garrero.micorazon.R;

public class YesNoDialog extends MessageDialog {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// One listener serves both buttons, so any button other than positive counts as a
				// cancel.
				if(which == DialogInterface.BUTTON_POSITIVE) {
					if(onConfirmListener != null) {
						onConfirmListener.onConfirm();
					}
				} else if(onCancelListener != null) {
					onCancelListener.onCancel();
				}
			}
		};
		return builder().setPositiveButton(R.string.modal_yes, answer).setNegativeButton(R.string.modal_no, answer).create();
	}
}
