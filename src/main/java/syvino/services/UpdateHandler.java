/*
 * Turns server Update objects into framework events and dispatches them. Only PredictionParameters
 * updates produce an event, carried as a new-parameters-from-server event; every other type is
 * skipped. Without a dispatcher, the handler only logs.
 */
package syvino.services;

import syvino.entities.api.Update;
import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.events.FrameworkEvent;
import syvino.services.events.updates.UpdatePredictionParametersEvent;

import java.util.Collection;
import java.util.Map;

public final class UpdateHandler {

	private EventDispatcher eventDispatcher;

	public UpdateHandler(final EventDispatcher eventDispatcher) {
		// A null dispatcher leaves the field null and turns handleUpdates into a logged no-op.
		// BaseService.configureUpdateHandler can build a handler this way.
		if (eventDispatcher == null) {
			if (LogManager.getVerboseLogging()) LogManager.logVerbose("Cannot handle updates, EventDispatcher provided is invalid.");
		} else {
			this.eventDispatcher = eventDispatcher;
		}
	}

	public final void handleUpdates(final Map<String, Update> updateMap) {
		if (this.eventDispatcher == null) {
			if (LogManager.getVerboseLogging()) LogManager.logVerbose("Cannot handle updates, UpdateHandler has null EventDispatcher reference");
		} else if (updateMap != null) {
			// Map keys are ignored, and events are dispatched in the map's iteration order.
			final Collection<Update> updates = updateMap.values();
			if (updates != null) {
				for (final Update update : updates) {
					final FrameworkEvent event = UpdateHandler.getEventTypeForUpdate(update);
					if (event != null) {
						this.eventDispatcher.dispatchEvent(event);
					}
				}
			}
		}
	}

	private static FrameworkEvent getEventTypeForUpdate(final Update update) {
		FrameworkEvent event = null;

		// Exceptions are logged and produce null, so one bad update does not stop the others from
		// being dispatched.
		try {
			if (update instanceof PredictionParameters) {
				event = new UpdatePredictionParametersEvent(UpdatePredictionParametersEvent.UpdatePredictionParametersEventType.NEW_PARAMETERS_FROM_SERVER,
				  (PredictionParameters)update);
			}
		} catch (final Throwable e) {
			LogManager.logError(e, "Exception while getting event for update");
		}

		return event;
	}
}
