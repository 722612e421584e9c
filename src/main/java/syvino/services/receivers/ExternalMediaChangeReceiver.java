/*
 * When external media is unmounted or a media scan finishes, replaces the shared
 * NetworkImageCache's handler with one that the CacheProvider builds from that same cache. Every
 * other action is ignored.
 */
package syvino.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syvino.framework.graphics.NetworkImageCache;
import syvino.services.caching.CacheProvider;

public class ExternalMediaChangeReceiver extends BroadcastReceiver
{
	// region Fields

	private CacheProvider cacheProvider;
	
	// endregion Fields
	
	// region Constructors
	
	public ExternalMediaChangeReceiver(CacheProvider cacheProvider)
	{
		this.cacheProvider = cacheProvider;
	}
	
	// endregion Constructors
	
	// region Helpers
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null intent is ignored.
		if (intent != null)
		{
			String intentAction = intent.getAction();
			if (intentAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) || intentAction.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
			{
				NetworkImageCache imageCache = NetworkImageCache.getInstance();
				// The provider receives the current cache instance, and the handler it returns
				// replaces the old one.
				imageCache.setImageCacheHandler(cacheProvider.getUpdatedCacheHandler(imageCache));
			}
		}
	}
	
	// endregion Helpers
}
