/*
 * Declares the quiz event type; QuizEvent's own constructor passes a null type instead.
 */
package syvino.services.events;

import syvino.framework.events.IFrameworkEventType;

public enum QuizEventType
	implements IFrameworkEventType
{
	QUIZ_TAKEN
}
