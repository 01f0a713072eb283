/*
 * Callbacks reporting a task's success, its failure with a reason, and its completion.
 */
package com.garrero.micorazon.util;

public interface OnTaskCompleted {
	void onSuccess();
	void onFail(FailureReason reason);
	void onComplete();
}
