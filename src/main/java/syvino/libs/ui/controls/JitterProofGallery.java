/*
 * Chooses, for each layout pass, between a full Gallery layout and a light one. A full layout runs
 * when the bounds changed or isLaidOut is false. setAdapter, reset and the adapter's change
 * notices all clear that flag.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Gallery that does not jump while it scrolls. A stock Gallery rebuilds its items around the
 * selection on every layout request, and items whose images arrive late request one mid-fling.
 * This gallery lays its items out anew only for a new size, new data or after reset(); other
 * requests just refresh each item where it stands.
 */
public class JitterProofGallery extends Gallery {
	private boolean isLaidOut = false;
	private SpinnerAdapter observedAdapter = null;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only clears the flag; the layout request itself comes from the Gallery's own
			// observer of the same adapter.
			isLaidOut = false;
		}

		@Override
		public void onInvalidated() {
			isLaidOut = false;
		}
	};

	public JitterProofGallery(Context context) {
		super(context);
	}

	public JitterProofGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JitterProofGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The next layout places the items anew, as for a new adapter.
	 */
	public void reset() {
		isLaidOut = false;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Cleared before super.setAdapter, so the layout that call requests takes the full path.
		isLaidOut = false;
		super.setAdapter(adapter);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed || !isLaidOut) {
			super.onLayout(changed, l, t, r, b);
			// A pass that finds no items leaves the flag false, so items that arrive later still
			// get a full layout.
			isLaidOut = getChildCount() > 0;
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Re-measures each child at its current size and lays it out at its current
				// bounds. Changed content then redraws without any child moving or being rebuilt.
				child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
				child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			}
		}
	}
}
