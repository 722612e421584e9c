/*
 * Runs the search screen: a typed auto-complete box backed by an app-list cursor, plus four toggle
 * groups for sort, category, price and maturity. The constructor registers each group's button
 * table in ToggleButtonGroup's static BUTTON_DETAILS_MAP, and skips any layout already present.
 * display reads the cursor (again if onPause closed it), binds it to the box, and routes a chosen
 * suggestion to the game-details page. The search button sends the typed text and the toggle
 * selections, through SearchPageHandler, to the search-results action. The cursor, adapter and box
 * live in static fields that all instances share, including SearchFilterOverlay.
 */
package syvino.apps.toro.pages;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.apps.toro.search.SearchAutoCompleteTextView;
import syvino.apps.toro.search.SearchCursorAdapter;
import syvino.entities.apps.AppCategory;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.players.GameDetailsInitialData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.InputMethodManagerUtil;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.ToggleButtonDetails;
import syvino.libs.ui.controls.ToggleButtonGroup;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.app.IActivityLaunchActionType;

import java.util.ArrayList;
import java.util.List;

public class SearchPage extends ToroActivity
{
    /**
     * These are static, so one cursor is shared across instances: onPause closes it and the next
     * display reads a new one.
     */
    private static Cursor _autoCompleteCursor;
    private static SearchCursorAdapter _autoCompleteCursorAdapter;
    /**
     * Reassigned on every display; SearchPageHandler reads it when the button is clicked.
     */
    static SearchAutoCompleteTextView _autoCompleteTextView;

    public SearchPage()
    {
        // The containsKey checks mean each layout's table is registered once per process, however
        // many pages are built.
        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_sort_layout))
        {
            final ArrayList<ToggleButtonDetails> buttons = new ArrayList<ToggleButtonDetails>();

            // Each entry holds a view id, a flag and the data value returned when that button is
            // selected. Within each group the flag is true on at most one button: NEWEST here, Any
            // for price and Medium for maturity, and none for category.
            buttons.add(new ToggleButtonDetails(R.id.ss_NewestTxtView, true, AppSearchType.NEWEST));
            buttons.add(new ToggleButtonDetails(R.id.ss_MostLikedTxtView, false, AppSearchType.TOPRATED));

            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_sort_layout, buttons);
        }

        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_category_layout))
        {
            final ArrayList<ToggleButtonDetails> buttons = new ArrayList<ToggleButtonDetails>();

            // The longer form also names two drawables, an image view and a text view. The last
            // argument is the category's int value, which doSearch collects into categoryIds.
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Action, false, R.drawable.cat_arcade_white, R.drawable.cat_arcade_white, R.id.ss_ActionImage, R.id.ss_ActionTxtView, AppCategory.ARCADE.getCategoryType()));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Cards, false, R.drawable.cat_cards_white, R.drawable.cat_cards_white, R.id.ss_CardsImage, R.id.ss_CardsTxtView, AppCategory.CARDS.getCategoryType()));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Casual, false, R.drawable.cat_casual_white, R.drawable.cat_casual_white, R.id.ss_CasualImage, R.id.ss_CasualTxtView, AppCategory.CASUAL.getCategoryType()));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Puzzle, false, R.drawable.cat_puzzle_white, R.drawable.cat_puzzle_white, R.id.ss_PuzzleImage, R.id.ss_PuzzleTxtView, AppCategory.BRAIN.getCategoryType()));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Racing, false, R.drawable.cat_racing_white, R.drawable.cat_racing_white, R.id.ss_RacingImage, R.id.ss_RacingTxtView, AppCategory.RACING.getCategoryType()));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Sports, false, R.drawable.cat_sports_white, R.drawable.cat_sports_white, R.id.ss_SportsImage, R.id.ss_SportsTxtView, AppCategory.SPORTS_GAMES.getCategoryType()));

            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_category_layout, buttons);
        }

        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_price_layout))
        {
            final ArrayList<ToggleButtonDetails> buttons = new ArrayList<ToggleButtonDetails>();

            // The data values true, false and null are what doSearch turns into FREE, PAID and
            // ALL.
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Free, false, true));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Paid, false, false));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Any, true, null));

            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_price_layout, buttons);
        }

        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_maturity_layout))
        {
            final ArrayList<ToggleButtonDetails> buttons = new ArrayList<ToggleButtonDetails>();

            // MEDIUM_MATURITY is the flagged entry here and also the fallback doSearch uses when
            // nothing is selected.
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Everyone, false, AppContentRating.EVERYONE));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Low, false, AppContentRating.LOW_MATURITY));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Medium, true, AppContentRating.MEDIUM_MATURITY));
            buttons.add(new ToggleButtonDetails(R.id.ss_toggleBtn_High, false, AppContentRating.HIGH_MATURITY));

            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_maturity_layout, buttons);
        }
    }

    @Override
    protected final IActivityLaunchActionType getHierarchyRootType() {
        return ActionType.SEARCH;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The cursor is closed but the field is not cleared; display relies on isClosed to notice
        // this and read a new one.
        if (null != _autoCompleteCursor)
        {
            if (LogManager.getVerboseLogging()) {
                LogManager.logDebug("Closing auto complete cursor.");
            }

            _autoCompleteCursor.close();
        }
    }

    @Override
    public final int getContentView() {
        return R.layout.search_layout;
    }

    @Override
    protected TabType getTabType()
    {
        // SearchFilterOverlay overrides this with NO_MENU.
        return TabType.SEARCH;
    }

    @Override
    protected final void configureSearch()
    {
        // Do not configure search, since this is a search!
        ViewUtil.gone(this, R.id.sidemenu_search_button);
    }

    @Override
    public boolean onSearchRequested()
    {
        // The search key is routed through a click on the search button, so it runs the same
        // handler. The method returns true whether or not the button exists.
        final Button searchImageButton = (Button)ViewUtil.getView(this, R.id.search_searchButton);

        if (null != searchImageButton) {
            searchImageButton.performClick();
        }

        return true;
    }

    @Override
    protected void display()
    {
        // Stored in the static field so the item-click listener and SearchPageHandler see the box
        // of the page displayed last.
        _autoCompleteTextView = (SearchAutoCompleteTextView)ViewUtil.getView(this, R.id.sidemenu_search_text);

        // The cursor is read before the box is wired (the first display comes before onResume),
        // and read again when none was obtained or onPause has closed it.
        if (null == _autoCompleteCursor || _autoCompleteCursor.isClosed())
        {
            _autoCompleteCursor = getFrameworkApplication().getServiceManager().getSearchService().readAppListCursor("");

            // A null cursor is reported here only under verbose logging. The warning below reports
            // it regardless.
            if (LogManager.getVerboseLogging())
            {
                if (null == _autoCompleteCursor) {
                    LogManager.logWarning("Unable to get valid auto complete cursor, auto-complete will be disabled.");
                } else {
                    LogManager.logDebug("Got valid auto complete cursor.");
                }
            }
        }

        // With no cursor the box gets no adapter and so no suggestions, but it is still shown and
        // focused and the search button still works.
        if (null != _autoCompleteCursor)
        {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose("displaySearchBox() -- auto-complete is available..");
            }

            // A new adapter is built on each display, over the cursor that is current.
            _autoCompleteCursorAdapter = new SearchCursorAdapter(this, _autoCompleteCursor);
            _autoCompleteTextView.setAdapter(_autoCompleteCursorAdapter);

            _autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                         {
                                                             @Override
                                                             public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long rowId)
                                                             {
                                                                 try
                                                                 {
                                                                     // The clicked item is a row of the suggestion
                                                                     // cursor; column 1 is read as the app id and column
                                                                     // 2 as its name.
                                                                     final Cursor c = (Cursor)adapterView.getItemAtPosition(position);

                                                                     if (null != c)
                                                                     {
                                                                         final String appId = c.getString(1);
                                                                         final String appName = c.getString(2);

                                                                         if (LogManager.getVerboseLogging()) {
                                                                             LogManager.logDebug("Click --> appId " + appId + ", name " + appName);
                                                                         }

                                                                         // initiate the selected app display page activity
                                                                         _autoCompleteTextView.setText("");

                                                                         //Hides the keyboard after a search input
                                                                         InputMethodManagerUtil.hideSoftInputFromWindow(SearchPage.this);

                                                                         // parseLong throws on an id that is not numeric; the
                                                                         // catch below handles it, and then no page is
                                                                         // opened.
                                                                         ActivityManager.Instance.startAction(SearchPage.this, ActionType.GAME_DETAILS, new GameDetailsInitialData(Long.parseLong(appId), UserAppRelationSource.SEARCH));
                                                                     }
                                                                 }
                                                                 catch (Throwable thr)
                                                                 {
                                                                     // Failures are logged only under verbose logging;
                                                                     // otherwise they are dropped.
                                                                     if (LogManager.getVerboseLogging()) {
                                                                         LogManager.logVerbose(thr, "Failed to handle auto complete text view click.");
                                                                     }
                                                                 }
                                                             }
                                                         }
            );
        }
        else
        {
            LogManager.logWarning("displaySearchBox() -- auto-complete is NOT available..");
        }

        // Focus goes to the box each time the page is displayed, whether or not auto-complete is
        // available.
        _autoCompleteTextView.requestFocus();

        ViewUtil.visible(_autoCompleteTextView);

        final ToggleButtonGroup sortGroup     = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Sort);
        final ToggleButtonGroup categoryGroup = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Category);
        final ToggleButtonGroup priceGroup    = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Price);
        final ToggleButtonGroup maturityGroup = (ToggleButtonGroup)ViewUtil.getView(this, R.id.search_toggleBtnGrp_Maturity);

        // All four groups are required; if any is missing the search button gets no listener.
        if ((null != sortGroup) && (null != categoryGroup) && (null != priceGroup) && (null != maturityGroup))
        {
            final SearchPageHandler handler = new SearchPageHandler(sortGroup, categoryGroup, priceGroup, maturityGroup);

            ViewUtil.setOnClickListenerForView(this, R.id.search_searchButton, new View.OnClickListener() { @Override public void onClick(View view) { handler.doSearch(); }});
        }
    }

    /**
     * Unlike the overlay's FilterHandler, this handler always builds new criteria and adds the
     * typed search term.
     */
    private final class SearchPageHandler
    {
        private ToggleButtonGroup sortGroups;
        private ToggleButtonGroup categoryGroups;
        private ToggleButtonGroup priceGroups;
        private ToggleButtonGroup maturityGroups;

        SearchPageHandler(ToggleButtonGroup sortGroups, ToggleButtonGroup categoryGroups, ToggleButtonGroup priceGroups, ToggleButtonGroup maturityGroups)
        {
            this.sortGroups     = sortGroups;
            this.categoryGroups = categoryGroups;
            this.priceGroups    = priceGroups;
            this.maturityGroups = maturityGroups;
        }

        public final void doSearch()
        {
            try
            {
                // The first selected rating is used, or MEDIUM_MATURITY when the selection is
                // empty.
                final AppContentRating cr = Iterables.getFirst(
                        maturityGroups.getSelectedData(AppContentRating.MEDIUM_MATURITY),
                        AppContentRating.MEDIUM_MATURITY);

                // RELEVANT is the sort type when nothing is selected.
                final AppSearchType sortType = Iterables.getFirst(
                        sortGroups.getSelectedData(AppSearchType.RELEVANT),
                        AppSearchType.RELEVANT);

                // Only positive category ids are kept; selected values [5, 0] give [5].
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

                // A new criteria object is built on every click, so nothing carries over from an
                // earlier search.
                final AppSearchCriteria asp = new AppSearchCriteria(sortType, cr, categoryIds);

                // The text is read from the static box at click time. Text that is empty or only
                // whitespace leaves the search term unset.
                final String autoCompleteText = _autoCompleteTextView.getText().toString().trim();
                if (!Strings.isNullOrEmpty(autoCompleteText)) {
                    asp.setSearchTerm(autoCompleteText.trim());
                }

                // As in the overlay, a null or missing price value gives ALL, true gives FREE and
                // false gives PAID.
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

                ActivityManager.Instance.startAction(SearchPage.this, ActionType.SEARCH_RESULTS, asp);
            }
            catch (Throwable e)
            {
                // Any throwable is caught and logged as a warning, so a failure never leaves the
                // click listener.
                LogManager.logWarning(e, "Failed to perform search from the search filter overlay.");
            }
        }
    }
}
