/*
 * Marks an edit field as wrong by switching its text to the error colour and attaching the generic
 * field error message. ErrorTextModule undoes this and shares the saved normal colours with the
 * outer field.
 */
package com.garrero.micorazon.view.extension;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garrero.micorazon.R;

public class CNEditText extends EditText {

	private ColorStateList normalColors;

	public CNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	public void showError() {
		// Colours are saved only on the first call, so a repeated showError does not record the
		// error colour as the normal one.
		if (normalColors == null) {
			normalColors = getTextColors();
		}
		setTextColor(getResources().getColor(R.color.app_error_color));
		setError(getContext().getString(R.string.field_error));
	}

	public ErrorTextModule getErrorTextModule() {
		return new ErrorTextModule();
	}

	public class ErrorTextModule {

		/** Drops the message but keeps the red text. */
		public void hideErrorMessage() {
			// Only the message goes, and the saved colours stay, so a later removeError can still
			// restore them.
			setError(null);
		}

		public void removeError() {
			// With no saved colours there is nothing to restore, and the field keeps its current
			// colours.
			if (normalColors != null) {
				setTextColor(normalColors);
				normalColors = null;
			}
			setError(null);
		}
	}
}
