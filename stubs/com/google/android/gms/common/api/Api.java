// Stand-in, not the real Play services class.
package com.google.android.gms.common.api;

public final class Api<O> {

	public interface ApiOptions {

		// Named by addApi's signature, which the Braintree library links against.
		interface HasOptions extends ApiOptions {
		}
	}
}
