package syvino.framework.utils;

public final class Compatibility
{

    // REGION Public Static Methods
    /**
     * Determine the current screen width and height
     * @param display Current display
     * @return Point value of the width and height
     */
    public static android.graphics.Point getScreenDimensions(final android.view.Display display)
    {
        android.graphics.Point point = null;
        try
        {
            if (display != null)
            {
                point = new android.graphics.Point(0, 0);

                // Display.getSize only exists from HONEYCOMB_MR2 on, so older devices use getWidth
                // and getHeight.
                if (android.os.Build.VERSION_CODES.HONEYCOMB_MR2 > SystemUtil.getAndroidSdkVersion())
                {
                    point.set(display.getWidth(), display.getHeight());
                }
                else
                {
                    display.getSize(point);
                }
            }
        }
        catch (final Throwable e) {}

        // Null when the display is null. A failure after creating the point returns it as filled
        // so far, possibly (0, 0).
        return point;
    }
    
	//REGION Fields
	/**
	 * Cache of looked-up methods
	 */
	private static final java.util.Map<String, android.util.Pair<Boolean, java.lang.reflect.Method>> METHOD_CACHE= new java.util.concurrent.ConcurrentHashMap<String, android.util.Pair<Boolean, java.lang.reflect.Method>>();
}
