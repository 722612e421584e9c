package syvino.libs.ui.controls;

import syvino.apps.toro.R;

/**
 * Follows the model behind the ToggleButtonGroup
 * design pattern.
 */
public final class ToggleButtonDetails {
	//*************************************************************************
	//	Private members
	//*************************************************************************
	
	private int toggleButtonId;
	/**
	 * The initial selection only. ToggleButtonContents keeps its own isSelected.
	 */
	private boolean isSelected;
	private int activeIconId;
	private int inactiveIconId;
	private int iconViewId;
	private int activeBackgroundId;
	private int inactiveBackgroundId;
	private int textViewId;
	private int activeTextColorId;
	private int inactiveTextColorId;
	private Object data;
	
	
	//*************************************************************************
	//	Public properties
	//*************************************************************************
	
	public final int getToggleButtonId() { return this.toggleButtonId; }
	public final boolean getIsSelected() { return this.isSelected; }
	public final int getActiveIconId() { return this.activeIconId; }
	public final int getInactiveIconId() { return this.inactiveIconId; }
	public final int getActiveBackgroundId() { return this.activeBackgroundId; }
	public final int getInactiveBackgroundId() { return this.inactiveBackgroundId; }
	public final int getIconViewId() { return this.iconViewId; }
	public final int getTextViewId() { return this.textViewId; }
	public final int getActiveTextColorId() { return this.activeTextColorId; }
	public final int getInactiveTextColorId() {	return this.inactiveTextColorId; }
	public final Object getData() {	return this.data; }
	
	
	//*************************************************************************
	//	Initialization
	//*************************************************************************
	
	public ToggleButtonDetails(int toggleButtonId, boolean isSelected, Object data) {
		// Short form: icon, icon view and text view ids are all 0, meaning none.
		this(toggleButtonId, isSelected, 0, 0, 0, 0, data);
	}
	
	/**
	 * Holds the resource identifiers for a toggle button and all visual
	 * elements composing it. 
	 * 
	 * @param toggleButtonId Resource identifier for the button to handle.
	 * @param isSelected Whether this item is to be selected by default.
	 * @param activeIconId Resource identifier for the button icon in active state.
	 * @param inactiveIconId Resource identifier for the button icon in inactive state.
	 * @param iconViewId Resource identifier for the view showing the icon, if any.
	 * @param textViewId Resource identifier for the text view on the button, if any.
	 * @param data Data associated with the button.
	 */
	public ToggleButtonDetails(int toggleButtonId, boolean isSelected, int activeIconId, 
		int inactiveIconId, int iconViewId, int textViewId, Object data) {
		
		this.toggleButtonId = toggleButtonId;
		this.isSelected = isSelected;
		this.activeIconId = activeIconId;
		this.inactiveIconId = inactiveIconId;
		this.iconViewId = iconViewId;
		// Every button gets these backgrounds. No constructor accepts others.
		this.activeBackgroundId = R.drawable.btn_search_filter_pressed;
		this.inactiveBackgroundId = R.drawable.btn_search_filter;
		this.textViewId = textViewId;
		// Always 0, so ToggleButtonContents never resolves text colors.
		this.activeTextColorId = 0;
		this.inactiveTextColorId = 0;
		this.data = data;
	}	
}
