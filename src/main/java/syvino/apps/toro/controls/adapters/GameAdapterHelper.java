package syvino.apps.toro.controls.adapters;

import syvino.apps.toro.R;
import syvino.apps.toro.controls.games.IInflaterProvider;

/**
 * Contains the logic for populating GameAdapters.
 */
public final class GameAdapterHelper
{
	/**
	 * Show rate it text.
	 */
	private boolean showRateItText;
	
	/**
	 * Show the category.
	 */
	private boolean showCategoryText;
	
	/**
	 * Layout id of the item template.
	 */
	private int itemLayout;
	
	/**
	 * Interface used to use layout inflater to get the views.
	 */
	private final IInflaterProvider inflater;
	
	/**
	 * <ctor>.
	 * @param i Interface used to use layout inflater to get the views.
	 */
	public GameAdapterHelper(final IInflaterProvider i)
	{
		// New helpers use gamelist_item as the item template. Both flags start false.
		this.itemLayout = R.layout.gamelist_item;
		// The inflater provider is kept so that item views can be created from the layout.
		this.inflater = i;
	}
	
	/**
	 * Hide rate it text.
	 */
	public final void setShowRateItText()
	{
		this.showRateItText = false;
	}
	
	/**
	 * Hide the category.
	 */
	public final void setShowCategoryText()
	{
		this.showCategoryText = false;
	}
}
