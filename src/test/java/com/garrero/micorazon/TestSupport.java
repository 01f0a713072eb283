package com.garrero.micorazon;

import android.os.Looper;

import com.garrero.micorazon.controller.app.AppCredentialsController;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.controller.network.GarreroConnectionController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ordering-server replacement on the app's server setting and gives each test fresh
 * app singletons, as a new process would.
 */
public class TestSupport {

	public static OrderServer start() throws Exception {
		for (Class<?> type : new Class<?>[] {AppShoppingCartController.class, AppDataController.class, AppCredentialsController.class, GarreroConnectionController.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		return OrderServer.start(8765, "stubs/orderserver/data.json");
	}

	/**
	 * Runs the main looper until the condition holds; server answers arrive there.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
