package com.garrero.micorazon.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When an order is to be fulfilled; NOW means as soon as possible.
 */
public class CNTimeWindow {

	public enum Relivance {
		NOW,
		LATER
	}

	private final Date startDate;
	private final Relivance relivance;

	public CNTimeWindow(Date startDate, Relivance relivance) {
		this.startDate = startDate;
		this.relivance = relivance;
	}

	public Relivance getRelivance() {
		return relivance;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getApi20Formatted() {
		// Formatted in the device's default time zone; Locale.US keeps the digits ASCII whatever
		// the user's language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(startDate);
	}
}
