/*
 * Reports failures of a task that sends a CNUpdateTransport. Server-side validation errors go to
 * the optional handler along with the transport. Network failures show the network message, and
 * every other failure shows the generic one. Success and completion do nothing.
 */
package com.garrero.micorazon.util;

import android.support.v4.app.FragmentActivity;

import com.garrero.micorazon.model.CNUpdateTransport;
import com.garrero.micorazon.view.modal.GenericNetworkFailMessage;
import com.garrero.micorazon.view.modal.GenericOopsMessage;

public class TransportOnTaskCompleted implements OnTaskCompleted {
	public interface ValidationFailHandler {
		void onValidationError(CNUpdateTransport transport);
	}

	private final FragmentActivity activity;
	private final CNUpdateTransport transport;
	private ValidationFailHandler handler;

	public TransportOnTaskCompleted(FragmentActivity activity, CNUpdateTransport transport) {
		this.activity = activity;
		this.transport = transport;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public TransportOnTaskCompleted setOnValidationFailHandler(ValidationFailHandler handler) {
		this.handler = handler;
		return this;
	}

	@Override
	public void onSuccess() { }

	@Override
	public void onFail(FailureReason reason) {
		// Without a handler, a validation error falls through to the generic message, not the
		// network one.
		if(FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason) && handler != null) {
			handler.onValidationError(transport);
		} else if(FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
			new GenericNetworkFailMessage().showError(activity);
		} else {
			new GenericOopsMessage().showError(activity);
		}
	}

	@Override
	public void onComplete() { }
}
