package com.garrero.micorazon.view.modal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: holds the confirm, cancel and dismiss listeners and builds the
 * AlertDialog every subclass starts from.
 */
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

	protected AlertDialog.Builder builder(String title, String message) {
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
	}
}
