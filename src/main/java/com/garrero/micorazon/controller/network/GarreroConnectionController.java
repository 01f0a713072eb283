/*
 * Sends each request to the server named by the server_url resource on one background thread, one
 * at a time, and then hands the parsed JSON object to that request's handler on the main thread.
 * Handlers write results into the shared controllers or into the objects passed in, such as the
 * cart's validation or the transport, so callers read results there after onSuccess. A 200 answer
 * goes to handle and any other status goes to handleError. Network and JSON problems become a
 * FailureReason. The task then gets onSuccess or onFail, followed by onComplete.
 */
package com.garrero.micorazon.controller.network;

import android.os.Handler;
import android.os.Looper;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppCredentialsController;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNRestaurant;
import com.garrero.micorazon.model.CNShoppingCart;
import com.garrero.micorazon.model.CNShoppingCartValidation;
import com.garrero.micorazon.model.CNUpdateTransport;
import com.garrero.micorazon.model.CNUser;
import com.garrero.micorazon.model.CNUserAddress;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.util.OnTaskCompletedData;
import com.garrero.micorazon.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ordering server. Requests run on a background thread; results are applied and the
 * callbacks run on the main thread: onSuccess or onFail, then onComplete.
 */
public class GarreroConnectionController {
	private static GarreroConnectionController instance;
	/**
	 * A single thread runs requests strictly in the order they were submitted, so no two requests
	 * overlap.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Posts each request's finish step, and the delayed status polls, to the main thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	public static GarreroConnectionController getInstance() {
		if (instance == null) {
			instance = new GarreroConnectionController();
		}
		return instance;
	}

	/**
	 * status, answer and failure are written on the worker thread and read only in finish, after
	 * run has posted it to the main thread.
	 */
	private abstract class Request implements Runnable {
		private final String method;
		private final String path;
		private final JSONObject body;
		private final OnTaskCompleted task;
		private int status;
		private JSONObject answer;
		private FailureReason failure;

		Request(String method, String path, JSONObject body, OnTaskCompleted task) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.task = task;
		}

		@Override
		public void run() {
			try {
				// The path is appended straight onto the server_url string, so paths here carry no
				// leading separator of their own.
				HttpURLConnection connection = (HttpURLConnection) new URL(ResourceUtil.getString(R.string.server_url) + path).openConnection();
				connection.setRequestMethod(method);
				// Only requests with a body write output. The body is sent as UTF-8 JSON text with
				// a JSON content type.
				if (body != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
				}
				status = connection.getResponseCode();
				// A status of 400 or higher reads the error stream, so the server's error JSON can
				// still be parsed and passed to handleError.
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					text.write(buffer, 0, n);
				}
				in.close();
				// The whole answer must be one JSON object. Any other text turns into
				// RUN_TIME_EXCEPTION, and answer then stays null.
				answer = new JSONObject(text.toString("UTF-8"));
			} catch (IOException e) {
				// On a network failure the answer and status are left unset, and finish skips both
				// handlers.
				failure = FailureReason.NETWORK_CONNECTION_FAILED;
			} catch (JSONException e) {
				failure = FailureReason.RUN_TIME_EXCEPTION;
			}
			// The finish step is posted whether or not the exchange failed, so the task's
			// callbacks still run on the main thread.
			main.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		private void finish() {
			try {
				// Only HTTP 200 counts as success. For example, 201 or 204 go to handleError and
				// fail as SERVER_SIDE_VALIDATION_ERROR unless a subclass decides otherwise.
				if (failure == null && status == HttpURLConnection.HTTP_OK) {
					handle(answer);
				} else if (failure == null) {
					failure = handleError(answer);
				}
			} catch (JSONException e) {
				failure = FailureReason.RUN_TIME_EXCEPTION;
			}
			if (failure == null) {
				task.onSuccess();
			} else {
				task.onFail(failure);
			}
			// onComplete follows onSuccess or onFail in every finish, so cleanup code belongs
			// there.
			task.onComplete();
		}

		abstract void handle(JSONObject answer) throws JSONException;

		FailureReason handleError(JSONObject answer) {
			return FailureReason.SERVER_SIDE_VALIDATION_ERROR;
		}
	}

	/**
	 * The cart takes the server's answer either way; only a refused promo code is an error the
	 * customer can pass.
	 */
	private class CartRequest extends Request {
		private final CNShoppingCart cart;

		CartRequest(String method, String path, JSONObject body, CNShoppingCart cart, OnTaskCompleted task) {
			super(method, path, body, task);
			this.cart = cart;
		}

		@Override
		void handle(JSONObject answer) {
			cart.getValidation().setResponse(answer);
		}

		@Override
		FailureReason handleError(JSONObject answer) {
			cart.getValidation().setResponse(answer);
			// Example: errors {promo_code} give the passable error; {promo_code plus any item key}
			// and an empty error set both give the plain validation error.
			boolean passable = cart.getValidation().getErrors().size() == 1 && cart.getValidation().hasError("promo_code");
			return passable ? FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR : FailureReason.SERVER_SIDE_VALIDATION_ERROR;
		}
	}

	public void getRestaurants(OnTaskCompleted task) {
		executor.execute(new Request("GET", "restaurants", null, task) {
			@Override
			void handle(JSONObject answer) throws JSONException {
				JSONArray array = answer.getJSONArray("restaurants");
				CNRestaurant[] restaurants = new CNRestaurant[array.length()];
				for (int i = 0; i < restaurants.length; i++) {
					restaurants[i] = new CNRestaurant(array.getJSONObject(i));
				}
				// The new list goes through setRestaurants, which keeps the current selection when
				// its id is still present.
				AppDataController.getInstance().setRestaurants(restaurants);
			}
		});
	}

	/**
	 * The restaurant's first menu becomes the current one.
	 */
	public void getMenus(int restaurantId, OnTaskCompleted task) {
		executor.execute(new Request("GET", "restaurants/" + restaurantId + "/menus", null, task) {
			@Override
			void handle(JSONObject answer) throws JSONException {
				// Only the first menu is read. An empty menus array throws, which gives
				// RUN_TIME_EXCEPTION and leaves the previous menu in place.
				JSONObject menu = answer.getJSONArray("menus").getJSONObject(0);
				JSONArray array = menu.getJSONArray("items");
				CNMenuItem[] items = new CNMenuItem[array.length()];
				for (int i = 0; i < items.length; i++) {
					items[i] = CNMenuItem.fromJSON(array.getJSONObject(i));
				}
				AppDataController.getInstance().setMenu(menu.getString("id"), items);
			}
		});
	}

	public void login(String username, String password, OnTaskCompleted task) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("username", username);
		body.put("password", password);
		executor.execute(new Request("POST", "login", new JSONObject(body), task) {
			@Override
			void handle(JSONObject answer) throws JSONException {
				// The returned user replaces the stored one, so isLoggedIn afterwards depends on
				// that user having a cnId.
				AppCredentialsController.getInstance().setUser(new CNUser(answer.getJSONObject("user")));
			}
		});
	}

	/**
	 * Saves the transport's address; the saved address, or the server's field errors, come back
	 * in the transport.
	 */
	public void updateCNIdData(final CNUpdateTransport transport, OnTaskCompleted task) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		// The token is sent only when the user's credentials hold one; without it only the address
		// goes out.
		if (transport.getUser().getCredentials().getToken() != null) {
			body.put("token", transport.getUser().getCredentials().getToken());
		}
		// The transport's data must be a CNUserAddress. The cast runs on the caller's thread,
		// before anything is queued.
		body.put("address", ((CNUserAddress) transport.getData()).getJSON());
		executor.execute(new Request("POST", "addresses", new JSONObject(body), task) {
			@Override
			void handle(JSONObject answer) throws JSONException {
				// The address the server saved replaces the one that was sent, so the caller reads
				// it back from the transport.
				transport.setData(new CNUserAddress(answer.getJSONObject("address")));
			}

			@Override
			FailureReason handleError(JSONObject answer) {
				CNShoppingCartValidation.readErrors(answer, transport.getErrors());
				return FailureReason.SERVER_SIDE_VALIDATION_ERROR;
			}
		});
	}

	public void validateCart(JSONObject json, CNShoppingCart cart, OnTaskCompleted task) {
		executor.execute(new CartRequest("POST", "cart/validate", json, cart, task));
	}

	public void completeOrder(JSONObject json, CNShoppingCart cart, OnTaskCompleted task) {
		executor.execute(new CartRequest("POST", "orders", json, cart, task));
	}

	/**
	 * Asks for the order's status after the delay; the status lands in the cart's validation.
	 */
	public void pollOrderStatus(String orderId, long delayMs, CNShoppingCart cart, OnTaskCompleted task) {
		// The request is built now but queued only after the delay has run out on the main thread;
		// it then waits behind any requests already queued.
		final CartRequest request = new CartRequest("GET", "orders/" + orderId, null, cart, task);
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				executor.execute(request);
			}
		}, delayMs);
	}

	public void getBrainTreeToken(final OnTaskCompletedData<String> task) {
		executor.execute(new Request("GET", "braintree/token", null, task) {
			@Override
			void handle(JSONObject answer) throws JSONException {
				String token = answer.getString("token");
				// preProcessResult may return null to keep the raw token, and postProcessResult
				// then receives that token.
				String processed = task.preProcessResult(token);
				task.postProcessResult(processed != null ? processed : token);
			}
		});
	}
}
