/*
 * Defines the image categories for network images, each pairing a cache name with a fallback
 * drawable, the shared gray loading color and a decode sample size; SCREENSHOT and
 * SCREENSHOT_THUMBNAIL share one cache name but differ in sample size.
 */
package syvino.apps.sashimi.entities;

import syvino.apps.toro.R;
import syvino.framework.graphics.INetworkImageType;

public enum ImageTypes implements INetworkImageType 
{
	FEATURED("FEATURED", R.drawable.icon_gamedefault,1),
	GAMES("GAMES", R.drawable.icon_gamedefault,2),
	USERS("USERS", R.drawable.user_stub,2),
	SCREENSHOT("SCREENSHOT", R.drawable.icon_gamedefault, 1),
	SCREENSHOT_THUMBNAIL("SCREENSHOT", R.drawable.icon_gamedefault,2),
	OTHER("OTHER", R.drawable.icon_gamedefault,1)
	;
	
	private String cacheName;
	ImageTypes(String cacheName, int defaultResouceId, int inSampleSize) 
	{
		this.cacheName=cacheName;
		this.defaultResourceId=defaultResouceId;
		this.loadingResourceId=R.color.Hooked_Default_Gray; 
		// Values of zero or below become 1, so an argument of -3 stores 1.
		this.sampleSize=inSampleSize<=0?1:inSampleSize;
		this.overlayResourceId=0;
	}

	private int defaultResourceId;

	private int loadingResourceId;

	private int overlayResourceId;
	
	private int sampleSize;
}
