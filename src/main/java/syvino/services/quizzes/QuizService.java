/*
 * Service class with no members of its own; construction only passes the context provider and
 * network error handler provider to BaseService.
 */
package syvino.services.quizzes;

import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;

public final class QuizService extends BaseService
{
	// region Constructor
	
	public QuizService(IContextProvider contextProvider, INetworkErrorHandlerProvider errorHandlerProvider)
    {
        super(contextProvider, errorHandlerProvider);        
    }
    
    // endregion Constructor
}
