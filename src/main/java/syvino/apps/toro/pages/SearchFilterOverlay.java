/*
 * Shows a bottom-anchored filter panel that opens with existing search criteria already applied
 * and starts a new results search from the user's choices. getInitialData stores the criteria
 * passed in, and display reads them to preselect the sort, category, price and maturity toggle
 * groups. display then gives the same criteria object and the four groups to a FilterHandler,
 * which the search button calls. On click the handler reads the selections back, writes them into
 * the criteria (or builds new criteria when there were none) and starts the search-results action.
 * The button tables the groups rely on are registered by the inherited SearchPage constructor.
 */
package syvino.apps.toro.pages;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import syvino.apps.toro.R;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.apps.AppCategory;
import syvino.entities.apps.AppCategoryFactory;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.ToggleButtonGroup;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.handlers.InitialDataResultHandler;

import java.util.List;

/**
 * Because this extends SearchPage, its constructor runs first and fills the shared toggle-button
 * tables. display is overridden without calling super, so the auto-complete box from SearchPage is
 * never wired here.
 */
public class SearchFilterOverlay extends SearchPage
{
    /**
     * May be null; then nothing is preselected and doSearch builds fresh criteria instead of
     * updating this object.
     */
    private AppSearchCriteria searchCriteria;

    @Override
    protected final TabType getTabType() {
        // Replaces SearchPage's SEARCH tab type, so the overlay shows no menu.
        return TabType.NO_MENU;
    }

    @Override
    protected final void getInitialData(Object data) {
        // The handler is fetched before the cast, so data that is not an AppSearchCriteria throws
        // here and onSuccess is never reached.
        final InitialDataResultHandler resultHandler = getInitialDataResultHandler();
        searchCriteria = (AppSearchCriteria)data;
        // Passes the original data object through unchanged; display later reads the stored field,
        // not this argument.
        resultHandler.onSuccess(data);
    }

    @Override
    protected final void display()
    {
        final Window window = getWindow();
        final WindowManager.LayoutParams wmlp = window.getAttributes();

        // Window attributes are edited on a copy, so setAttributes is needed for the bottom
        // gravity to take effect.
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);

        final ToggleButtonGroup sortGroup     = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Sort);
        final ToggleButtonGroup categoryGroup = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Category);
        final ToggleButtonGroup priceGroup    = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Price);
        final ToggleButtonGroup maturityGroup = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Maturity);

        // If any group is missing, the method returns before the search button gets a listener, so
        // clicking it does nothing.
        if ((null == categoryGroup) || (null == priceGroup) || (null == maturityGroup) || (null == sortGroup)) {
            return;
        }

        if (null != searchCriteria)
        {
            final AppSearchType   searchType = searchCriteria.getSearchType();
            final AppCostType     costType = searchCriteria.getAppCostType();
            final AppContentRating rating = searchCriteria.getContentRating();
            final List<Integer>   categoryIds = searchCriteria.getCategoryIds();

            if (null != sortGroup)
            {
                // Only NEWEST and TOPRATED have buttons; any other search type leaves the sort
                // group as it was.
                switch (searchType)
                {
                    case NEWEST:
                        sortGroup.setActiveToggleButton(R.id.ss_NewestTxtView);
                        break;
                    case TOPRATED:
                        sortGroup.setActiveToggleButton(R.id.ss_MostLikedTxtView);
                        break;
                }
            }

            if (null != categoryGroup)
            {
                // Clears every category first so that only ids from the criteria end up active.
                // Each id is mapped through AppCategoryFactory and, when a button exists for it,
                // activated; for example ids for CASUAL and CARDS activate those two buttons.
                categoryGroup.unselectAll();
                for (Integer id : categoryIds)
                {
                    switch (AppCategoryFactory.getAppCategory(id))
                    {
                        case ARCADE:
                            categoryGroup.setActiveToggleButton(R.id.ss_toggleBtn_Action);
                            break;
                        case CASUAL:
                            categoryGroup.setActiveToggleButton(R.id.ss_toggleBtn_Casual);
                            break;
                        case SPORTS_GAMES:
                            categoryGroup.setActiveToggleButton(R.id.ss_toggleBtn_Sports);
                            break;
                        case BRAIN:
                            categoryGroup.setActiveToggleButton(R.id.ss_toggleBtn_Puzzle);
                            break;
                        case RACING:
                            categoryGroup.setActiveToggleButton(R.id.ss_toggleBtn_Racing);
                            break;
                        case CARDS:
                            categoryGroup.setActiveToggleButton(R.id.ss_toggleBtn_Cards);
                            break;
                        // Categories with no button here are skipped without error.
                        default:
                            break;
                    }
                }
            }

            if (null != priceGroup)
            {
                // FREE, PAID and ALL map to the Free, Paid and Any buttons, which carry the values
                // true, false and null in SearchPage's price table.
                switch (costType)
                {
                    case FREE:
                        priceGroup.setActiveToggleButton(R.id.ss_toggleBtn_Free);
                        break;
                    case PAID:
                        priceGroup.setActiveToggleButton(R.id.ss_toggleBtn_Paid);
                        break;
                    case ALL:
                        priceGroup.setActiveToggleButton(R.id.ss_toggleBtn_Any);
                        break;
                }
            }

            if (null != maturityGroup)
            {
                // Each of the four ratings has its own button.
                switch (rating)
                {
                    case EVERYONE:
                        maturityGroup.setActiveToggleButton(R.id.ss_toggleBtn_Everyone);
                        break;
                    case LOW_MATURITY:
                        maturityGroup.setActiveToggleButton(R.id.ss_toggleBtn_Low);
                        break;
                    case MEDIUM_MATURITY:
                        maturityGroup.setActiveToggleButton(R.id.ss_toggleBtn_Medium);
                        break;
                    case HIGH_MATURITY:
                        maturityGroup.setActiveToggleButton(R.id.ss_toggleBtn_High);
                        break;
                }
            }
        }

        // The handler keeps references to the live groups, so it reads whatever is selected at
        // click time, not at display time.
        final FilterHandler handler = new FilterHandler(searchCriteria, categoryGroup, priceGroup, maturityGroup, sortGroup);

        ViewUtil.setOnClickListenerForView(this, R.id.search_searchButton, new View.OnClickListener() { @Override public void onClick(View view) { handler.doSearch(); }});
    }

    /**
     * Turns the overlay's selections back into criteria and starts the results search.
     */
    final class FilterHandler
    {
        private final AppSearchCriteria   searchCriteria;
        private final ToggleButtonGroup sortGroups;
        private final ToggleButtonGroup categoryGroups;
        private final ToggleButtonGroup priceGroups;
        private final ToggleButtonGroup maturityGroups;

        FilterHandler(final AppSearchCriteria searchCriteria, final ToggleButtonGroup categoryGroups, final ToggleButtonGroup priceGroups, final ToggleButtonGroup maturityGroups, final ToggleButtonGroup sortGroups)
        {
            this.searchCriteria = searchCriteria;
            this.sortGroups     = sortGroups;
            this.categoryGroups = categoryGroups;
            this.priceGroups    = priceGroups;
            this.maturityGroups = maturityGroups;
        }

        public final void doSearch()
        {
            try
            {
                // Takes the first selected rating; MEDIUM_MATURITY is passed to getSelectedData
                // and is also used when the result is empty.
                final AppContentRating cr = Iterables.getFirst(
                        maturityGroups.getSelectedData(AppContentRating.MEDIUM_MATURITY),
                        AppContentRating.MEDIUM_MATURITY);

                // Same pattern for sort: RELEVANT when nothing is selected.
                final AppSearchType sortType = Iterables.getFirst(
                        sortGroups.getSelectedData(AppSearchType.RELEVANT),
                        AppSearchType.RELEVANT);

                // Only positive ids are kept. For example, selected values [3, 0, 7] give [3, 7].
                final List<Integer> categoryIds =
                        Lists.newArrayList(
                                Iterables.filter(
                                        categoryGroups.getSelectedData(AppCategory.UNKNOWN.getCategoryType()),
                                        new Predicate<Integer>()
                                        {
                                            @Override
                                            public boolean apply(Integer integer)
                                            {
                                                return (integer > 0);
                                            }
                                        }
                                )
                        );

                AppSearchCriteria asp;
                // When the overlay was opened with criteria, that same object is updated in place,
                // so any fields not set here keep their earlier values.
                if (null != searchCriteria) {
                    asp = searchCriteria;
                    asp.setContentRating(cr);
                    asp.setCategoryIds(categoryIds);
                    asp.setSearchType(sortType);
                } else {
                    asp = new AppSearchCriteria(sortType, cr, categoryIds);
                }

                // The price buttons hold true, false and null; a null first value, or an empty
                // selection, becomes ALL, true becomes FREE and false becomes PAID.
                final Boolean freeStatus = Iterables.getFirst(priceGroups.<Boolean>getSelectedData(null), null);

                AppCostType costType;
                if (null == freeStatus) {
                    costType = AppCostType.ALL;
                } else if (freeStatus) {
                    costType = AppCostType.FREE;
                } else {
                    costType = AppCostType.PAID;
                }
                asp.setAppCostType(costType);

                // Unlike SearchPage's handler, this call passes true as a fourth argument.
                ActivityManager.Instance.startAction(SearchFilterOverlay.this, ActionType.SEARCH_RESULTS, asp, true);
            }
            catch (Throwable e)
            {
                // Any throwable is caught and only logged, so a failed search never raises out of
                // the click listener.
                LogManager.logWarning(e, "Failed to perform search from the search filter overlay.");
            }
        }
    }
}
