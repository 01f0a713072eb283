/*
 * Base dialog fragment that holds a title, a message and three optional callbacks for subclasses
 * to set and use. Subclasses build their dialog from builder(), which applies the current title
 * and message. Every dismissal, whatever its cause, runs the fragment's own handling first and
 * then the dismiss callback, if one is set.
 */
package com.garrero.micorazon.view.modal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class BaseModal extends DialogFragment {
	public interface OnConfirmListener {
		void onConfirm();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	protected String title;
	protected String message;
	protected OnConfirmListener onConfirmListener;
	protected OnCancelListener onCancelListener;
	protected OnDismissListener onDismissListener;

	public void setOnConfirmListener(OnConfirmListener listener) {
		onConfirmListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		onCancelListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(onDismissListener != null) {
			onDismissListener.onDismiss();
		}
	}

	/**
	 * Reads title and message when it is called, so both must be assigned before the fragment
	 * creates its dialog.
	 */
	protected AlertDialog.Builder builder() {
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
	}
}
