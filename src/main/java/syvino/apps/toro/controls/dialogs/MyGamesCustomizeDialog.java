/*
 * Lets the user pick game categories and a rating filter, then reports the choice to a listener.
 * The constructor builds toggle-button details from the initial categories and filter type, puts
 * them in ToggleButtonGroup's shared static map under each group's layout, inflates the dialog,
 * and wires the cancel and search buttons. Search reads both groups' selected data, calls onSubmit
 * and dismisses.
 */
package syvino.apps.toro.controls.dialogs;

import android.view.View;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import syvino.apps.toro.R;
import syvino.entities.apps.AppCategory;
import syvino.entities.apps.AppFilterType;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.ToggleButtonDetails;
import syvino.libs.ui.controls.ToggleButtonGroup;
import syvino.libs.ui.dialogs.UiDialog;
import syvino.services.app.AppActivity;

import java.util.ArrayList;
import java.util.List;

public final class MyGamesCustomizeDialog extends UiDialog {
	
	private ToggleButtonGroup categoryButtons;
	private ToggleButtonGroup ratingsButtons;
	
	private MyGamesCustomizeDialogListener listener;
	List<Integer> initialCategoryIds;
	AppFilterType initialFilterType;
 
    public MyGamesCustomizeDialog(AppActivity appActivity, MyGamesCustomizeDialogListener callingListener, List<Integer> categoryIds,
    		AppFilterType filterType)
    {
        //constructor for Dialog
        super(appActivity, android.R.style.Theme_Translucent_NoTitleBar);
        
        // Set values
    	this.listener = callingListener;
    	// A null argument becomes an empty list so createCategoryButtonDetails can call contains
    	// on it; with an empty list every category button starts unchecked.
    	this.initialCategoryIds = (categoryIds == null) ? new ArrayList<Integer>() : categoryIds;
    	this.initialFilterType = filterType;
    	
    	// Define the buttons for being able to pick categories
    	List<ToggleButtonDetails> categoryDetails = new ArrayList<ToggleButtonDetails>();
    	// These calls must come after initialCategoryIds is set above, since each one reads it to
    	// decide whether its button starts checked.
    	categoryDetails.add(createCategoryButtonDetails(
    			R.id.ss_toggleBtn_Action, AppCategory.ARCADE, R.drawable.cat_arcade_white,
    			R.id.ss_ActionImage, R.id.ss_ActionTxtView));
    	categoryDetails.add(createCategoryButtonDetails(
    			R.id.ss_toggleBtn_Cards, AppCategory.CARDS, R.drawable.cat_cards_white,
    			R.id.ss_CardsImage, R.id.ss_CardsTxtView));
    	categoryDetails.add(createCategoryButtonDetails(
    			R.id.ss_toggleBtn_Casual, AppCategory.CASUAL, R.drawable.cat_casual_white,
    			R.id.ss_CasualImage, R.id.ss_CasualTxtView));
    	categoryDetails.add(createCategoryButtonDetails(
    			R.id.ss_toggleBtn_Puzzle, AppCategory.BRAIN, R.drawable.cat_puzzle_white,
    			R.id.ss_PuzzleImage, R.id.ss_PuzzleTxtView));
    	categoryDetails.add(createCategoryButtonDetails(
    			R.id.ss_toggleBtn_Racing, AppCategory.RACING, R.drawable.cat_racing_white,
    			R.id.ss_RacingImage, R.id.ss_RacingTxtView));
    	categoryDetails.add(createCategoryButtonDetails(
    			R.id.ss_toggleBtn_Sports, AppCategory.SPORTS_GAMES, R.drawable.cat_sports_white,
    			R.id.ss_SportsImage, R.id.ss_SportsTxtView));
    	// The map is static and shared by every ToggleButtonGroup, keyed by layout resource, and
    	// is filled before setContentView inflates the dialog; a later dialog replaces the entries
    	// for the same keys.
    	ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_category_layout, categoryDetails);
    	
    	// Define the buttons for being able to pick ratings
    	List<ToggleButtonDetails> ratingsDetails = new ArrayList<ToggleButtonDetails>();
    	ratingsDetails.add(createRatingButtonDetails(R.id.mg_toggleBtn_all, AppFilterType.ALL));
    	ratingsDetails.add(createRatingButtonDetails(R.id.mg_toggleBtn_unrated, AppFilterType.NOT_RATED_BY_USER));
    	ratingsDetails.add(createRatingButtonDetails(R.id.mg_toggleBtn_liked, AppFilterType.RATED_UP_BY_USER));
    	ratingsDetails.add(createRatingButtonDetails(R.id.mg_toggleBtn_disliked, AppFilterType.RATED_DOWN_BY_USER));
    	ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.mygames_filter_ratings_layout, ratingsDetails);
    	
    	// Inflate the layout for the dialog
        setContentView(R.layout.mygames_filter_layout);
        
        // Find their group holders
        this.categoryButtons = (ToggleButtonGroup)ViewUtil.getView(this, R.id.mygames_toggleBtnGrp_Category);
        this.ratingsButtons = (ToggleButtonGroup)ViewUtil.getView(this, R.id.mygames_toggleBtnGrp_ratings);
        
        // Handle cancel
        ViewUtil.setOnClickListenerForView(this, R.id.mygames_customize_cancel,
        	
        	new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			// Cancel closes the dialog without calling the listener, so nothing from this
        			// session is reported.
        			MyGamesCustomizeDialog.this.dismiss();
        		}
        		
        	}
        	
        );
        
        // Handle submission
        ViewUtil.setOnClickListenerForView(this, R.id.mygames_searchButton,
        	
        	new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			
        			// Get the checked categories
        			ArrayList<Integer> categoryIds = Lists.newArrayList(Iterables.filter(
        					categoryButtons.getSelectedData(AppCategory.UNKNOWN.getCategoryType())
        					, new Predicate<Integer>() {

        						@Override
        						public boolean apply(Integer categoryId) {
        							// Only positive ids are kept, so any zero or negative value
        							// the group returns is dropped, and the list passed to
        							// onSubmit may be empty.
        							return (categoryId.intValue() > 0);
        						}
        						
        					}
        					));
        			
        			// Get the filter type for ratings
        			AppFilterType filterType = Iterables.getFirst(
        						ratingsButtons.getSelectedData(AppFilterType.ALL)
        						, AppFilterType.ALL);
        			
        			// Notify the listener of being done and then dismiss the dialog
        			if (listener != null) {
        				// filterType is the first selected rating, or ALL when the group returns
        				// none. The listener is told before dismiss, and a null listener just
        				// skips the notification.
        				listener.onSubmit(categoryIds, filterType);
        			}
        			MyGamesCustomizeDialog.this.dismiss();
        			
        		}
        		
        	}
        	
        );
        
    }
    
    private ToggleButtonDetails createCategoryButtonDetails(int buttonId,
    		AppCategory category, int iconOnDrawable, int iconControl, int textControl)
    {
    	// The button starts checked when the initial ids contain this category's type; for
    	// example, initial ids holding CARDS's type make the Cards toggle start on. The same
    	// drawable fills both icon slots, and the boxed category type is the data the group hands
    	// back on search.
    	return new ToggleButtonDetails(buttonId, this.initialCategoryIds.contains(category.getCategoryType()),
    			iconOnDrawable, iconOnDrawable, iconControl, textControl, Integer.valueOf(category.getCategoryType()));
    }
    
    private ToggleButtonDetails createRatingButtonDetails(int buttonId, AppFilterType type) {
    	// Only the rating equal to the initial filter type starts checked; a null initial type
    	// leaves all four unchecked.
    	return new ToggleButtonDetails(buttonId, (type == this.initialFilterType), type);
    }
    
    
    public interface MyGamesCustomizeDialogListener {
    	
    	/**
    	 * categories holds only positive selected ids; filterType falls back to ALL, so it is
    	 * never null.
    	 */
    	public void onSubmit(List<Integer> categories, AppFilterType filterType);
    	
    }
    
}
