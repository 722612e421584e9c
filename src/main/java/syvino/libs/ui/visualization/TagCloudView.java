/*
 * Renders a list of text tags as a rotatable 3D cloud painted straight onto the canvas. The
 * constructor derives center, radius and margins from the given size, drops duplicate tags and
 * builds a TagCloud. onDraw paints each tag at the 2D spot the cloud computed. Touch moves,
 * trackball input and a timed auto-rotation loop each reset the cloud's angles and update it.
 * While auto-rotation runs, the trackball is ignored and touches only move the point the loop
 * spins toward.
 */
package syvino.libs.ui.visualization;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.entities.visualization.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TagCloudView extends View {
	private final TagCloud mTagCloud;

	private double mAngleX = 0;
	private double mAngleY = 0;
	private final double centerX;
	private final double centerY;
	private final double radius;
	private final double widthRatio;
	private long rotatingSpeed;

	private final int textSizeMin = 16;
	private final int textSizeMax = 24;
	private final double tspeed = 0.5;
	private final double LEAVE_ME_ALONE_MARGIN = 0.25; // 25%
	private final int shiftLeft;
	private final int shiftUp;
	private boolean isRotating = false;

	private final List<TextView> mTextView;
	private final List<RelativeLayout.LayoutParams> mParams;

	/**
	 * Reposts itself after every step, so it keeps running until stopRotating removes it, as
	 * onDetachedFromWindow does when the view leaves its screen.
	 */
	private final Runnable rotatingRunnable = new Runnable() {
		public final void run() {
			rotate(rotationPointX, rotationPointY);
			// Each step rotates toward the latest stored touch point, so touches during
			// auto-rotation steer it. rotatingSpeed, set to 25 in startRotating, is the delay
			// between steps.
			rotatingHandler.postDelayed(this, rotatingSpeed);
		}
	};
	private final Handler rotatingHandler = new Handler();
	private double rotationPointX = 0;
	private double rotationPointY = 0;

	public TagCloudView(Context context, int width, int height, List<Tag> tagList) {
		super(context);

		// For a 400 by 800 view: center (200, 400), widthRatio (200/400)*0.8 = 0.4, radius
		// min(190, 380) = 190, and shiftLeft and shiftUp min(50, 100) = 50.
		centerX = width / 2.0;
		centerY = height / 2.0;
		widthRatio = (centerX / centerY) * 0.8;
		radius = Math.min(centerX * 0.95, centerY * 0.95);
		shiftLeft = (int) Math.min(centerX * LEAVE_ME_ALONE_MARGIN, centerY * LEAVE_ME_ALONE_MARGIN);
		shiftUp = (int) Math.min(centerX * LEAVE_ME_ALONE_MARGIN, centerY * LEAVE_ME_ALONE_MARGIN);

		// Get tags, create and update tag cloud
		mTagCloud = new TagCloud(Filter(tagList), (int) radius);
		mTagCloud.setTagColor1(new float[]{ 0.7411764705882353f, 0.8431372549019608f, 0.11372549019607843f, 1 });
		mTagCloud.setTagColor2(new float[]{ 0.9803921568627451f, 0.4117647058823529f, 0, 1 });
		mTagCloud.setRadius((int) radius);
		mTagCloud.create();
		mTagCloud.setAngleX(mAngleX);
		mTagCloud.setAngleY(mAngleY);
		mTagCloud.update();

		mTextView = new ArrayList<TextView>();
		mParams = new ArrayList<RelativeLayout.LayoutParams>();
	}

	/**
	 * Builds a new list that keeps the first tag for each text compared ignoring case, and drops
	 * null tags and null or empty texts. A null input gives an empty list; for "Wine", "wine" and
	 * "Beer" it keeps "Wine" and "Beer".
	 */
	private static List<Tag> Filter(List<Tag> tagList) {
	    List<Tag> tempTagList = new ArrayList<Tag>();

	    if (tagList != null) {
    	    Iterator<Tag> itr = tagList.iterator();
    	    while (itr.hasNext()) {
    	        Tag tempTag1 = itr.next();

    	        if ((tempTag1 == null) || (Strings.isNullOrEmpty(tempTag1.getText()))) {
    	            continue;
    	        }

    	        boolean found = false;
    	        Iterator<Tag> itrInternal = tempTagList.iterator();
    	        while (itrInternal.hasNext()) {
    	            Tag tempTag2 = itrInternal.next();
    	            if ((tempTag2 == null) || (Strings.isNullOrEmpty(tempTag2.getText()))) {
    	                continue;
    	            }

    	            if (tempTag2.getText().equalsIgnoreCase(tempTag1.getText())) {
    	                found = true;
    	                break;
    	            }
    	        }
    	        if (!found) {
    	            tempTagList.add(tempTag1);
    	        }
    	    }
	    }

        return tempTagList;
    }

	@Override
    protected final void onDraw(Canvas canvas) {
		Iterator<Tag> iter = mTagCloud.iterator();

		while (iter.hasNext()) {
			Tag tag = iter.next();
			// With the example sizes, a tag at 2D (100, -20) is drawn at (200 - 50 + 0.4*100, 400
			// - 50 - 20) = (190, 330).
			float x = (float) (centerX - shiftLeft + (widthRatio * tag.getLoc2DX()));
			float y = (float) (centerY - shiftUp + tag.getLoc2DY());

			canvas.drawText(tag.getText(), x, y, tag.getPaint());
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean bResult = false;
		rotationPointX = event.getX();
		rotationPointY = event.getY();
		int action = event.getAction();

		if (mTagCloud != null) {
			// While auto-rotation runs the event is not consumed, though its point was already
			// stored above for the loop.
			if (!isRotating) {
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					rotate(rotationPointX, rotationPointY);
					break;
				}
				// Every action is consumed, including ACTION_DOWN, which must be consumed for the
				// gesture's later MOVE events to arrive.
				bResult = true;
			}
		}
		return bResult;
	}

	@Override
	public final boolean onTrackballEvent(MotionEvent event) {
		boolean bResult = false;

		if (event != null) {
			if (mTagCloud != null) {
				if (!isRotating) {
					float x = event.getX();
					float y = event.getY();

					// Scaled by tspeed * 10 = 5, so a trackball move of x = 1 gives mAngleY = -5.
					mAngleX = y * tspeed * 10;
					mAngleY = -x * tspeed * 10;
					mTagCloud.setAngleX(mAngleX);
					mTagCloud.setAngleY(mAngleY);
					mTagCloud.update();
					bResult = true;
				}
			}
		}
		return bResult;
	}

	private void rotate(double x, double y)	{
		double dx = x - centerX;	// horizontal distance from center
		double dy = y - centerY;	// vertical distance from center

		// The angles scale with the offset from center over the radius, times tspeed * 0.8 = 0.4.
		// With the example sizes, a point at (295, 400) gives mAngleX 0 and mAngleY -(95/190)*0.4
		// = -0.2, and the center itself gives no rotation.
		mAngleX = (dy / radius) * tspeed * 0.8;
		mAngleY = -(dx / radius) * tspeed * 0.8;

		mTagCloud.setAngleX(mAngleX);
		mTagCloud.setAngleY(mAngleY);
		mTagCloud.update();
		invalidate();
	}

	public final void startRotating() {
		if (!isRotating) {
			isRotating = true;
			// The guard stops repeated calls from posting a second copy of the loop.
			rotatingSpeed = 25;
			rotatingHandler.postDelayed(rotatingRunnable, rotatingSpeed);
		}
	}
	public final void stopRotating() {
		if (isRotating) {
			rotatingHandler.removeCallbacks(rotatingRunnable);
			isRotating = false;
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Stopped before detaching so the handler stops posting steps for a view that has left the
		// screen.
		stopRotating();
		super.onDetachedFromWindow();
	}

}
