// Stand-in, not the real Play services class: each wallet call only starts an intent for result
// from the client's Activity, and the host answers it.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Payments {
	private static boolean readyToPay;

	// For tests only.
	public static void setReadyToPay(boolean ready) {
		readyToPay = ready;
	}

	public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
		return new PendingResult<BooleanResult>(new BooleanResult(new Status(0), readyToPay));
	}

	public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
		start(client, "LOAD_MASKED_WALLET", requestCode);
	}

	public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
		start(client, "LOAD_FULL_WALLET", requestCode);
	}

	public void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId, int requestCode) {
		start(client, "CHANGE_MASKED_WALLET", requestCode);
	}

	public void checkForPreAuthorization(GoogleApiClient client, int requestCode) {
		start(client, "CHECK_PRE_AUTHORIZATION", requestCode);
	}

	// Like Play services, this bypasses startActivityForResult, which support-v4's FragmentActivity
	// limits to 16-bit request codes; the app's wallet codes are larger.
	private static void start(GoogleApiClient client, String action, int requestCode) {
		Activity activity = (Activity) client.getContext();
		// Only the action is sent; requests and ids are dropped, unlike Play services, which
		// passes them on.
		activity.startActivityFromChild(activity, new Intent("com.google.android.gms.wallet." + action), requestCode);
	}
}
