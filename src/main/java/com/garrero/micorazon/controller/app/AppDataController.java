/*
 * Keeps the app-wide ordering state: the chosen restaurant, its current menu and the item on view.
 * Restaurant lists and menus come back through GarreroConnectionController, which calls
 * setRestaurants and setMenu on the main thread. downloadCurrentRestaurantMenus reads the selected
 * restaurant's id, so restaurants must be set before it is called. While a menu load runs,
 * attached callbacks wait and then run together when it ends; at any other time they run at once.
 * The restaurant's opening hours decide the nearest time an order can be placed.
 */
package com.garrero.micorazon.controller.app;

import android.content.Context;

import com.garrero.micorazon.controller.network.GarreroConnectionController;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNRestaurant;
import com.garrero.micorazon.model.CNTimeWindow;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.util.SimpleCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The restaurant being ordered from, its menu and the item being looked at.
 */
public class AppDataController {
	private static AppDataController instance;
	private CNRestaurant selectedRestaurant;
	private String menuID;
	/**
	 * Starts as an empty array, so callers can loop over it before any menu has arrived.
	 */
	private CNMenuItem[] menuItems = new CNMenuItem[0];
	private CNMenuItem selectedItem;
	/**
	 * True from the start of a menu request until its onComplete; it decides whether attached
	 * callbacks wait or run at once.
	 */
	private boolean menusLoading;
	private ArrayList<SimpleCallback> menuLoadedCallbacks = new ArrayList<SimpleCallback>();

	public static AppDataController getInstance() {
		if (instance == null) {
			instance = new AppDataController();
		}
		return instance;
	}

	public void downloadRestaurants(OnTaskCompleted callback) {
		GarreroConnectionController.getInstance().getRestaurants(callback);
	}

	/**
	 * Keeps the selected restaurant when the list still has it, else selects the first one.
	 */
	public void setRestaurants(CNRestaurant[] restaurants) {
		// The match is by id because every download builds new restaurant objects. For example,
		// with a list of ids [1, 2] and restaurant 2 selected, the new object for 2 is kept; with
		// 7 selected, restaurant 1 is chosen; with an empty list, the selection becomes null.
		CNRestaurant selected = restaurants.length > 0 ? restaurants[0] : null;
		for (CNRestaurant restaurant : restaurants) {
			if (selectedRestaurant != null && restaurant.getId() == selectedRestaurant.getId()) {
				selected = restaurant;
			}
		}
		selectedRestaurant = selected;
	}

	/**
	 * Loads the selected restaurant's menu; callbacks attached meanwhile run once it has loaded,
	 * whether or not that succeeded.
	 */
	public void downloadCurrentRestaurantMenus() {
		// The flag is set before the request goes out, so callbacks attached while it is in flight
		// are queued and not run on the old menu.
		menusLoading = true;
		GarreroConnectionController.getInstance().getMenus(selectedRestaurant.getId(), new OnTaskCompleted() {
			@Override
			public void onSuccess() { }

			@Override
			public void onFail(FailureReason reason) { }

			@Override
			public void onComplete() {
				menusLoading = false;
				// The callbacks are copied and the list is cleared before any of them runs. A
				// callback that starts another load then queues its own callbacks for that load,
				// and the list is never changed while it is being iterated.
				ArrayList<SimpleCallback> callbacks = new ArrayList<SimpleCallback>(menuLoadedCallbacks);
				menuLoadedCallbacks.clear();
				for (SimpleCallback callback : callbacks) {
					callback.call();
				}
			}
		});
	}

	public void setMenu(String menuID, CNMenuItem[] items) {
		this.menuID = menuID;
		menuItems = items;
	}

	public void attachMenuLoadedCallback(SimpleCallback callback) {
		// When no load is pending, including before any load has ever started, the callback runs
		// right away on the caller's thread.
		if (menusLoading) {
			menuLoadedCallbacks.add(callback);
		} else {
			callback.call();
		}
	}

	public CNRestaurant getSelectedRestaurant() {
		return selectedRestaurant;
	}

	public String getMenuID() {
		return menuID;
	}

	public CNMenuItem[] getMenuItems() {
		return menuItems;
	}

	public CNMenuItem getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(CNMenuItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	public boolean isCashOnly() {
		return selectedRestaurant.isCashOnly();
	}

	public CNTimeWindow getNearestRelevantTimeWindow(Context context) {
		return getNearestRelevantTimeWindow(context, null);
	}

	/**
	 * The first time the restaurant is open, at or after the selected window's start (or now):
	 * NOW when that is right away, else LATER from the next opening.
	 */
	public CNTimeWindow getNearestRelevantTimeWindow(Context context, CNTimeWindow selected) {
		Date now = new Date();
		// The search starts now when no window is given or the given window's start has already
		// passed; otherwise it starts at that future start.
		Date from = selected == null || selected.getStartDate().before(now) ? now : selected.getStartDate();
		Calendar open = at(from, selectedRestaurant.getOpen());
		Calendar close = at(from, selectedRestaurant.getClose());
		// Once the start is at or after that day's closing time, both times move to the next day.
		// Example: open 09:00, close 22:00 and a start of 23:00 give tomorrow's window, so LATER
		// at 09:00 tomorrow.
		if (!from.before(close.getTime())) {
			open.add(Calendar.DATE, 1);
			close.add(Calendar.DATE, 1);
		}
		// A start before opening becomes LATER at the opening time. For example, a start of 07:00
		// with opening at 09:00 gives LATER at 09:00 today.
		if (from.before(open.getTime())) {
			return new CNTimeWindow(open.getTime(), CNTimeWindow.Relivance.LATER);
		}
		// This is a reference comparison, so the result is NOW only when the search started from
		// the current moment. A future selected start inside opening hours is kept as LATER.
		return new CNTimeWindow(from, from == now ? CNTimeWindow.Relivance.NOW : CNTimeWindow.Relivance.LATER);
	}

	/**
	 * Puts an "HH:mm" time of day onto the given date in the default time zone, with seconds and
	 * milliseconds cleared. A string without a colon or with non-numeric parts throws.
	 */
	private static Calendar at(Date day, String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		String[] parts = time.split(":");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
