/*
 * Puts the login form into the base content. Its title depends on whether login was requested
 * before the cart. login reads the two fields and hands them to the connection controller, with a
 * callback that reports the outcome and then releases the screen lock.
 */
package com.garrero.micorazon.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.network.GarreroConnectionController;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.view.modal.GenericNetworkFailMessage;

/**
 * Logs the customer in with email and password, then returns to the screen that asked.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.login_activity, baseContent);
		boolean beforeCart = getIntent().getBooleanExtra(BaseMenuActivity.BEFORE_CART_LOGIN, false);
		title.setText(beforeCart ? R.string.login_title_before_cart : R.string.login_title);
	}

	public void login(View view) {
		// The lock drops further taps while a request is running, and onComplete releases it.
		if (isLocked()) {
			return;
		}
		lockUp();
		// Looked up once and held final so the callback can write the failure text.
		final TextView error = (TextView) findViewById(R.id.login_error);
		String email = ((EditText) findViewById(R.id.login_email)).getText().toString();
		String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		GarreroConnectionController.getInstance().login(email, password, new OnTaskCompleted() {
			@Override
			public void onSuccess() {
				// RESULT_OK tells the calling screen that login succeeded, before this screen
				// closes.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFail(FailureReason reason) {
				// A network failure opens a dialog. Any other reason shows the login-failed text
				// on the form.
				if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
					new GenericNetworkFailMessage().showError(LoginActivity.this);
				} else {
					error.setText(R.string.login_failed);
				}
			}

			@Override
			public void onComplete() {
				unLock();
			}
		});
	}
}
