package com.garrero.micorazon.model;

/**
 * A line the cart screen can show.
 */
public interface ICNItem {
	String getName();
	int getQuantity();
	double getPrice();
}
