package syvino.apps.toro.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import syvino.libs.ui.controls.JitterProofGallery;

public class ToroScreenshotGallery
	extends JitterProofGallery
{
	/**
	  * <ctor>.
	  * @param ctx Context.
	  * @param attrs Attribute set.
	  * @param defStyle Style.
	  */
	public ToroScreenshotGallery(final Context ctx, final AttributeSet attrs, final int defStyle)
	{
		super(ctx, attrs, defStyle);
	}
	
	/**
	  * <ctor>.
	  * @param ctx Context.
	  * @param attrs Attribute set.
	  */
	public ToroScreenshotGallery(final Context ctx, final AttributeSet attrs)
	{
		super(ctx, attrs);
	}
	
	/**
	  * <ctor>.
	  * @param ctx Context.
	  */
	public ToroScreenshotGallery(final Context ctx)
	{
		super(ctx);
	}

	/**
	  * On single tap up.
	  * @param e MotionEvent.
	  * @return True if the tap was handled.
	  */
	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		boolean result = super.onSingleTapUp(e);
		// Runs the gallery's down handling again for this same event once the tap is done. The
		// value returned by super is kept, so the tap's handled result is unaffected.
		onDown(e);
		return result;
	}

}
