/*
 * Fills the four RatingButtons fields from the grid layout's buttons and makes the control the
 * click listener of each one, so that onClick can map a click to its rating.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import syvino.libs.ui.R;

public class RatingButtonsGrid extends RatingButtons {
	public RatingButtonsGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatingButtonsGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	//*************************************************************************
	//	Protected methods
	//*************************************************************************
	
	@Override
	protected final void inflateLayout(Context context) {
		// Passing this as the root attaches the inflated children to this control, so the
		// findViewById calls below search them.
		View.inflate(context, R.layout.rating_buttons_grid, this);
		
		// Each cast assumes the id names an ImageButton in this layout; a missing id yields null
		// and fails at the setOnClickListener calls below.
		this.doublePositiveButton = (ImageButton) this.findViewById(R.id.rating_buttons_grid_double_positive);
		this.positiveButton = (ImageButton) this.findViewById(R.id.rating_buttons_grid_positive);
		this.negativeButton = (ImageButton) this.findViewById(R.id.rating_buttons_grid_negative);
		this.doubleNegativeButton = (ImageButton) this.findViewById(R.id.rating_buttons_grid_double_negative);

		this.doublePositiveButton.setOnClickListener(this);
		this.positiveButton.setOnClickListener(this);
		this.negativeButton.setOnClickListener(this);
		this.doubleNegativeButton.setOnClickListener(this);
	}
}
