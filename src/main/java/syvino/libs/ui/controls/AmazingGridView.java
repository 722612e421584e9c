/*
 * A GridView that keeps only the constructor used by layout inflation, so it can be declared in
 * XML; it adds no behaviour of its own.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of an AmazingAdapter: as the grid draws its last cell, the adapter asks for the next page.
 */
public class AmazingGridView extends GridView {
	public AmazingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
