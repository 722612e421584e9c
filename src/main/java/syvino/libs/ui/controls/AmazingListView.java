/*
 * A ListView that keeps only the constructor used by layout inflation, so it can be declared in
 * XML; it adds no behaviour of its own.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of an AmazingAdapter: as the list draws its last row, the adapter asks for the next page.
 */
public class AmazingListView extends ListView {
	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
