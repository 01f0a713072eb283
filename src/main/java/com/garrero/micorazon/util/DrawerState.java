/*
 * The resting states of a drawer and the two transitions between them.
 */
package com.garrero.micorazon.util;

public enum DrawerState {
	CLOSED, OPENING, OPEN, CLOSING
}
