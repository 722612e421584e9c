/*
 * A dialog that lets the user enter a search term and pick a sort order, categories, price and
 * maturity. It fills these from an existing criteria object and passes a newly built criteria to a
 * listener. The constructors register the toggle-button layouts in the static map on
 * ToggleButtonGroup, keyed by layout id. They also set the listener, the host activity and the
 * starting criteria. onActivityCreated finds the views, applies the criteria to the toggle groups,
 * and wires the Enter key and the search button. The button calls SearchPageHandler.doSearch,
 * which reads the selections back into a criteria object, submits it and dismisses the dialog.
 */
package syvino.apps.sashimi.fragments.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.sashimi.listener.SearchSubmitListener;
import syvino.apps.toro.R;
import syvino.entities.apps.AppCategory;
import syvino.entities.apps.AppCategoryFactory;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppSearchType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.SystemUtil;
import syvino.libs.ui.controls.ToggleButtonDetails;
import syvino.libs.ui.controls.ToggleButtonGroup;
import syvino.services.app.AppActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends DialogFragment {

    /**
     * Receives the built criteria. Only the private constructor sets it, so after the no-arg
     * constructor it is null and onActivityCreated dismisses at once.
     */
    private SearchSubmitListener listener;
    /**
     * Criteria used to fill the controls. After the private constructor it is never null, because
     * a default object is put in place of a null argument.
     */
    private AppSearchCriteria searchCriteria;
    /**
     * Host activity, set by the private constructor. The Enter-key handler uses its context to
     * look up the input method service.
     */
    AppActivity activity;
    /**
     * Set to true only by the private constructor. When false, the edit text, sort group and sort
     * label are hidden.
     */
    private boolean showEditText;

    /**
     * Public no-arg constructor, which Android needs to recreate a DialogFragment. Every other
     * constructor chains here, so the map registration below runs for every instance.
     */
    public SearchDialog() {
        super();
        // Uses a frameless dialog style with the tap-out theme.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_TapOut);
        // Register the toggle button layouts shared by all search dialogs, once.
        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_sort_layout)) {
            // Sort buttons carry an AppSearchType as data, which doSearch reads back through
            // getSelectedData.
            ArrayList<ToggleButtonDetails> details = new ArrayList<ToggleButtonDetails>();
            details.add(new ToggleButtonDetails(R.id.ss_NewestTxtView, true, AppSearchType.NEWEST));
            details.add(new ToggleButtonDetails(R.id.ss_MostLikedTxtView, false, AppSearchType.TOPRATED));
            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_sort_layout, details);
        }
        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_category_layout)) {
            ArrayList<ToggleButtonDetails> details = new ArrayList<ToggleButtonDetails>();
            // Category buttons carry the category type as an Integer. The button-to-category
            // pairing (Action to ARCADE, Puzzle to BRAIN, Sports to SPORTS_GAMES) must match the
            // switch in onActivityCreated, or saved categories will light the wrong button.
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Action, false, R.drawable.cat_arcade_white, R.drawable.cat_arcade_white, R.id.ss_ActionImage, R.id.ss_ActionTxtView, Integer.valueOf(AppCategory.ARCADE.getCategoryType())));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Cards, false, R.drawable.cat_cards_white, R.drawable.cat_cards_white, R.id.ss_CardsImage, R.id.ss_CardsTxtView, Integer.valueOf(AppCategory.CARDS.getCategoryType())));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Casual, false, R.drawable.cat_casual_white, R.drawable.cat_casual_white, R.id.ss_CasualImage, R.id.ss_CasualTxtView, Integer.valueOf(AppCategory.CASUAL.getCategoryType())));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Puzzle, false, R.drawable.cat_puzzle_white, R.drawable.cat_puzzle_white, R.id.ss_PuzzleImage, R.id.ss_PuzzleTxtView, Integer.valueOf(AppCategory.BRAIN.getCategoryType())));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Racing, false, R.drawable.cat_racing_white, R.drawable.cat_racing_white, R.id.ss_RacingImage, R.id.ss_RacingTxtView, Integer.valueOf(AppCategory.RACING.getCategoryType())));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Sports, false, R.drawable.cat_sports_white, R.drawable.cat_sports_white, R.id.ss_SportsImage, R.id.ss_SportsTxtView, Integer.valueOf(AppCategory.SPORTS_GAMES.getCategoryType())));
            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_category_layout, details);
        }
        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_price_layout)) {
            ArrayList<ToggleButtonDetails> details = new ArrayList<ToggleButtonDetails>();
            // Price data is a three-way Boolean: true for free, false for paid, null for any.
            // doSearch turns it back into an AppCostType. The entry flagged true here is Any,
            // which matches the ALL cost of the default criteria.
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Free, false, Boolean.valueOf(true)));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Paid, false, Boolean.valueOf(false)));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Any, true, (Boolean) null));
            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_price_layout, details);
        }
        if (!ToggleButtonGroup.BUTTON_DETAILS_MAP.containsKey(R.layout.search_filter_maturity_layout)) {
            ArrayList<ToggleButtonDetails> details = new ArrayList<ToggleButtonDetails>();
            // Maturity buttons carry the rating enum itself. Medium is the entry flagged true,
            // which matches the MEDIUM_MATURITY default used both by the private constructor and
            // by doSearch.
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Everyone, false, AppContentRating.EVERYONE));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Low, false, AppContentRating.LOW_MATURITY));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_Medium, true, AppContentRating.MEDIUM_MATURITY));
            details.add(new ToggleButtonDetails(R.id.ss_toggleBtn_High, false, AppContentRating.HIGH_MATURITY));
            ToggleButtonGroup.BUTTON_DETAILS_MAP.put(R.layout.search_filter_maturity_layout, details);
        }
    }

    /**
     * Stores the collaborators and turns on the text field and sort controls. A null criteria is
     * replaced by RELEVANT sort, MEDIUM_MATURITY, a null category list and cost ALL.
     */
    private SearchDialog(final AppActivity activity, final AppSearchCriteria searchCriteria, final SearchSubmitListener listener) {
        this();
        this.activity = activity;
        this.listener = listener;
        this.showEditText = true;
        AppSearchCriteria _searchCriteria = searchCriteria;
        if (_searchCriteria == null) {
            _searchCriteria = new AppSearchCriteria(AppSearchType.RELEVANT, AppContentRating.MEDIUM_MATURITY, null);
            _searchCriteria.setAppCostType(AppCostType.ALL);
        }
        this.searchCriteria = _searchCriteria;
    }

    /**
     * Public entry point. It delegates to the private constructor, so the criteria defaulting and
     * showEditText = true apply.
     */
    public SearchDialog(final AppActivity activity, final AppSearchCriteria searchCriteria, final SearchSubmitListener listener, final byte b) {
        this(activity, searchCriteria, listener);
    }

    @Override
    public View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
        // Tapping outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        // Inflates with attachToRoot false because the dialog framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.sashimi_search_dialog_layout, container, false);
    }

    @Override
    public void onActivityCreated(final android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog recreated by the framework has no listener to submit to, so it is closed.
        if (null == listener) {
            dismiss();
            return;
        }
        try {
            // With no root view there is nothing to wire; the method logs only when verbose
            // logging is on and leaves the dialog inert.
            View searchDialogRootView = getView();
            if (searchDialogRootView == null) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose("View is null for the search dialog.");
                }
                return;
            }

            final EditText text = (EditText) searchDialogRootView.findViewById(R.id.search_editText);
            final TextView sortLabel = (TextView) searchDialogRootView.findViewById(R.id.search_txtView_Sort);
            final ToggleButtonGroup sortGroups = (ToggleButtonGroup) searchDialogRootView.findViewById(R.id.search_toggleBtnGrp_Sort);
            final ToggleButtonGroup categoryGroups = (ToggleButtonGroup) searchDialogRootView.findViewById(R.id.search_toggleBtnGrp_Category);
            final ToggleButtonGroup priceGroups = (ToggleButtonGroup) searchDialogRootView.findViewById(R.id.search_toggleBtnGrp_Price);
            final ToggleButtonGroup maturityGroups = (ToggleButtonGroup) searchDialogRootView.findViewById(R.id.search_toggleBtnGrp_Maturity);

            // Every listener below is attached inside this check, so if any of these five views is
            // missing, the dialog shows but the search button does nothing.
            if (text != null && sortGroups != null && categoryGroups != null && priceGroups != null && maturityGroups != null) {
                if (showEditText) {
                    text.setVisibility(View.VISIBLE);
                    sortGroups.setVisibility(View.VISIBLE);
                    sortLabel.setVisibility(View.VISIBLE);
                }
                else {
                    text.setVisibility(View.GONE);
                    sortGroups.setVisibility(View.GONE);
                    sortLabel.setVisibility(View.GONE);
                }

                if (null != searchCriteria) {
                    // A failure while applying the criteria is caught here, so the key and button
                    // listeners below are still attached.
                    try {
                        String searchTerm = searchCriteria.getSearchTerm();
                        if (!Strings.isNullOrEmpty(searchTerm) && null != text) {
                            text.setText(searchTerm);
                        }
                        AppSearchType searchType = searchCriteria.getSearchType();
                        if (null != sortGroups && null != searchType) {
                            // RELEVANT, the default sort, has no button, so it falls to default
                            // and the sort group keeps its layout state.
                            switch (searchType) {
                                case NEWEST:
                                    sortGroups.setActiveToggleButton(R.id.ss_NewestTxtView);
                                    break;
                                case TOPRATED:
                                    sortGroups.setActiveToggleButton(R.id.ss_MostLikedTxtView);
                                    break;
                                default:
                                    break;
                            }
                        }
                        List<Integer> categoryIds = searchCriteria.getCategoryIds();
                        if (null != categoryGroups && null != categoryIds) {
                            // Clears all categories first so that only the saved ones end up
                            // active. A null list, as in the default criteria, skips this step and
                            // leaves the layout's own selection.
                            categoryGroups.unselectAll();
                            for (Integer catId : categoryIds) {
                                // Category ids with no matching button fall to default and are
                                // skipped.
                                AppCategory category = AppCategoryFactory.getAppCategory(catId);
                                switch (category) {
                                    case ARCADE:
                                        categoryGroups.setActiveToggleButton(R.id.ss_toggleBtn_Action);
                                        break;
                                    case CARDS:
                                        categoryGroups.setActiveToggleButton(R.id.ss_toggleBtn_Cards);
                                        break;
                                    case CASUAL:
                                        categoryGroups.setActiveToggleButton(R.id.ss_toggleBtn_Casual);
                                        break;
                                    case BRAIN:
                                        categoryGroups.setActiveToggleButton(R.id.ss_toggleBtn_Puzzle);
                                        break;
                                    case RACING:
                                        categoryGroups.setActiveToggleButton(R.id.ss_toggleBtn_Racing);
                                        break;
                                    case SPORTS_GAMES:
                                        categoryGroups.setActiveToggleButton(R.id.ss_toggleBtn_Sports);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        AppCostType costType = searchCriteria.getAppCostType();
                        if (null != priceGroups && null != costType) {
                            // ALL maps to the Any button. For example, default criteria activate
                            // Any, and a saved FREE activates Free.
                            switch (costType) {
                                case FREE:
                                    priceGroups.setActiveToggleButton(R.id.ss_toggleBtn_Free);
                                    break;
                                case PAID:
                                    priceGroups.setActiveToggleButton(R.id.ss_toggleBtn_Paid);
                                    break;
                                case ALL:
                                    priceGroups.setActiveToggleButton(R.id.ss_toggleBtn_Any);
                                    break;
                                default:
                                    break;
                            }
                        }
                        AppContentRating contentRating = searchCriteria.getContentRating();
                        if (null != maturityGroups && null != contentRating) {
                            switch (contentRating) {
                                case EVERYONE:
                                    maturityGroups.setActiveToggleButton(R.id.ss_toggleBtn_Everyone);
                                    break;
                                case LOW_MATURITY:
                                    maturityGroups.setActiveToggleButton(R.id.ss_toggleBtn_Low);
                                    break;
                                case MEDIUM_MATURITY:
                                    maturityGroups.setActiveToggleButton(R.id.ss_toggleBtn_Medium);
                                    break;
                                case HIGH_MATURITY:
                                    maturityGroups.setActiveToggleButton(R.id.ss_toggleBtn_High);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    catch (Throwable t) {
                        if (LogManager.getVerboseLogging()) {
                            LogManager.logVerbose(t, "Failed to configure search dialog.");
                        }
                    }
                }
                // The handler holds the same view objects, so it reads the selection as it is at
                // click time, not as it was at setup.
                final SearchPageHandler handler = new SearchPageHandler(text, sortGroups, categoryGroups, priceGroups, maturityGroups);

                text.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(final View v, final int keyCode, final android.view.KeyEvent event) {
                        boolean retVal = false;
                        // Reacts only to the key-down of Enter, so the matching key-up is not
                        // handled twice. Enter only hides the keyboard; the search still needs the
                        // button.
                        if (KeyEvent.KEYCODE_ENTER == keyCode && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            try {
                                final InputMethodManager imm = (InputMethodManager) SystemUtil.getSystemService(activity.getContext(), Context.INPUT_METHOD_SERVICE);
                                if (null != imm) {
                                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                                    // The key is consumed only when the input method manager was
                                    // found. Otherwise false is returned and the EditText handles
                                    // Enter normally.
                                    retVal = true;
                                }
                            }
                            catch (Throwable t) {
                                LogManager.logWarning(t, "Failed to handle enter key press.");
                            }
                        }
                        return retVal;
                    }
                });
                // The search button is the only path to doSearch. If it is missing, the dialog can
                // show filters but never submit.
                final Button searchButton = (Button) searchDialogRootView.findViewById(R.id.search_searchButton);
                if (null != searchButton) {
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            handler.doSearch();
                        }
                    });
                }
            }
        }
        catch (Throwable t) {
            // Any setup failure is swallowed and shown only in verbose logs, leaving a partly
            // wired dialog.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to set up the search dialog");
            }
        }
    }

    /**
     * An inner, non-static class so that doSearch can reach the enclosing fragment's listener and
     * getDialog.
     */
    final class SearchPageHandler {

        private final EditText searchText;
        private final ToggleButtonGroup sortGroups;
        private final ToggleButtonGroup categoryGroups;
        private final ToggleButtonGroup priceGroups;
        private final ToggleButtonGroup maturityGroups;

        SearchPageHandler(final EditText searchText, final ToggleButtonGroup sortGroups, final ToggleButtonGroup categoryGroups, final ToggleButtonGroup priceGroups, final ToggleButtonGroup maturityGroups) {
            this.searchText = searchText;
            this.sortGroups = sortGroups;
            this.categoryGroups = categoryGroups;
            this.priceGroups = priceGroups;
            this.maturityGroups = maturityGroups;
        }

        /**
         * Reads every group into a new AppSearchCriteria, submits it to the listener, then
         * dismisses. Building a new object means the criteria passed to the constructor is never
         * changed.
         */
        public final void doSearch() {
            AppSearchCriteria searchCriteria;
            try {
                // The same default goes to getSelectedData and to getFirst, so an empty result
                // still yields MEDIUM_MATURITY. The first selected rating wins.
                final AppContentRating contentRating = com.google.common.collect.Iterables.getFirst(maturityGroups.getSelectedData(AppContentRating.MEDIUM_MATURITY), AppContentRating.MEDIUM_MATURITY);
                // With no sort button active the result is RELEVANT. With Newest active it is
                // NEWEST.
                final AppSearchType sortBy = com.google.common.collect.Iterables.getFirst(sortGroups.getSelectedData(AppSearchType.RELEVANT), AppSearchType.RELEVANT);
                // Only real categories (positive ids) are kept.
                final List<Integer> appCategoryIds = com.google.common.collect.Lists.newArrayList(com.google.common.collect.Iterables.filter(categoryGroups.getSelectedData(Integer.valueOf(AppCategory.UNKNOWN.getCategoryType())), new com.google.common.base.Predicate<Integer>() {
                    @Override
                    public boolean apply(final Integer input) {
                        // Example: selected data of 5 and 0 gives the list [5]; the UNKNOWN
                        // category type passed as the fallback is kept only if it is positive.
                        return input > 0;
                    }
                }));
                searchCriteria = new AppSearchCriteria(sortBy, contentRating, appCategoryIds);
                // Only a non-empty term is set, and it is trimmed. A term of only spaces passes
                // this check and is stored as an empty string.
                final String searchTerm = searchText.getText().toString();
                if (!Strings.isNullOrEmpty(searchTerm)) {
                    searchCriteria.setSearchTerm(searchTerm.trim());
                }

                // A null fallback means no price selection gives null, which becomes ALL below.
                // Example: Paid selected gives false, which becomes PAID.
                final Boolean isFree = com.google.common.collect.Iterables.getFirst(priceGroups.getSelectedData(null), null);
                final AppCostType cost;

                if (null == isFree) {
                    cost = AppCostType.ALL;
                }
                else if (isFree) {
                    cost = AppCostType.FREE;
                }
                else {
                    cost = AppCostType.PAID;
                }

                searchCriteria.setAppCostType(cost);

                // Submits before dismissing. If submitSearch throws, the catch below logs a
                // warning and the dialog stays open with its selections.
                listener.submitSearch(searchCriteria);
                getDialog().dismiss();
            }
            catch (Throwable t) {
                LogManager.logWarning(t, "Failed to perform search from the search filter overlay.");
            }
        }
    }
}
