package com.garrero.micorazon.controller;

import android.util.Log;

/**
 * Analytics events with the time spent on the screen; no analytics service is configured, so
 * they are logged.
 */
public class AnalyticHooks {
	/**
	 * Every event goes to the log under one tag, with the active time in milliseconds appended.
	 */
	private static void log(String event, long activeTime) {
		Log.i("AnalyticHooks", event + " after " + activeTime + " ms");
	}

	public static void onLeaveItemDetails(long activeTime) {
		log("leave_item_details", activeTime);
	}

	public static void onAddToCartWithOptionRequirements(long activeTime) {
		log("add_to_cart_with_option_requirements", activeTime);
	}

	public static void onAddToCartNoOptionRequirements(long activeTime) {
		log("add_to_cart_no_option_requirements", activeTime);
	}

	public static void onCloseAppAtItemDetails(long activeTime) {
		log("close_app_at_item_details", activeTime);
	}
}
