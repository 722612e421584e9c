/*
 * Resolves one ToggleButtonDetails into the views, drawables, background ids and colours that a
 * ToggleButtonGroup uses to show the button as active or inactive, and holds its selection flag.
 * The package-private constructor finds views through the group's findViewById and loads drawables
 * and colours from the group's Resources. An id that is not positive is skipped, leaving its
 * member null or 0, and nothing is resolved if the group has no Resources. The id and data getters
 * read straight through to the details.
 */
package syvino.libs.ui.controls;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Follows the model behind the ToggleButtonGroup
 * design pattern.
 */
public final class ToggleButtonContents {
	//*************************************************************************
	//	Private members
	//*************************************************************************
	
	private ToggleButtonDetails buttonDetails;
	/**
	 * Public and mutable; it starts false whatever the details' isSelected says, because the
	 * constructor does not read that value.
	 */
	public boolean isSelected;
	private View toggleButton;
	private Drawable activeIcon;
	private Drawable inactiveIcon;
	private View iconView;
	/**
	 * Backgrounds are kept as resource ids, while icons are loaded as drawables.
	 */
	private int activeBackgroundResource;
	private int inactiveBackgroundResource;
	private TextView textView;
	private int activeTextColor;
	private int inactiveTextColor;
	
	
	//*************************************************************************
	//	Public properties
	//*************************************************************************
	
	public final View getToggleButton() {
		return this.toggleButton;
	}
	
	public final Drawable getActiveIcon() {
		return this.activeIcon;
	}
	
	/**
	 * Returns the id from the details even when no drawable was loaded for it.
	 */
	public final int getActiveIconId() {
		return this.buttonDetails.getActiveIconId();
	}
	
	public final Drawable getInactiveIcon() {
		return this.inactiveIcon;
	}
	
	public final int getInactiveIconId() {
		return this.buttonDetails.getInactiveIconId();
	}
	
	public final int getActiveBackgroundResource() {
		return this.activeBackgroundResource;
	}
	
	public final int getInactiveBackgroundResource() {
		return this.inactiveBackgroundResource;
	}
	
	public final TextView getTextView() {
		return this.textView;
	}
	
	public final int getActiveTextColor() {
		return this.activeTextColor;
	}
	
	public final int getInactiveTextColor() {
		return this.inactiveTextColor;
	}

	public final View getIconView() {
		return this.iconView;
	}

	public final int getButtonId() {
	    return this.buttonDetails.getToggleButtonId();
	}
	
	public final Object getData() {
		return this.buttonDetails.getData();
	}


	//*************************************************************************
	//	Initialization
	//*************************************************************************
	
	ToggleButtonContents(
		ToggleButtonGroup buttonGroup,
		ToggleButtonDetails buttonDetails) {

		this.buttonDetails = buttonDetails;
		this.isSelected = false;
		
		Resources resources = buttonGroup.getResources();
		// With no Resources, every view, drawable and colour member stays null or 0.
		if (resources != null) {
		    //	Extract all view and resource data
			if (buttonDetails.getToggleButtonId() > 0) {
				// Looks only within the group's view hierarchy; an id not found there leaves the
				// member null.
				this.toggleButton = buttonGroup.findViewById(buttonDetails.getToggleButtonId());
			}
			if (buttonDetails.getActiveIconId() > 0) {
				// Icons are loaded once here, so later changes to the resources are not picked up.
				this.activeIcon = resources.getDrawable(buttonDetails.getActiveIconId());
			}
			if (buttonDetails.getInactiveIconId() > 0) {
				this.inactiveIcon = resources.getDrawable(buttonDetails.getInactiveIconId());
			}
			if (buttonDetails.getIconViewId() > 0) {
				this.iconView = buttonGroup.findViewById(buttonDetails.getIconViewId());
			}
			// The details constructor always fills both background ids with drawable ids, so these
			// are set whenever Resources exist.
			if (buttonDetails.getActiveBackgroundId() > 0) {
				this.activeBackgroundResource = buttonDetails.getActiveBackgroundId();
			}
			if (buttonDetails.getInactiveBackgroundId() > 0) {
				this.inactiveBackgroundResource = buttonDetails.getInactiveBackgroundId();
			}
			if (buttonDetails.getActiveTextColorId() > 0) {
				// ToggleButtonDetails always sets both text color ids to 0, so these stay 0.
				this.activeTextColor = resources.getColor(buttonDetails.getActiveTextColorId());
			}
			if (buttonDetails.getInactiveTextColorId() > 0) {
				this.inactiveTextColor = resources.getColor(buttonDetails.getInactiveTextColorId());
			}
			if (buttonDetails.getTextViewId() > 0) {
				// Assumes the id names a TextView; a view of another type fails at this cast.
				this.textView = (TextView) buttonGroup.findViewById(buttonDetails.getTextViewId());
			}
		}
	}
}
