package com.garrero.micorazon.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A span of time in which an order can be fulfilled; NOW means as soon as possible.
 */
public class CNTimeWindow {

	public enum Relivance {
		NOW,
		LATER
	}

	private final Date startDate;
	private final Date endDate;
	private final Relivance relivance;

	public CNTimeWindow(Date startDate, Date endDate, Relivance relivance) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.relivance = relivance;
	}

	public Relivance getRelivance() {
		return relivance;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getApi20Formatted() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(startDate);
	}
}
