/*
 * Fills the details view's tag cloud frame with a rotating TagCloudView built from the AppDetail's
 * review tags, or hides the wrapper, title and frame when there is nothing to show. setupTagCloud
 * drops blank tags, stops and detaches the cloud left in the view's tagCloudView field by an
 * earlier call, cuts the list to a screen-size cap in limitNumberOfTags, then builds the new cloud
 * at the frame's current size. The tagCloudView field is the state shared between calls, and every
 * path that hides the cloud because there are no tags also sets it to null.
 */
package syvino.apps.sashimi.controls;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppTag;
import syvino.entities.apps.UserApp;
import syvino.entities.visualization.Tag;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.visualization.TagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rotating tag cloud from an app's review tags. Each details view keeps its current
 * cloud, so the next call can stop it and detach it.
 */
public final class GameDetailsView_TagCloud {

    public static void setupTagCloud(GameDetailsView gameDetailsView, UserApp app, AppDetail appDetail) {

        // If the frame is missing, the method returns at once and leaves any cloud already held in
        // tagCloudView untouched.
        ViewGroup tagCloudFrame = (ViewGroup) ViewUtil.getView(gameDetailsView, R.id.game_details_tag_cloud_frame);

        if (tagCloudFrame == null) {
            return;
        }

        // A null list means "hide the cloud". It stays null when app or appDetail is null, or when
        // the detail has no review tags.
        List<Tag> tags = null;

        if (app != null && appDetail != null) {

            List<AppTag> appTags = appDetail.getAppReviewTags();

            if (appTags == null) {
                // No review tags: tags stays null and the cloud is hidden below.
            } else {

                tags = new ArrayList<Tag>();

                for (AppTag appTag : appTags) {

                    // Null entries and tags with null or empty text are skipped. A list made only
                    // of blank tags therefore ends up empty and is hidden, just like a missing
                    // list.
                    if (appTag != null && !Strings.isNullOrEmpty(appTag.getTagText())) {
                        tags.add(appTag.toTag());
                    }
                }
            }
        }

        if (tags == null || tags.size() <= 0) {
            hideTagCloud(gameDetailsView);
            // The old cloud is stopped and removed from the frame before the field is cleared, so
            // a cloud from an earlier call does not stay on screen.
            if (gameDetailsView.tagCloudView != null) {
                gameDetailsView.tagCloudView.stopRotating();
                tagCloudFrame.removeView(gameDetailsView.tagCloudView);
            }
            gameDetailsView.tagCloudView = null;
            return;
        }

        try {

            if (gameDetailsView.tagCloudView != null) {
                gameDetailsView.tagCloudView.stopRotating();
                tagCloudFrame.removeView(gameDetailsView.tagCloudView);
            }

            // limitNumberOfTags returns null when the size lookup fails, and that result takes the
            // hide branch below.
            tags = limitNumberOfTags(gameDetailsView, tags);

            if (tags == null || tags.size() <= 0) {
                hideTagCloud(gameDetailsView);
                gameDetailsView.tagCloudView = null;
                return;
            }

            // The cloud is sized from the frame's width and height as they are at this moment.
            // Android reports both as 0 until the frame has been laid out.
            gameDetailsView.tagCloudView = new TagCloudView(gameDetailsView.getContext(), tagCloudFrame.getWidth(), tagCloudFrame.getHeight(), tags);

            tagCloudFrame.addView(gameDetailsView.tagCloudView);
            gameDetailsView.tagCloudView.startRotating();

            ViewUtil.visible(gameDetailsView, R.id.game_details_tag_cloud_wrapper);
            ViewUtil.visible(gameDetailsView, R.id.game_details_tag_cloud_title);
            ViewUtil.visible(gameDetailsView, R.id.game_details_tag_cloud_frame);

        } catch (Throwable e) {

            // Any exception here, including one from the TagCloudView constructor, is logged and
            // leads to the whole section being hidden.
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "NewGameDetailsView: Exception while setting up the tag cloud.");
            }

            hideTagCloud(gameDetailsView);
        }
    }

    /**
     * Caps the list at 15 tags on large and xlarge screens and at 12 on all others. For example,
     * 20 tags on a normal screen become the first 12. The result is a subList view of the input,
     * not a copy. It is null when gameDetailsView is null or the lookup throws.
     */
    private static List<Tag> limitNumberOfTags(GameDetailsView gameDetailsView, List<Tag> tags) {

        List<Tag> limitedTags = null;

        if (gameDetailsView != null) {

            try {

                // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the screen size
                // class and drops the other layout bits.
                switch (gameDetailsView.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        limitedTags = tags.subList(0, Math.min(tags.size(), 15));
                        break;
                    default:
                        limitedTags = tags.subList(0, Math.min(tags.size(), 12));
                        break;
                }

            } catch (Throwable e) {

                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(e, "Exception while choosing the maximum number of tags to display.");
                }
            }
        }

        return limitedTags;
    }

    private static void hideTagCloud(GameDetailsView gameDetailsView) {

        ViewUtil.gone(gameDetailsView, R.id.game_details_tag_cloud_wrapper);
        ViewUtil.gone(gameDetailsView, R.id.game_details_tag_cloud_title);
        ViewUtil.gone(gameDetailsView, R.id.game_details_tag_cloud_frame);
    }

}
