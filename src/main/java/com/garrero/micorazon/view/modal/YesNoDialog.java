package com.garrero.micorazon.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.R;

public class YesNoDialog extends BaseModal {
	private int message;
	private int title;

	public YesNoDialog showMessage(FragmentActivity activity, int message, int title) {
		this.message = message;
		this.title = title;
		show(activity.getSupportFragmentManager(), "YES_NO");
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return builder(getString(title), getString(message))
				.setPositiveButton(R.string.modal_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(onConfirmListener != null) {
							onConfirmListener.onConfirm();
						}
					}
				})
				.setNegativeButton(R.string.modal_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(onCancelListener != null) {
							onCancelListener.onCancel();
						}
					}
				})
				.create();
	}
}
