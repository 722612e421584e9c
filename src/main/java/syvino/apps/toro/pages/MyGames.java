/*
 * Shows the user's games in a list whose contents depend on a spinner choice and, for some
 * choices, on category and filter settings picked in a customize dialog. initialDisplay wires the
 * spinner and an InstalledAdapter to the list. display, later spinner changes and dialog
 * submissions all end in loadListItems, which copies the shared MyGamesSearchOptions into the
 * adapter before reloading. The scroll position is captured in onPause and reapplied once results
 * arrive. The spinner position survives activity recreation through the saved instance state
 * Bundle.
 */
package syvino.apps.toro.pages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.toro.R;
import syvino.apps.toro.controls.adapters.InstalledAdapter;
import syvino.apps.toro.controls.dialogs.MyGamesCustomizeDialog;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.apps.AppFilterType;
import syvino.entities.apps.AppsWrapper;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.NetworkErrorHandler;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.IActivityLaunchActionType;

import java.util.List;

/**
 * Acts as its own spinner listener, as the adapter's callback for removed apps and as the receiver
 * of the customize dialog's result.
 */
public class MyGames extends GameListActivity implements AdapterView.OnItemSelectedListener, InstalledAdapter.AppChangedListener, MyGamesCustomizeDialog.MyGamesCustomizeDialogListener
{
    private AppsWrapper data;
    private InstalledAdapter installedAdapter;
    /**
     * Built with this activity as its Context, which it uses only to look up the no-results
     * strings when a spinner position is applied.
     */
    private final MyGamesSearchOptions searchOptions = new MyGamesSearchOptions(this);
    /**
     * Category and filter choices last submitted from the customize dialog, kept so they can be
     * reapplied whenever the spinner returns to a customizable position, because applying a
     * position resets filterType to ALL.
     */
    private List<Integer> customizeCategoryIds = null;
    private AppFilterType customizeFilterType = AppFilterType.ALL;
    /**
     * False until the first onItemSelected callback has arrived; that first callback is consumed
     * without reloading.
     */
    private boolean initialSpinnerValueSet = false;
    /**
     * First visible row captured in onPause, or -1 when no scroll position is waiting to be
     * restored; lastIndexOffset is that row's top in pixels relative to the list.
     */
    int lastIndex = -1;
    int lastIndexOffset = 0;

    @Override
    public void onPause()
    {
        FrameworkListView gamesList = (FrameworkListView) ViewUtil.getView(this, R.id.me_games_list);

        if (gamesList != null)
        {
            lastIndex = gamesList.getFirstVisiblePosition();
            View v = gamesList.getChildAt(0);
            // A list with no child views has no row to measure, so the offset falls back to 0; a
            // partly scrolled-off first row gives a negative top, which setSelectionFromTop later
            // reproduces.
            lastIndexOffset = (v == null) ? 0 : v.getTop();
        }

        super.onPause();
    }

    @Override
    protected final IActivityLaunchActionType getHierarchyRootType()
    {
        return ActionType.MY_GAMES;
    }

    @Override
    protected final void display()
    {
        super.display();
        showLoadingIndicator();
        // Options are re-read from the spinner on every display, so the list follows the current
        // selection and the stored customization.
        loadSelectedItems();
    }

    /**
     * Restores the spinner position saved in onSaveInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Falls back to 0, the first spinner entry, when there is no saved state or no saved
            // key.
            final int spinnerPos = MyGamesSearchOptions.getSavedSpinnerPosition(savedInstanceState);
            Spinner ratedSpinner = (Spinner)ViewUtil.getView(this, R.id.me_subheader_spinner);

            if (ratedSpinner != null)
            {
                ratedSpinner.setSelection(spinnerPos);
            }
        }
        catch (Throwable e)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "Exception while restoring spinner state");
            }
        }
    }

    /**
     * Saves the spinner position so it can be restored in onCreate
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        try
        {
            Spinner spinner = (Spinner)ViewUtil.getView(this, R.id.me_subheader_spinner);

            if (spinner == null)
            {
                return;
            }

            int pos = spinner.getSelectedItemPosition();

            MyGamesSearchOptions.saveSpinnerPosition(pos, outState);
        }
        catch (Throwable e)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "Exception while saving spinner state");
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Show menu items
     */
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // loadSelectedItems shows or hides the view with the menu_filter id, depending on whether
        // the current position supports customization.
        getSupportMenuInflater().inflate(R.menu.toro_filter_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case R.id.menu_filter:
                // Display the customize dialog
                final MyGamesCustomizeDialog filter = new MyGamesCustomizeDialog(this, this, customizeCategoryIds, customizeFilterType);
                filter.setDimming();

                filter.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public final void onDismiss(final DialogInterface dialog)
                    {
                    }
                });

                // The animation style is set on the window attributes before show, so it applies
                // when the dialog appears.
                filter.getWindow().getAttributes().windowAnimations = R.style.Animations_CustomizeScreen;
                filter.show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public final int getContentView()
    {
        return R.layout.my_games_layout;
    }

    public final NetworkErrorHandler getNetworkErrorHandler()
    {
        return null;
    }

    protected final TabType getTabType()
    {
        return TabType.MY_GAMES;
    }

    public final void handleNoResults()
    {
        super.handleNoResults();
        // noResultsText holds the message chosen by the last spinner position applied to
        // searchOptions; the message and the list swap visibility, and handleResultsExist does the
        // reverse.
        ViewUtil.setText(this, R.id.me_games_no_results_text, searchOptions.noResultsText);
        ViewUtil.visible(this, R.id.me_games_no_results_text);
        ViewUtil.gone(this, R.id.me_games_list);
    }

    public final void handleResultsExist()
    {
        super.handleResultsExist();
        ViewUtil.gone(this, R.id.me_games_no_results_text);
        ViewUtil.visible(this, R.id.me_games_list);

        final FrameworkListView view = (FrameworkListView) ViewUtil.getView(this, R.id.me_games_list);
        if (view != null)
        {
            // Posted to the list so the adapter count and row positions are read after the list
            // has taken in the new results.
            view.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    int count = view.getAdapter().getCount();
                    // If the list shrank to or below the saved row, the selection is clamped to
                    // the last row, for example lastIndex 10 with 8 rows selects row 7; lastIndex
                    // keeps its value on this branch.
                    if (count <= lastIndex)
                    {
                        view.setSelection(count - 1);
                    }
                    else if (-1 != lastIndex)
                    {
                        view.setSelectionFromTop(lastIndex, lastIndexOffset);

                        // Reset to -1 after restoring, so later result updates do not scroll back
                        // to the old position.
                        lastIndex = -1;
                    }
                }
            });
        }
    }

    @Override
    protected final void initialDisplay()
    {
        super.initialDisplay();

        // Entries come from an array resource, and their positions are the ones mapped by
        // setOptionsFromSpinnerPosition.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.me_spinner_choices, R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner ratedSpinner = (Spinner)ViewUtil.getView(this, R.id.me_subheader_spinner);

        if (ratedSpinner == null)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("rated spinner is null");
            }
        }
        else
        {
            ratedSpinner.setAdapter(spinnerAdapter);
            // The listener is attached after the selection is set; the first selection callback is
            // absorbed by the initialSpinnerValueSet check in onItemSelected.
            ratedSpinner.setSelection(0);
            ratedSpinner.setOnItemSelectedListener(this);
        }

        showLoadingIndicator();

        // The adapter takes the search type current at this point, and loadListItems then pushes
        // the full option set before the first load.
        installedAdapter = new InstalledAdapter(this, this, this, data, searchOptions.searchType);
        FrameworkListView gamesList = (FrameworkListView) ViewUtil.getView(this, R.id.me_games_list);

        if (gamesList == null)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("gamesList is null");
            }
        }
        else
        {
            gamesList.setAdapter(installedAdapter);
        }

        loadListItems();
    }

    protected final boolean isInitializationComplete()
    {
        return true;
    }

    public final void loadListItems()
    {
        // Does nothing until initialDisplay has created the adapter.
        if (installedAdapter != null)
        {
            // Every option is copied on each call, so the adapter matches searchOptions whichever
            // path changed it.
            installedAdapter.setAppSearchType(searchOptions.searchType);
            installedAdapter.setSortOrder(searchOptions.sortOrder);
            installedAdapter.setCategoryIds(searchOptions.categoryIds);
            installedAdapter.setAppFilterType(searchOptions.filterType);
            installedAdapter.setRatedItems(searchOptions.ratedItems);
            installedAdapter.setHandleAppAfterRating(searchOptions.handleAppAfterRating);
            super.loadListItems();

            installedAdapter.reset();

            // The removal counter incremented by onAppRemoved starts over after each reload.
            installedAdapter.countToReset = 0;
        }
    }

    private void loadSelectedItems()
    {
        final Spinner ratedSpinner = (Spinner) ViewUtil.getView(this, R.id.me_subheader_spinner);
        if (ratedSpinner == null)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("ratedSpinner is null");
            }
        }
        else
        {
            // determine searchType based on spinner selection
            int selectedItem = ratedSpinner.getSelectedItemPosition();
            // If the spinner is missing, searchOptions keeps whatever values it last held.
            searchOptions.setOptionsFromSpinnerPosition(selectedItem);
        }

        // Customizable positions get the stored dialog categories and filter reapplied. Other
        // positions keep their own filter, have categoryIds cleared by searchOptions and hide the
        // filter menu item.
        if (searchOptions.supportsCustomization)
        {
            ViewUtil.visible(this, R.id.menu_filter);
            searchOptions.categoryIds = customizeCategoryIds;
            searchOptions.filterType = customizeFilterType;
            loadListItems();
        }
        else
        {
            ViewUtil.gone(this, R.id.menu_filter);
            loadListItems();
        }
    }

    public final void onAppRemoved()
    {
        // Called back from the adapter when an app is removed; loadListItems sets the count back
        // to 0.
        this.installedAdapter.countToReset++;
    }

    public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int pos, final long id)
    {
        // The first callback only sets the flag, so the selection made during setup does not start
        // a reload of its own; later user changes reload through loadSelectedItems.
        if (initialSpinnerValueSet)
        {
            loadSelectedItems();
        }
        else
        {
            initialSpinnerValueSet = true;
        }
    }

    public void onNothingSelected(final AdapterView<?> parentView)
    {
        // do nothing
    }

    @Override
    public final void onSubmit(final List<Integer> categoryIds, AppFilterType filterType)
    {
        // Stored here so the choices survive spinner changes, and in searchOptions so this reload
        // uses them at once.
        customizeCategoryIds = categoryIds;
        customizeFilterType = filterType;
        searchOptions.categoryIds = customizeCategoryIds;
        searchOptions.filterType = customizeFilterType;
        loadListItems();
    }
}
