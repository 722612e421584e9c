package syvino.libs.ui.listeners;

import syvino.entities.apps.UserApp;

/**
 * Listener for rating actions.
 */
public interface IRateAppListener {
    /**
     * Before rating is performed.
     * @param app The app that's being rated.
     * @param ratingFromUserPending The rating value supplied by user that's pending submission.
     * @param ratingFromUserOld The older rating value provided by user from previous attempt, if any.
     */
    void onPreRate(UserApp app, short ratingFromUserPending, short ratingFromUserOld);

    /**
     * After rating is performed.
     * @param app The app that's being rated.
     * @param ratingFromUserSubmitted The rating value supplied by user that was submitted.
     * @param ratingFromUserOld The older rating value provided by user from previous attempt, if any.
     */
    void onPostRate(UserApp app, short ratingFromUserSubmitted, short ratingFromUserOld);

    /**
     * Rating failed for some reason.
     * @param app The app that's being rated.
     * @param ratingFromUserPending The rating value supplied by user that's pending submission.
     * @param ratingFromUserOld The older rating value provided by user from previous attempt, if any.
     */
    void onRateFailure(UserApp app, short ratingFromUserPending, short ratingFromUserOld);
}
