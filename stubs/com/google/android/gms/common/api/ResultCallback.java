// Stand-in, not the real Play services class.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
