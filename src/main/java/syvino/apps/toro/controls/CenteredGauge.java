package syvino.apps.toro.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import syvino.framework.diagnostics.LogManager;

/**
 * Draws a background bitmap stretched to fill the view, with a needle bitmap rotated about the
 * view's centre. The angle is interpolated in two halves: values from leftValue to centerValue map
 * onto leftDegrees to centerDegrees, and values from centerValue to rightValue map onto
 * centerDegrees to rightDegrees.
 */
public class CenteredGauge
	extends View
{
	/**
	 * Bitmap of the needle.
	 */
	private Bitmap needleBitmap;
	
	/**
	 * Matrix applied to the needle.
	 */
	private Matrix needleMatrix;
	
	/**
	 * Bitmap of the background.
	 */
	private Bitmap backgroundBitmap;
	
	/**
	 * Matrix applied to the background.
	 */
	private Matrix backgroundMatrix;
	
	/**
	 * The current value.
	 */
	private float currentValue;
	
	/**
	 * The leftmost value.
	 */
	private float leftValue;
	
	/**
	 * The center value.
	 */
	private float centerValue;
	
	/**
	 * The rightmost value.
	 */
	private float rightValue;
	
	/**
	 * The current degrees.
	 */
	private float currentDegrees;
	
	/**
	 * The degrees corresponding to the leftmost value.
	 */
	private float leftDegrees;
	
	/**
	 * The degrees corresponding to the center value.
	 */
	private float centerDegrees;
	
	/**
	 * The degrees corresponding to the rightmost value.
	 */
	private float rightDegrees;
	
	/**
	 * Initializes a new instance of the CenteredGauge class.
	 * @param c Context.
	 */
	public CenteredGauge(final Context c)
	{
		// This constructor loads no bitmaps, so setParameters must run before setValue, which
		// reads the bitmap sizes.
		super(c);
	}
	
	/**
	 * Initializes a new instance of the CenteredGauge class.
	 * @param c Context.
	 * @param a AttributeSet.
	 */
	public CenteredGauge(final Context c, final AttributeSet a)
	{
		super(c, a);
	}
	
	/**
	 * Initializes a new instance of the CenteredGauge class.
	 * @param c Context.
	 * @param a AttributeSet.
	 * @param s Default style.
	 */
	public CenteredGauge(final Context c, final AttributeSet a, final int s)
	{
		super(c, a, s);
	}
	
	/**
	 * The centre value and centre angle are midpoints. For example, values 0 and 100 with angles
	 * -120 and 120 give a centre of 50 at 0 degrees.
	 */
	public CenteredGauge(
		final Context c,
		final int needleBitmapResourceId,
		final int backgroundBitmapResourceId,
		final float leftValue,
		final float rightValue,
		final float leftDegrees,
		final float rightDegrees)
	{
		super(c);
		setParameters(
			needleBitmapResourceId,
			backgroundBitmapResourceId,
			leftValue,
			(leftValue + rightValue) / 2,
			rightValue,
			leftDegrees,
			(leftDegrees + rightDegrees) / 2,
			rightDegrees);
	}
	
	public CenteredGauge(
		final Context c,
		final int needleBitmapResourceId,
		final int backgroundBitmapResourceId,
		final float leftValue,
		final float centerValue,
		final float rightValue,
		final float leftDegrees,
		final float centerDegrees,
		final float rightDegrees)
	{
		super(c);
		setParameters(
			needleBitmapResourceId,
			backgroundBitmapResourceId,
			leftValue,
			centerValue,
			rightValue,
			leftDegrees,
			centerDegrees,
			rightDegrees);
	}
	
	/**
	 * Draw event.
	 * @param c Canvas to draw on.
	 */
	@Override
	protected void onDraw(final Canvas c)
	{
		try
		{
			// The matrices are created only by setValue, so nothing is drawn before its first
			// call.
			if ((backgroundMatrix != null) && (needleMatrix != null))
			{
				// Background image.
				c.save();
				c.drawBitmap(backgroundBitmap, backgroundMatrix, null);
				c.restore();
				
				// Needle.
				c.save();
				c.drawBitmap(needleBitmap, needleMatrix, null);
				c.restore();
			}
		}
		catch (final Throwable thr)
		{
			// A drawing failure is swallowed, and it is logged only when verbose logging is on.
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to draw centered gauge.");
		}
	}
	
	/**
	 * Set gauge parameters.
	 */
	public final void setParameters(
		final int needleBitmapResourceId,
		final int backgroundBitmapResourceId,
		final float leftValue,
		final float centerValue,
		final float rightValue,
		final float leftDegrees,
		final float centerDegrees,
		final float rightDegrees)
	{
		try
		{
			// Decode resources.
			final Resources r = getContext().getResources();
			// Replacing the bitmaps does not rebuild the matrices, so call setValue afterwards to
			// rescale and reposition the needle.
			this.needleBitmap = BitmapFactory.decodeResource(r, needleBitmapResourceId);
			this.backgroundBitmap = BitmapFactory.decodeResource(r, backgroundBitmapResourceId);
			
			// Save values.
			this.leftValue = leftValue;
			this.centerValue = centerValue;
			this.rightValue = rightValue;
			// The gauge logically resets to the centre value. The matrices still hold the previous
			// angle until the next setValue.
			this.currentValue = centerValue;
			
			// Save degrees.
			this.leftDegrees = leftDegrees;
			this.centerDegrees = centerDegrees;
			this.rightDegrees = rightDegrees;
			this.currentDegrees = centerDegrees;
		}
		catch (final Throwable thr)
		{
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to set parameters for the gauge.");
		}
	}
	
	/**
	 * Set the current value.
	 * @param value The new value of the gauge.
	 */
	public final void setValue(final float value)
	{
		// Recalculate degrees.
		currentValue = value;
		// currentValue keeps the raw input. Only this copy is clamped into the range from
		// leftValue to rightValue to compute the angle.
		float adjustedValue = value;
		
		// Check value range.
		if (adjustedValue < leftValue)
		{
			adjustedValue = leftValue;
		}
		else if (adjustedValue > rightValue)
		{
			adjustedValue = rightValue;
		}
		
		// Determine semicircle.
		final boolean leftSemicircle = (adjustedValue < centerValue);
		
		// Determine semicircle range.
		final float leftSemicircleLeftBorderValue = leftValue;
		final float leftSemicircleRightBorderValue = centerValue;
		final float rightSemicircleLeftBorderValue = centerValue;
		final float rightSemicircleRightBorderValue = rightValue;
		// A value exactly equal to centerValue falls in the right half. centerValue must be below
		// rightValue, otherwise that half spans zero and the division below gives NaN.
		final float actualLeftBorderValue = (leftSemicircle) ? leftSemicircleLeftBorderValue : rightSemicircleLeftBorderValue;
		final float actualRightBorderValue = (leftSemicircle) ? leftSemicircleRightBorderValue : rightSemicircleRightBorderValue;		
				
		
		// Determine degree range.
		final float topLeftDegrees = leftDegrees;
		// Both halves meet at the same centre angle, so the needle moves continuously across the
		// centre.
		final float centerLowerDegrees = centerDegrees;
		final float centerUpperDegrees = centerDegrees;
		final float rightDegrees = this.rightDegrees;
		final float actualLeftBorderDegrees = (leftSemicircle) ? topLeftDegrees : centerLowerDegrees;
		final float actualRightBorderDegrees = (leftSemicircle) ? centerUpperDegrees : rightDegrees;
		
		// Adjust value and degrees.
		adjustedValue = (adjustedValue - actualLeftBorderValue) / (actualRightBorderValue - actualLeftBorderValue);
		// For example, with values 0, 50 and 100 and angles -90, 0 and 90, the value 75 gives
		// (75-50)/(100-50) = 0.5, so the angle is 0 + 90*0.5 = 45.
		final float degrees = actualLeftBorderDegrees + (actualRightBorderDegrees - actualLeftBorderDegrees) * adjustedValue;
		currentDegrees = degrees;
		
		// Get available size.
		final float w = getWidth();
		// The width and height are 0 before layout, which makes the scale 0. Call setValue again
		// once the view has been laid out.
		final float h = getHeight();
		
		// Calculate scaling ratio.
		final float matrixRatioW = w / (float)backgroundBitmap.getWidth();
		// Width and height are scaled independently, so the background's aspect ratio is not kept.
		final float matrixRatioH = h / (float)backgroundBitmap.getHeight();
		
		// Needle width.
		final float needleWidth = needleBitmap.getWidth() * matrixRatioW;
		
		// Get background matrix.
		if (backgroundMatrix == null)
		{
			// The matrices are created once and then overwritten on every call, not reallocated.
			backgroundMatrix = new Matrix();
		}		
		backgroundMatrix.setScale(matrixRatioW, matrixRatioH);
		
		// Needle.
		if (needleMatrix == null)
		{
			needleMatrix = new Matrix();
		}				
		// Center horizontally.
		needleMatrix.setScale(matrixRatioW, matrixRatioH);
		needleMatrix.postTranslate((w - needleWidth) / 2, 0);
		// Rotate at center to needle angle.
		needleMatrix.postRotate(degrees, w / 2, h / 2);
		
		// Requests onDraw, which applies the updated matrices.
		invalidate();
	}
}
