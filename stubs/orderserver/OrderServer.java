// A stand-in for the restaurant's ordering server (not the real service): serves the app's protocol from one JSON data file.
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves the app's JSON API from a data file loaded once; addresses and orders added at run time
 * stay in memory and are never written back.
 */
public class OrderServer {
	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Integer> polls = new HashMap<String, Integer>();
	private int nextOrderId = 1001;
	private int nextAddressId = 501;
	private int status;

	private OrderServer(int port, String dataFile) throws IOException {
		try {
			// A malformed data file is rethrown as IOException, so start fails with one checked
			// exception type.
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// Binds to localhost only; a backlog of 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static OrderServer start(int port, String dataFile) throws IOException {
		OrderServer s = new OrderServer(port, dataFile);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "stubs/orderserver/data.json");
	}

	/**
	 * Synchronized because the data, the id counters, polls and the shared status field are
	 * changed with no other locking, and status must belong to the request being answered.
	 */
	private synchronized void serve(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			// Strips the 5-character "/api/" prefix, e.g. "/api/orders/1001" becomes
			// "orders/1001".
			reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(5), body.toString("UTF-8"));
		} catch (Exception e) {
			// JSON parse errors answer 400 with "40000", anything else 500 with "50000"; a null
			// message is sent as the text "null".
			reply = fail(e instanceof JSONException ? 400 : 500, "request", e instanceof JSONException ? "40000" : "50000", String.valueOf(e.getMessage()));
		}
		byte[] bytes = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject route(String method, String path, String body) throws JSONException {
		// Reset on every request, since status keeps the value set by the previous one.
		status = 200;
		String[] p = path.split("/");
		String key = method + " " + path.replaceFirst("^(restaurants|orders)/[^/]+", "$1/*");
		if (key.equals("GET restaurants")) {
			return new JSONObject().put("restaurants", data.getJSONArray("restaurants"));
		} else if (key.equals("GET restaurants/*/menus")) {
			return restaurant(p[1]) == null ? fail(404, "restaurant_id", "40400", "Unknown restaurant") : new JSONObject().put("menus", data.getJSONObject("menus").getJSONArray(p[1]));
		} else if (key.equals("GET orders/*")) {
			Integer n = polls.get(p[1]);
			if (n == null) {
				return fail(404, "order_id", "40400", "Unknown order");
			}
			polls.put(p[1], ++n);
			// The first two polls of an order answer IN_PROGRESS, the third and later ones
			// COMPLETED.
			return new JSONObject().put("order_id", p[1]).put("status", n > 2 ? "COMPLETED" : "IN_PROGRESS");
		} else if (key.equals("GET braintree/token")) {
			return fail(503, "braintree", "50300", "Payment gateway unavailable");
		} else if (key.equals("POST login")) {
			JSONObject o = new JSONObject(body);
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.getString("email").equalsIgnoreCase(text(o, "username")) && u.getString("password").equals(text(o, "password"))) {
					// A copy, so removing the password leaves the stored user intact.
					JSONObject user = new JSONObject(u.toString());
					user.remove("password");
					return new JSONObject().put("user", user);
				}
			}
			return fail(401, "password", "10002", "Invalid email or password");
		} else if (key.equals("POST addresses")) {
			return address(new JSONObject(body));
		} else if (key.equals("POST cart/validate") || key.equals("POST orders")) {
			return order(new JSONObject(body), path.equals("orders"));
		}
		return fail(404, "path", "40400", "Not found");
	}

	private JSONObject address(JSONObject o) throws JSONException {
		JSONObject user = null;
		// Without a token the address is checked and given an id but stored for no user.
		if (!o.isNull("token") && (user = user(o.getString("token"))) == null) {
			return fail(401, "token", "10001", "Invalid session");
		}
		JSONObject a = o.optJSONObject("address");
		a = a == null ? new JSONObject() : a;
		JSONObject errors = new JSONObject();
		for (String f : new String[] {"address1", "city", "state", "zip"}) {
			if (text(a, f).length() == 0) {
				errors.put(f, error("30002", "Required"));
			}
		}
		if (errors.length() > 0) {
			status = 400;
			return new JSONObject().put("errors", errors);
		}
		// Ids are taken only after validation passes, so rejected requests use none.
		a.put("id", nextAddressId++);
		if (user != null) {
			user.getJSONArray("addresses").put(a);
		}
		return new JSONObject().put("address", a);
	}

	private JSONObject order(JSONObject o, boolean submit) throws JSONException {
		if (!o.isNull("token") && user(o.getString("token")) == null) {
			return fail(400, "token", "10001", "Invalid session");
		}
		String rid = text(o, "restaurant_id");
		JSONObject r = restaurant(rid);
		if (r == null) {
			return fail(404, "restaurant_id", "40400", "Unknown restaurant");
		}
		// Built again on every request; a size id repeated across menus keeps the last one found.
		Map<Integer, JSONObject[]> sizes = new HashMap<Integer, JSONObject[]>();
		JSONArray menus = data.getJSONObject("menus").getJSONArray(rid);
		for (int i = 0; i < menus.length(); i++) {
			index(menus.getJSONObject(i).getJSONArray("items"), sizes);
		}
		JSONObject errors = new JSONObject();
		JSONArray items = o.optJSONArray("items");
		boolean computable = true;
		double subtotal = 0;
		for (int i = 0; items != null && i < items.length(); i++) {
			double line = line(items.getJSONObject(i), sizes);
			if (line < 0) {
				// Errors are keyed by client_id, so two failing lines with the same or missing
				// client_id leave one entry.
				errors.put(text(items.getJSONObject(i), "client_id"), error("20001", "Item is not available"));
				computable = false;
			}
			// A -1 still enters the subtotal, but totals are left out whenever any line fails.
			subtotal += line;
		}
		subtotal = round(subtotal);
		String code = text(o, "promo_code");
		JSONObject coupon = find(data.getJSONArray("coupons"), "code", code);
		if (code.length() > 0 && coupon == null) {
			errors.put("promo_code", error("35001", "Invalid coupon code"));
		}
		double discount = coupon == null ? 0 : round(subtotal * coupon.getDouble("percent") / 100);
		boolean delivery = "delivery".equals(text(o, "fulfill_method"));
		JSONObject customer = o.optJSONObject("customer");
		JSONObject place = customer == null ? null : customer.optJSONObject("delivery");
		if (delivery && (place == null || place.optJSONObject("address") == null)) {
			errors.put("delivery_flag", error("30001", "A delivery address is required"));
		}
		// Tax is rounded on its own before the delivery fee is added, e.g. (25.00 - 5.00) * 0.08 =
		// 1.60, plus a 2.00 fee gives 3.60.
		double fees = round(round((subtotal - discount) * r.getDouble("tax_rate")) + (delivery ? r.getDouble("delivery_fee") : 0));
		double tip = round(o.optDouble("tip", 0));
		double total = round(subtotal - discount + fees + tip);
		// Locale.US keeps a period as the decimal separator; the client must echo this exact text
		// when submitting, or the order fails with 36001.
		String validated = String.format(Locale.US, "%.2f", total);
		JSONObject out = new JSONObject();
		if (computable) {
			out.put("totals", new JSONObject().put("subtotal", subtotal).put("discount", discount).put("taxes_and_fees", fees).put("tip", tip).put("total", total)
					.put("validated_total", validated).put("validated_total_actual_charge", total).put("coupon", coupon != null));
		}
		if (submit) {
			JSONObject billing = customer == null ? null : customer.optJSONObject("billing");
			if (!r.optBoolean("cash_only") && (billing == null || billing.optJSONObject("card") == null)) {
				errors.put("card", error("41001", "A payment card is required"));
			}
			if (computable && !validated.equals(text(o, "validated_total"))) {
				errors.put("validated_total", error("36001", "The order total has changed"));
			}
		}
		// Errors answer 400 but still carry the totals when they could be computed.
		if (errors.length() > 0) {
			status = 400;
			return out.put("errors", errors);
		}
		if (submit) {
			String id = String.valueOf(nextOrderId++);
			polls.put(id, 0);
			out.put("order_id", id).put("status", "IN_PROGRESS");
		}
		return out;
	}

	/** Price of one order line, or -1 when its size, options or values are not on the menu. */
	private static double line(JSONObject line, Map<Integer, JSONObject[]> sizes) throws JSONException {
		JSONObject[] found = sizes.get(line.optInt("id"));
		// A missing id reads as 0; a missing quantity counts as 1, and one below 1 makes the line
		// unavailable.
		int quantity = line.optInt("quantity", 1);
		if (found == null || quantity < 1) {
			return -1;
		}
		double price = found[1].getDouble("price");
		JSONArray options = found[0].optJSONArray("options");
		options = options == null ? new JSONArray() : options;
		JSONArray categories = line.optJSONArray("modifier_categories");
		Set<Integer> chosen = new HashSet<Integer>();
		for (int i = 0; categories != null && i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			// Ids are compared as text, so 5 and "5" match.
			JSONObject option = find(options, "id", text(category, "id"));
			JSONArray modifiers = category.optJSONArray("modifiers");
			if (option == null || modifiers == null) {
				return -1;
			}
			for (int j = 0; j < modifiers.length(); j++) {
				JSONObject value = find(option.getJSONArray("values"), "id", modifiers.getString(j));
				if (value == null) {
					return -1;
				}
				price += value.getDouble("price");
				// An option counts as chosen only if at least one of its values is given; an empty
				// modifiers list does not meet a required option.
				chosen.add(option.getInt("id"));
			}
		}
		for (int i = 0; i < options.length(); i++) {
			if (options.getJSONObject(i).optBoolean("required") && !chosen.contains(options.getJSONObject(i).getInt("id"))) {
				return -1;
			}
		}
		// Modifier prices are per unit, e.g. size 8.00 plus 1.50 at quantity 2 gives 19.00.
		return price * quantity;
	}

	/** Maps each size id to {item, size}; a meta collection's sub-items carry the sizes. */
	private static void index(JSONArray items, Map<Integer, JSONObject[]> sizes) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.has("items")) {
				index(item.getJSONArray("items"), sizes);
			} else {
				JSONArray s = item.getJSONArray("sizes");
				for (int j = 0; j < s.length(); j++) {
					sizes.put(s.getJSONObject(j).getInt("id"), new JSONObject[] {item, s.getJSONObject(j)});
				}
			}
		}
	}

	private JSONObject restaurant(String id) throws JSONException {
		return find(data.getJSONArray("restaurants"), "id", id);
	}

	private JSONObject user(String token) throws JSONException {
		return find(data.getJSONArray("users"), "token", token);
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			// Compares trimmed text; the first match wins.
			if (text(array.getJSONObject(i), key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** The trimmed value as text, "" when absent or null. */
	private static String text(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key).trim();
	}

	private static double round(double value) {
		// Rounds to cents, e.g. 3.14159 gives 3.14.
		return Math.round(value * 100) / 100.0;
	}

	private static JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private JSONObject fail(int status, String key, String code, String message) {
		// Sets the status the reply is sent with, as a side effect.
		this.status = status;
		try {
			return new JSONObject().put("errors", new JSONObject().put(key, error(code, message)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
