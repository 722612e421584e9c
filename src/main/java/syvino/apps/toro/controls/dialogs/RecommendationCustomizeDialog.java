/*
 * Shows a full-screen translucent dialog where the user picks game categories and a price range
 * for recommendations, and sends the choice to the recommendation service. The constructor
 * registers toggle-button descriptions for the category and price layouts in the static
 * ToggleButtonGroup.BUTTON_DETAILS_MAP, inflates the layout and passes itself to
 * RecommendationUIUtil.setupCustomization. The two button groups reach this class only through
 * setCategoryGroups and setPriceGroups. show() copies the stored UserPreferences onto those
 * groups. submitCustomization has RecommendationUIUtil.buildUserPreferences build from this dialog
 * into the same preferences object, then posts it to the service with the caller's callback.
 */
package syvino.apps.toro.controls.dialogs;

import android.util.Pair;
import android.view.View;

import syvino.apps.toro.R;
import syvino.entities.apps.AppCategory;
import syvino.entities.users.UserPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.libs.ui.controls.ToggleButtonDetails;
import syvino.libs.ui.controls.ToggleButtonGroup;
import syvino.libs.ui.dialogs.UiDialog;
import syvino.libs.ui.recommendations.IRexCustomizationProvider;
import syvino.libs.ui.utils.RecommendationUIUtil;
import syvino.services.app.AppActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecommendationCustomizeDialog extends UiDialog implements IRexCustomizationProvider
{
    private final UserPreferences userPreferences;

    /**
     * Links each category to its toggle button id so show() can deactivate excluded ones; only
     * these six categories have buttons, and any other excluded category is skipped.
     */
    private static final Map<AppCategory, Integer> CATEGORY_RESOURCE_MAP = new HashMap<AppCategory, Integer>();
    /**
     * Keys are (includeFree, includePaid); Pair compares both members by equals, so the fresh Pair
     * built in show() finds these entries. The (false, false) case has no entry.
     */
    private static final Map<Pair<Boolean, Boolean>, Integer> COST_RESOURCE_MAP = new HashMap<Pair<Boolean, Boolean>, Integer>();


    static
    {
        CATEGORY_RESOURCE_MAP.put(AppCategory.ARCADE, R.id.ss_toggleBtn_Action);
        CATEGORY_RESOURCE_MAP.put(AppCategory.CARDS, R.id.ss_toggleBtn_Cards);
        CATEGORY_RESOURCE_MAP.put(AppCategory.CASUAL, R.id.ss_toggleBtn_Casual);
        CATEGORY_RESOURCE_MAP.put(AppCategory.BRAIN, R.id.ss_toggleBtn_Puzzle);
        CATEGORY_RESOURCE_MAP.put(AppCategory.RACING, R.id.ss_toggleBtn_Racing);
        CATEGORY_RESOURCE_MAP.put(AppCategory.SPORTS_GAMES, R.id.ss_toggleBtn_Sports);

        COST_RESOURCE_MAP.put(new Pair<Boolean, Boolean>(true, false), R.id.ss_toggleBtn_Free);
        COST_RESOURCE_MAP.put(new Pair<Boolean, Boolean>(false, true), R.id.ss_toggleBtn_Paid);
        COST_RESOURCE_MAP.put(new Pair<Boolean, Boolean>(true, true), R.id.ss_toggleBtn_Any);
    }

    /**
     * Passed unchanged to setUserPreferences in submitCustomization to receive the service's
     * result.
     */
    private final HttpRequestCallback<Boolean> handler;

    public RecommendationCustomizeDialog(final AppActivity activity, final UserPreferences userPreferences,
            final HttpRequestCallback<Boolean> handler)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.handler = handler;
        this.userPreferences = userPreferences;

        try
        {
            // Set up category filter buttons
            if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_category_layout))
            {
                // The map is static and keyed by layout id, so these lists are built only by the
                // first dialog in the process and later dialogs reuse them. Each entry pairs a
                // button id with one drawable used for both of its drawable arguments, an image
                // view, a text view and the category type as its value.
                final ArrayList<ToggleButtonDetails> buttonDetailList = new ArrayList<ToggleButtonDetails>();
                buttonDetailList.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Action, false, R.drawable.cat_arcade_white,
                        R.drawable.cat_arcade_white, R.id.ss_ActionImage, R.id.ss_ActionTxtView,
                        Integer.valueOf(AppCategory.ARCADE.getCategoryType())));
                buttonDetailList.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Cards, false, R.drawable.cat_cards_white,
                        R.drawable.cat_cards_white, R.id.ss_CardsImage, R.id.ss_CardsTxtView, Integer.valueOf(AppCategory.CARDS.getCategoryType())));
                buttonDetailList.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Casual, false, R.drawable.cat_casual_white,
                        R.drawable.cat_casual_white, R.id.ss_CasualImage, R.id.ss_CasualTxtView, Integer.valueOf(AppCategory.CASUAL.getCategoryType())));
                buttonDetailList.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Puzzle, false, R.drawable.cat_puzzle_white,
                        R.drawable.cat_puzzle_white, R.id.ss_PuzzleImage, R.id.ss_PuzzleTxtView, Integer.valueOf(AppCategory.BRAIN.getCategoryType())));
                buttonDetailList.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Racing, false, R.drawable.cat_racing_white,
                        R.drawable.cat_racing_white, R.id.ss_RacingImage, R.id.ss_RacingTxtView, Integer.valueOf(AppCategory.RACING.getCategoryType())));
                buttonDetailList.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Sports, false, R.drawable.cat_sports_white,
                        R.drawable.cat_sports_white, R.id.ss_SportsImage, R.id.ss_SportsTxtView, Integer.valueOf(AppCategory.SPORTS_GAMES.getCategoryType())));
                ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_category_layout, buttonDetailList);
            }

            // Set up price filter buttons
            if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_price_layout))
            {
                // The second argument is true only for Free; the values are true for Free, false
                // for Paid and null for Any.
                final ArrayList<ToggleButtonDetails> priceButtons = new ArrayList<ToggleButtonDetails>();
                priceButtons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Free, true, Boolean.valueOf(true)));
                priceButtons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Paid, false, Boolean.valueOf(false)));
                priceButtons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Any, false, null));
                ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_price_layout, priceButtons);
            }
        }
        catch (Throwable t)
        {
            // A failure here is only logged, so construction goes on and the layout is still set.
            LogManager.logWarning(t, "Failed to set up filter buttons on recommendation customize dialog.");
        }

        setContentView(R.layout.dialog_recommendation_customize_layout);
        RecommendationUIUtil.setupCustomization(this);
    }

    /**
     * Stays null until setCategoryGroups is called, and show() does nothing while this or
     * priceGroups is null.
     */
    private ToggleButtonGroup categoryGroups;

    @Override
    public final ToggleButtonGroup getCategoryGroups()
    {
        return categoryGroups;
    }

   @Override
    public final void setCategoryGroups(final ToggleButtonGroup categoryGroups)
    {
        this.categoryGroups = categoryGroups;
    }

    private ToggleButtonGroup priceGroups;


    @Override
    public final ToggleButtonGroup getPriceGroups()
    {
        return priceGroups;
    }

    @Override
    public final void setPriceGroups(final ToggleButtonGroup priceGroups)
    {
        this.priceGroups = priceGroups;
    }

    @Override
    public final void submitCustomization()
    {
        try
        {
            // Without a calling activity nothing is built or sent. With one, preferences go to the
            // service only when a UserPreferences object was supplied.
            if (getCallingActivity() != null)
            {
                RecommendationUIUtil.buildUserPreferences(this, userPreferences, getCallingActivity().getEventDispatcher());

                if (userPreferences != null)
                {
                    getCallingActivity().getServiceManager().getRecommendationService()
                            .setUserPreferences(userPreferences, handler);
                }
            }
        }
        catch (Throwable t)
        {
            // Errors are logged rather than thrown, and in that case this method does not call the
            // handler.
            LogManager.logWarning(t, "Failed to set user preferences.");
        }
    }

    @Override
    public final void show()
    {
        // The dialog is shown first, and the groups are then set from the stored preferences.
        super.show();

        final UserPreferences preferences = userPreferences;

        final ToggleButtonGroup theCategoryGroups = categoryGroups;
        final Map<AppCategory, Integer> theCategoryMap = CATEGORY_RESOURCE_MAP;

        final ToggleButtonGroup thePriceGroups = priceGroups;
        final Map<Pair<Boolean, Boolean>, Integer> thePriceMap = COST_RESOURCE_MAP;

        if (theCategoryGroups != null && thePriceGroups != null && preferences != null)
        {
            try
            {
                List<AppCategory> excluded = preferences.getExcludedCategories();

                if (theCategoryGroups != null && theCategoryMap != null)
                {
                    // A null exclusion list is treated as empty.
                    if (excluded == null)
                    {
                        excluded = new ArrayList<AppCategory>();
                    }

                    // When nothing is excluded, every category button is unselected. Otherwise all
                    // are selected and each excluded one is deactivated; for example, excluding
                    // CARDS and RACING leaves four of the six selected.
                    if (excluded.size() <= 0 || theCategoryMap.size() <= 0)
                    {
                        theCategoryGroups.unselectAll();
                    }
                    else
                    {
                        theCategoryGroups.selectAll();

                        for (final AppCategory category : excluded)
                        {
                            // Categories with no button in the map return null and are skipped.
                            final Integer toggleButtonId = theCategoryMap.get(category);

                            if (toggleButtonId != null)
                            {
                                theCategoryGroups.setInactiveToggleButton(toggleButtonId);
                            }
                        }
                    }
                }

                final boolean includeFree = preferences.getIncludeFreeApps();
                final boolean includePaid = preferences.getIncludePaidApps();
                // For example, free true and paid false selects the Free button, and both true
                // selects Any. Both false finds no entry, so the price group is left unchanged.
                final Pair<Boolean, Boolean> costPair = new Pair<Boolean, Boolean>(includeFree, includePaid);
                final Integer priceResId = thePriceMap.get(costPair);

                if (priceResId != null)
                {
                    thePriceGroups.setActiveToggleButton(priceResId);
                }
            }
            catch (Throwable t)
            {
                // Logged only at verbose level; the dialog stays visible with whatever state was
                // applied.
                LogManager.logVerbose(t, "Failed to set up user preferences.");
            }
        }
    }

    @Override
    public View findViewById(final int id)
    {
        return super.findViewById(id);
    }
}
