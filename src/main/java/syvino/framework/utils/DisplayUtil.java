package syvino.framework.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

/**
 * Contains helper methods for handling display settings/layouts.
 */
final public class DisplayUtil
{
	/**
	 * Handles inflating/showing the specified <c>viewResourceId</c> based upon whether a <c>ViewStub</c> 
	 * with the specified <c>viewStubResourceId</c> exists.
	 * @param activity Activity to get views from.
	 * @param viewStubResourceId The id of a <c>ViewStub</c> to inflate if available.
	 * @param viewResourceId The id of a <c>View</c> to set to being visible.
	 */
	public static void manageShowingViewStub(Activity activity,int viewStubResourceId,int viewResourceId)
	{
		// An inflated ViewStub replaces itself in the hierarchy. A second call therefore finds no
		// stub and falls through to showing viewResourceId.
		View viewElement = activity.findViewById(viewStubResourceId);
		// Throws ClassCastException if the id belongs to a view that is not a ViewStub.
		ViewStub viewStub = (ViewStub)viewElement;
		if(null != viewStub)
		{
			viewStub.inflate();
		}
		else
		{
			viewElement = activity.findViewById(viewResourceId);
			if(null != viewElement)
			{
				viewElement.setVisibility(View.VISIBLE);
			}
		}
	}
}
