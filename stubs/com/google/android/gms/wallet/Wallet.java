// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;

public final class Wallet {
	public static final Api<WalletOptions> API = new Api<WalletOptions>();
	public static final Payments Payments = new Payments();

	public static final class WalletOptions implements Api.ApiOptions.HasOptions {
		private int environment;
		private int theme;

		public static final class Builder {
			private final WalletOptions options = new WalletOptions();

			/**
			 * Stores any value, where Play services throws IllegalArgumentException for an unknown
			 * environment.
			 */
			public Builder setEnvironment(int environment) {
				options.environment = environment;
				return this;
			}

			public Builder setTheme(int theme) {
				options.theme = theme;
				return this;
			}

			public WalletOptions build() {
				return options;
			}
		}
	}
}
