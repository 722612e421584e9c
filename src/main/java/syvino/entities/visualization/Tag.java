/*
 * Holds one tag's text, its drawing Paint and the 2-D spot TagCloud projects it to. TagCloud reads
 * the Paint's starting text size as the base size, then rewrites its colour and text size on every
 * projection.
 */
package syvino.entities.visualization;

import android.graphics.Paint;

/**
 * One word of the 3-D tag cloud: its text, its position projected to 2-D and the Paint that draws
 * it (the Paint's text size is the tag's base size).
 */
public class Tag
{
	private final String text;
	private final Paint paint;
	private float loc2DX;
	private float loc2DY;

	public Tag(String text, float textSize)
	{
		this.text = text;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setTextSize(textSize);
	}

	public String getText()
	{
		return text;
	}

	public Paint getPaint()
	{
		return paint;
	}

	public float getLoc2DX()
	{
		return loc2DX;
	}

	public void setLoc2DX(float loc2DX)
	{
		this.loc2DX = loc2DX;
	}

	public float getLoc2DY()
	{
		return loc2DY;
	}

	public void setLoc2DY(float loc2DY)
	{
		this.loc2DY = loc2DY;
	}
}
