/*
 * Edits a CNUserAddress in a dialog with one single-line field per entry in CNUserAddress.FIELDS,
 * prefilled from the address. Save writes the fields back into the address and calls the confirm
 * listener without closing the dialog. As a ValidationFailHandler, it then marks the fields the
 * server rejected. setAddress must be called before the dialog is created.
 */
package com.garrero.micorazon.view.modal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garrero.micorazon.R;
import com.garrero.micorazon.model.CNUpdateTransport;
import com.garrero.micorazon.model.CNUserAddress;
import com.garrero.micorazon.util.SimpleCallback;
import com.garrero.micorazon.util.TransportOnTaskCompleted;
import com.garrero.micorazon.view.extension.CNEditText;

public class AddressModal extends BaseModal implements TransportOnTaskCompleted.ValidationFailHandler {
	private CNUserAddress address;
	private SimpleCallback onReadyCallback;
	private CNEditText[] fields;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAddress(CNUserAddress address) {
		this.address = address;
	}

	public void setOnReadyCallback(SimpleCallback callback) {
		onReadyCallback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] hints = getResources().getStringArray(R.array.address_hints);
		// Fields, hints and FIELDS share indexes, so the hint array needs at least as many entries
		// as FIELDS.
		fields = new CNEditText[CNUserAddress.FIELDS.length];
		for(int i = 0; i < fields.length; i++) {
			fields[i] = new CNEditText(getActivity(), null);
			fields[i].setSingleLine();
			fields[i].setHint(hints[i]);
			fields[i].setText(address.get(CNUserAddress.FIELDS[i]));
			layout.addView(fields[i]);
		}
		// Save gets a null listener here; onStart replaces the button's click handling.
		return builder().setView(layout)
				.setPositiveButton(R.string.save, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		// The dialog's buttons exist only after the dialog is shown, which happens in
		// super.onStart, so the Save handler is set afterwards.
		super.onStart();
		// Save must not dismiss; the confirm listener does once the address is saved.
		((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for(int i = 0; i < fields.length; i++) {
					address.set(CNUserAddress.FIELDS[i], fields[i].getText().toString());
				}
				if(onConfirmListener != null) {
					onConfirmListener.onConfirm();
				}
			}
		});
		if(onReadyCallback != null) {
			// Runs after the Save handler is in place.
			onReadyCallback.call();
		}
	}

	@Override
	public void onValidationError(CNUpdateTransport transport) {
		for(int i = 0; i < fields.length; i++) {
			// Errors are looked up by field key. A field with no error has its message cleared and
			// its colours restored.
			String error = transport.getErrors().get(CNUserAddress.FIELDS[i]);
			if(error == null) {
				fields[i].getErrorTextModule().removeError();
			} else {
				fields[i].showError();
				// showError sets the generic message and the error colour; the server's message
				// then replaces the generic one.
				fields[i].setError(error);
			}
		}
	}
}
