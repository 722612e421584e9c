/*
 * Adds every adapter item as a child in one row and moves the row by scrolling the view itself, so
 * the children keep fixed content coordinates. Data changes, from the observer or setAdapter, set
 * dataChanged and request a layout. The next onLayout then rebuilds all children, and every
 * onLayout re-measures and re-places them and recomputes maxScrollX. Touches go to the children
 * first, then to a GestureDetector that drags, flings through the Scroller or turns taps into item
 * clicks.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Strip of items side by side, scrolled and flung sideways; a tap on an item goes to the item
 * click listener. The items are made once per data set (the strips are short) and laid out left
 * to right at their measured widths.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter = null;
	private boolean dataChanged = false;
	/**
	 * The farthest scroll offset: total child width minus view width, never below 0. onLayout
	 * keeps it up to date.
	 */
	private int maxScrollX = 0;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				// Returning true claims the gesture, so the later move and up events reach this
				// view. Stopping the scroller lets a touch catch a running fling.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and scrolls towards later items.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling has negative velocity but must
				// raise scrollX. The fling is bounded to 0 through maxScrollX, and the invalidate
				// starts the computeScroll steps.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding the scroll offset turns the touch x into the children's content
				// coordinates. Child i is adapter position i because onLayout adds the children in
				// order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Half-open bounds give a tap on a shared edge to the right-hand item; a tap
					// past the last item clicks nothing.
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Scrolling returns to the start and any running fling stops, as the old offsets do not
		// apply to the new items.
		dataChanged = true;
		scroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				// No convert view is passed, so every item is a new view each time the data
				// changes.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without params fill the height and take their natural width.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}

		// Children are measured again on every layout, as their images arrive late.
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Negative params, MATCH_PARENT or WRAP_CONTENT, measure the width unbounded, so
			// MATCH_PARENT does not stretch an item to the strip. A negative height is capped at
			// the strip's height.
			child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: three 100-px items in a 250-px strip give x = 300 and maxScrollX = 50. The
		// clamp then pulls the current offset back if the content shrank.
		maxScrollX = Math.max(0, x - (right - left));
		scrollToClamped(getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, including those the children took, and the event counts
		// as handled if either side took it.
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; while the fling lasts it moves the view and asks for another frame.
		if (scroller.computeScrollOffset()) {
			scrollToClamped(scroller.getCurrX());
			postInvalidate();
		}
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScrollX)), 0);
	}
}
