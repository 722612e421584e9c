/*
 * Holds the games list's query options as public fields that MyGames reads and writes directly,
 * and turns a spinner position into a matching set of those options plus a no-results message.
 * setOptionsFromSpinnerPosition first sets defaults, then overrides them per position, then forces
 * name sort and clears categories for positions that do not allow customization. The two static
 * helpers store and read the spinner position in a Bundle under one shared key, and reading
 * returns 0 when nothing was saved.
 */
package syvino.apps.toro.pages;

import android.content.Context;
import android.os.Bundle;

import syvino.apps.toro.R;
import syvino.entities.apps.AppFilterType;
import syvino.entities.apps.AppSearchType;
import syvino.entities.apps.AppSortOrder;
import syvino.framework.diagnostics.LogManager;

import java.util.List;

public final class MyGamesSearchOptions
{
    public AppSearchType searchType = AppSearchType.INSTALLED;
    public AppSortOrder sortOrder = AppSortOrder.APPNAME;
    public List<Integer> categoryIds = null;
    public AppFilterType filterType = AppFilterType.ALL;
    public boolean ratedItems = false;
    public int handleAppAfterRating = 0;
    public String noResultsText = "";
    public boolean supportsCustomization = false;

    /**
     * Used only to resolve the no-results string resource.
     */
    private Context context;

    public MyGamesSearchOptions(final Context context)
    {
        this.context = context;
    }

    public final void setOptionsFromSpinnerPosition(final int position)
    {
        // These defaults apply to any position outside 0 to 6; such a position leaves id at 0, so
        // noResultsText keeps its previous text.
        searchType = AppSearchType.PENDINGRATING;
        filterType = AppFilterType.ALL;
        sortOrder = AppSortOrder.MOSTUSED;
        handleAppAfterRating = 1;
        supportsCustomization = false;
        ratedItems = false;
        int id = 0;

        switch (position)
        {
            case 0:
                searchType = AppSearchType.INSTALLED;
                sortOrder = AppSortOrder.APPNAME;
                supportsCustomization = true;
                id = R.string.my_games_no_installed;
                break;
            case 1:
                searchType = AppSearchType.USAGE;
                sortOrder = AppSortOrder.RECENTLYUSED;
                supportsCustomization = true;
                id = R.string.my_games_no_played;
                break;
            case 2:
                searchType = AppSearchType.USAGE;
                sortOrder = AppSortOrder.MOSTUSED;
                supportsCustomization = true;
                id = R.string.my_games_no_played;
                break;
            case 3:
                // Unrated games
                searchType = AppSearchType.PENDINGRATING;
                filterType = AppFilterType.ALL;
                handleAppAfterRating = 1;
                id = R.string.my_games_no_unrated;
                ratedItems = true;
                break;
            case 4:
                searchType = AppSearchType.HASRATED;
                filterType = AppFilterType.RATED_UP_BY_USER;
                handleAppAfterRating = 2;
                id = R.string.my_games_no_rated;
                ratedItems = true;
                break;
            case 5:
                searchType = AppSearchType.HASRATED;
                filterType = AppFilterType.RATED_DOWN_BY_USER;
                handleAppAfterRating = 2;
                id = R.string.my_games_no_disliked;
                ratedItems = true;
                break;
            case 6:
                searchType = AppSearchType.SAVED;
                sortOrder = AppSortOrder.APPNAME;
                filterType = AppFilterType.ALL;
                id = R.string.my_games_no_saved;
                break;
            default:
                break;
        }

        // Only a position that picked a string changes the message.
        if (id > 0)
        {
            noResultsText = context.getString(id);
        }

        // For example, position 4 ends as HASRATED with RATED_UP_BY_USER, handleAppAfterRating 2,
        // name sort and no categories, while position 1 keeps USAGE, RECENTLYUSED and whatever
        // categoryIds were set before.
        if (!supportsCustomization)
        {
            sortOrder = AppSortOrder.APPNAME;
            categoryIds = null;
        }
    }

    /**
     * A null bundle or a missing key is logged through logVerbose without the verbose-logging
     * check used in the catch block, and the result stays 0.
     */
    public static int getSavedSpinnerPosition(final Bundle savedInstanceState)
    {
        int result = 0;

        try
        {
            if (savedInstanceState == null)
            {
                LogManager.logVerbose("savedInstanceState was null");
            }
            else if (savedInstanceState.containsKey("spinnerPositionKey"))
            {
                result = savedInstanceState.getInt("spinnerPositionKey");
            }
            else
            {
                LogManager.logVerbose("savedInstanceState did not contain key");
            }
        }
        catch (Throwable e)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "Exception while restoring spinner position");
            }
        }

        return result;
    }

    public static void saveSpinnerPosition(final int spinnerPosition, final Bundle outState)
    {
        try
        {
            // Uses the key that getSavedSpinnerPosition reads; a null outState throws
            // NullPointerException, which is caught and is logged only when verbose logging is on.
            outState.putInt("spinnerPositionKey", spinnerPosition);
        }
        catch (Throwable e)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "Exception while saving spinner state");
            }
        }
    }
}
