package com.garrero.micorazon;

import android.os.Looper;

import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.controller.app.AppCredentialsController;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.controller.network.GarreroConnectionController;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.ProxyCard;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import orderserver.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ordering-server replacement on the app's server setting and gives each test fresh
 * app singletons, as a new process would.
 */
public class TestSupport {

	public static OrderServer start() throws Exception {
		// Animations left running by an earlier test would hold nineoldandroids' shared frame loop.
		ValueAnimator.clearAllAnimations();
		// Nulls each controller's static instance field so the next test starts with fresh
		// singletons. A renamed field fails here with NoSuchFieldException.
		for (Class<?> type : new Class<?>[] {AppShoppingCartController.class, AppDataController.class, AppCredentialsController.class, GarreroConnectionController.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The stub listens on the port in the app's own server_url. That URL must name a port
		// explicitly, or getPort returns -1.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		return OrderServer.start(port, "stubs/orderserver/data.json");
	}

	/**
	 * Starts the server and loads the restaurant and its menu as the launcher does.
	 */
	public static OrderServer startAndLoad() throws Exception {
		OrderServer server = start();
		// An array, so the anonymous callback can set the flag.
		final boolean[] done = new boolean[1];
		AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {
			// Menus are requested only after restaurants succeed. If they fail, the wait below
			// times out unless a menu ID is set anyway.
			public void onSuccess() { AppDataController.getInstance().downloadCurrentRestaurantMenus(); }
			public void onFail(FailureReason reason) { }
			public void onComplete() { done[0] = true; }
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return done[0] && AppDataController.getInstance().getMenuID() != null; }
		});
		// Sets up the cart the way the launcher does, so each test starts from a ready cart.
		AppShoppingCartController cart = AppShoppingCartController.getInstance();
		cart.setMenuID(AppDataController.getInstance().getMenuID());
		cart.validateTimeWindow();
		GarreRoApplication.resetRefreshTime();
		return server;
	}

	/**
	 * Runs the main looper, 100 ms of its clock at a time, until the condition holds; server
	 * answers and delayed work arrive there.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds: 100 s of looper time and at least 10 s of real time before giving up.
		for (int i = 0; i < 1000; i++) {
			// Advances the paused main looper's clock so delayed posts run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			// Gives other threads real time to hand their results to the looper.
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	public static UserAddress address(String name, String phone) {
		return new UserAddress(name, null, "1 Elm St", null, null, null, null, "Springfield", "IL", "US", "62701", null, phone, null, false);
	}

	/**
	 * The proxy card expires in month 3 of 2031, which tests read back as "03/2031".
	 */
	public static FullWallet wallet(String token) {
		return new FullWallet("g1", "m1", null, "ann@example.com", null, address("Ann Lee", "+1 555 010 0100"), null, new PaymentMethodToken(token), new ProxyCard("4111111111111111", "123", 3, 2031));
	}
}
