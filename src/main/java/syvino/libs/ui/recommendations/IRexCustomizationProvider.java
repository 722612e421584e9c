package syvino.libs.ui.recommendations;

import android.view.View;

import syvino.libs.ui.controls.ToggleButtonGroup;

/**
 * When user requests for re-recommendation, he/she may customize the recommendations. This interface provides contracts for it.
 */
public interface IRexCustomizationProvider {
    /**
     * Gets the pricing/monetization model to be used for recommendations.
     */
    ToggleButtonGroup getPriceGroups();
    /**
     * Sets the pricing/monetization model to be used for recommendations.
     */
    void setPriceGroups(ToggleButtonGroup priceGroups);

    /**
     * Gets the category to be used for recommendations.
     */
    ToggleButtonGroup getCategoryGroups();
    /**
     * Sets the category to be used for recommendations.
     */
    void setCategoryGroups(ToggleButtonGroup categoryGroups);

    /**
     * Submit the customizations.
     */
    void submitCustomization();

    /**
     * Hide the caller.
     */
    void dismiss();

    /**
     * Used for simplification method for easier access of this parent.
     */
    View findViewById(int id);
}
