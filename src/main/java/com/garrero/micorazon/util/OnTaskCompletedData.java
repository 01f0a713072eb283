package com.garrero.micorazon.util;

/**
 * A task whose result arrives as text: preProcessResult sees the raw response and may return a
 * replacement, postProcessResult gets the data before onSuccess and onComplete.
 */
public interface OnTaskCompletedData<T> extends OnTaskCompleted {
	String preProcessResult(String data);
	void postProcessResult(T data);
}
