package syvino.services.events.updates;

import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventType;

/**
 * Raised when an API result carries new prediction parameters from the server.
 */
public final class UpdatePredictionParametersEvent
	extends FrameworkEvent
{
	/**
	 * Specification for the prediction parameter update events
	 */
	public enum UpdatePredictionParametersEventType
		implements IFrameworkEventType
	{
		NEW_PARAMETERS_FROM_SERVER
	}

	// Local storage
	private final PredictionParameters mPredictionParameters;

	/**
	 * Instance constructor
	 * @param eventType The event type
	 * @param predictionParameters The parameters sent by the server
	 */
	public UpdatePredictionParametersEvent(UpdatePredictionParametersEventType eventType, PredictionParameters predictionParameters)
	{
		super(eventType);
		mPredictionParameters = predictionParameters;
	}

	public final PredictionParameters getPredictionParameters()
	{
		return mPredictionParameters;
	}
}
