/*
 * On any broadcast, tells the context provider given at construction to drop its cached contexts;
 * the intent's action and extras are never read.
 */
package syvino.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syvino.services.content.IContextProvider;

public class InvalidateContextReceiver extends BroadcastReceiver
{
	// region Fields
	
	private IContextProvider contextProvider;
	
	// endregion Fields
	
	// region Constructor
	
	public InvalidateContextReceiver(IContextProvider contextProvider)
	{
		this.contextProvider = contextProvider;
	}

	// endregion Constructor
	
	// region Helpers
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// With a null provider every broadcast does nothing.
		if (contextProvider != null)
		{
			contextProvider.invalidateCachedContexts();
		}
	}
	
	// endregion Helpers
}
