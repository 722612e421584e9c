/*
 * Drives the recommendation customization dialog. getCustomizeButtonListener opens the dialog with
 * the provider's cached preferences, or first fetches them from the recommendation service while a
 * loading indicator shows. setupCustomization stores the dialog's category and price toggle groups
 * on the provider and wires its submit and cancel buttons. buildUserPreferences reads those groups
 * back through the provider into a UserPreferences object and dispatches a submission event.
 */
package syvino.libs.ui.utils;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import syvino.apps.toro.R;
import syvino.entities.apps.AppCategory;
import syvino.entities.apps.AppCategoryFactory;
import syvino.entities.users.UserPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.services.HttpRequestCallback;
import syvino.libs.ui.controls.ToggleButtonGroup;
import syvino.libs.ui.recommendations.IRexCustomizationProvider;
import syvino.libs.ui.recommendations.IRexDisplayProvider;
import syvino.services.ServiceManager;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;

import java.util.ArrayList;
import java.util.List;

public final class RecommendationUIUtil {

    public static OnClickListener getCustomizeButtonListener(final IRexDisplayProvider provider,
                                        final ServiceManager serviceManager) {
        return new OnClickListener() {
            @Override
            public final void onClick(final View view) {
                try {
                    if (view != null) {
                        // The button is disabled before opening so repeated taps can't start
                        // several dialogs or fetches; this listener turns it back on only in the
                        // catch below.
                        view.setClickable(false);
                    }

                    final UserPreferences userPreferences = provider.getUserPreferences();
                    if (userPreferences != null) {
                        provider.showCustomizeDialog(userPreferences);
                    } else {
                        // With no cached preferences the fetch path runs. Both callback outcomes
                        // hide the indicator, cache a result on the provider so later taps skip
                        // the fetch, and then open the dialog.
                        provider.showLoadingIndicator();
                        HttpRequestCallback<UserPreferences> callback = new HttpRequestCallback<UserPreferences>() {
                            @Override
                            public final void onResponse(UserPreferences userPreferences) {
                                provider.hideLoadingIndicator();
                                final UserPreferences actualUserPrefs
                                            = ((userPreferences != null) ? userPreferences : new UserPreferences(null, true, false));
                                provider.setUserPreferences(actualUserPrefs);
                                provider.showCustomizeDialog(actualUserPrefs);
                            }

                            @Override
                            public final void onFailure(Throwable error) {
                                LogManager.logError(error, "Error occurred while getting user preferences");
                                provider.hideLoadingIndicator();
                                UserPreferences actualUserPrefs = new UserPreferences(null, true, false);
                                provider.setUserPreferences(actualUserPrefs);
                                provider.showCustomizeDialog(actualUserPrefs);
                            }
                        };
                        // Exceptions thrown inside the callback after this call has returned are
                        // not caught by the surrounding try, so they don't re-enable the view.
                        serviceManager.getRecommendationService().getUserPreferences(provider, callback);
                    }
                } catch (Throwable error) {
                    // Re-enable the button only when showing the dialog failed
                    if (view != null) {
                        view.setClickable(true);
                    }
                }
            }
        };
    }

    public static void setupCustomization(final IRexCustomizationProvider provider) {
        try {
            // A view of the wrong type throws ClassCastException, which the catch logs as a
            // warning. A missing view stores null. buildUserPreferences later reads these groups
            // through getPriceGroups and getCategoryGroups.
            ToggleButtonGroup categoryGroups = (ToggleButtonGroup) provider.findViewById(R.id.rex_toggleBtnGrp_Category);
            provider.setCategoryGroups(categoryGroups);

            ToggleButtonGroup priceGroups = (ToggleButtonGroup) provider.findViewById(R.id.rex_toggleBtnGrp_Price);
            provider.setPriceGroups(priceGroups);

            // Attach submit button click listener
            Button submitButton = (Button) provider.findViewById(R.id.rex_customize_submit);
            // A missing button is skipped, leaving the dialog without that action.
            if (submitButton != null) {
                submitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Submit applies the customization before dismissing; cancel below only
                        // dismisses.
                        provider.submitCustomization();
                        provider.dismiss();
                    }
                });
            }

            // Attach cancel button click listener
            ImageButton cancelButton = (ImageButton) provider.findViewById(R.id.rex_customize_cancel);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        provider.dismiss();
                    }
                });
            }
        } catch (Throwable error) {
            LogManager.logWarning(error, "Failed to set up personalization button.");
        }
    }

    public static UserPreferences buildUserPreferences(final IRexCustomizationProvider provider,
                                    UserPreferences userPreferences, final EventDispatcher eventDispatcher) {
        // Mutates and returns the passed object rather than a copy. Any exception, such as from a
        // null userPreferences or unset groups, is logged as a warning, and the object is returned
        // as it stands.
        try {
            // Price preference
            final boolean DEFAULT_PRICE_FILTER = true;
            boolean includeFree = DEFAULT_PRICE_FILTER;
            boolean includePaid = DEFAULT_PRICE_FILTER;
            // Only the first selected price value counts. With nothing selected, both flags stay
            // true. True gives free apps only (includeFree true, includePaid false), and false
            // gives paid apps only.
            Boolean isFreeUpTop = Iterables.getFirst(provider.getPriceGroups().getSelectedData(null), null);
            if (isFreeUpTop != null) {
                includeFree = (true == isFreeUpTop);
                includePaid = (false == isFreeUpTop);
            }

            // Category preference
            List<Integer> unselectedCategoriesList = Lists.newArrayList(Iterables.filter(
                    provider.getCategoryGroups().getUnselectedData(AppCategory.UNKNOWN.getCategoryType()), new Predicate<Integer>() {
                @Override
                public final boolean apply(Integer value) {
                    // Keeps only positive ids, so zero and negative values from getUnselectedData
                    // never become excluded categories; for unselected ids 3, 0 and 7, only 3 and
                    // 7 are mapped.
                    return (value > 0);
                }
            }));
            List<AppCategory> excludedCategoriesList = new ArrayList<AppCategory>(unselectedCategoriesList.size());
            for (int unselectedCategory : unselectedCategoriesList) {
                excludedCategoriesList.add(AppCategoryFactory.getAppCategory(unselectedCategory));
            }

            // The setters run only after all reading has succeeded, so a failure while reading the
            // groups leaves userPreferences unchanged.
            userPreferences.setExcludedCategories(excludedCategoriesList);
            userPreferences.setIncludeFreeApps(includeFree);
            userPreferences.setIncludePaidApps(includePaid);

            eventDispatcher.dispatchEvent(new UserAppEvent(UserAppEventType.USER_SUBMITTED_PREFERENCES));
        } catch (Throwable error) {
            LogManager.logWarning(error, "Failed to setup submission of user preferences.");
        }
        return userPreferences;
    }

}
