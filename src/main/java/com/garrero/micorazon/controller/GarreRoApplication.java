package com.garrero.micorazon.controller;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.garrero.micorazon.controller.app.AppDataController;

public class GarreRoApplication extends Application {
	/**
	 * Restaurant and menu data older than this is stale.
	 */
	private static final long REFRESH_PERIOD = 30 * 60 * 1000;

	private static GarreRoApplication instance;
	private static long lastRefresh;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static accessors below read this, so they fail if called before onCreate has run.
		instance = this;
	}

	public static GarreRoApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * The push registration key, once one was stored; push is not set up otherwise.
	 */
	public String getGCMKey() {
		return getSharedPreferences("push", MODE_PRIVATE).getString("gcm_key", null);
	}

	public static boolean needsRefresh() {
		// Uses the since-boot clock, so changing the wall clock does not shift it; the period is
		// 30 * 60 * 1000 = 1,800,000 ms.
		return SystemClock.elapsedRealtime() - lastRefresh > REFRESH_PERIOD;
	}

	public static void resetRefreshTime() {
		lastRefresh = SystemClock.elapsedRealtime();
	}

	public static String getRestaurantCurrency() {
		return AppDataController.getInstance().getSelectedRestaurant().getCurrency();
	}

	/**
	 * A feature setting: the boolean resource of that name.
	 */
	public static boolean checkSetting(String name) {
		// getIdentifier returns 0 when no bool resource has that name, so a missing setting reads
		// as false.
		int id = getAppContext().getResources().getIdentifier(name, "bool", getAppContext().getPackageName());
		return id != 0 && getAppContext().getResources().getBoolean(id);
	}
}
