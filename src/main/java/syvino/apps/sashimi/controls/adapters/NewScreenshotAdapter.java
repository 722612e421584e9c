/*
 * Feeds a list of at most five app screenshots into image views, either as sized thumbnails or as
 * screen-filling images, and can put a video preview in the first slot. The constructor trims the
 * list. When the shared display settings hold no screen height yet, it also fills in the default
 * display's width and height. getView picks one of two render paths, which inflate the item layout
 * and attach a holder only when no view is passed in. It then uses the holder's stored position to
 * decide whether the image must be loaded again. RenderingOptions turns density-independent sizes
 * into pixels for the thumbnail path, and ImageDisplaySettings carries the choices both paths
 * read.
 */
package syvino.apps.sashimi.controls.adapters;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.entities.ImageTypes;
import syvino.entities.apps.AppScreenshot;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.graphics.INetworkImageType;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.services.app.AppActivity;

import java.util.List;

public final class NewScreenshotAdapter extends ArrayAdapter<AppScreenshot>
{
    /**
     * Shared with the caller: the constructor writes the measured screen size into this same
     * object rather than a copy.
     */
    private ImageDisplaySettings imageDisplaySettings;
    private AppActivity activity;
    /**
     * Passed unchanged to each setNetworkImage call; the adapter never reads it itself.
     */
    private Object imageContainer;
    /**
     * Image shown in the video slot at position 0 in place of a screenshot.
     */
    private String featureGraphicUrl;

    public NewScreenshotAdapter(final AppActivity activity, final Object imageContainer,
        final List<AppScreenshot> screenshots, final String featureGraphicUrl, final ImageDisplaySettings imageSettings)
    {

        // The super call must come first, so the list is trimmed by a static helper; the adapter
        // holds the trimmed list, which may be a view of the caller's list rather than the list
        // itself.
        super(activity, R.layout.screenshot_item, LimitScreenshots(screenshots));

        this.activity = activity;
        this.imageContainer = imageContainer;
        this.featureGraphicUrl = featureGraphicUrl;
        this.imageDisplaySettings = imageSettings;

        if (this.imageDisplaySettings != null)
        {
            // A height at or below zero means no size was set yet; a positive height already on
            // the settings is left alone.
            if (this.imageDisplaySettings.getClientScreenHeight() <= 0)
            {
                final WindowManager wm = activity.getWindowManager();

                // With no window manager or display the screen size keeps its prior value, and the
                // full-screen path then sizes images from it.
                if (wm == null)
                {
                    if (LogManager.getVerboseLogging())
                    {
                        LogManager.logVerbose("NewScreenshotAdapter: Exception when getting the window manager.");
                    }
                }
                else
                {
                    final Display d = wm.getDefaultDisplay();

                    if (d == null)
                    {
                        if (LogManager.getVerboseLogging())
                        {
                            LogManager.logVerbose("NewScreenshotAdapter: Exception when getting the default display.");
                        }
                    }
                    else
                    {
                        // These writes reach the private fields of the nested settings class
                        // directly, which Java allows inside the enclosing class; the settings
                        // class has no setters.
                        this.imageDisplaySettings.clientScreenWidth = d.getWidth();
                        this.imageDisplaySettings.clientScreenHeight = d.getHeight();
                    }
                }
            }
        }
    }

    @Override
    public final boolean hasStableIds()
    {
        // Ids come from ArrayAdapter, which uses the position, so they stay stable only while the
        // list is not changed.
        return true;
    }

    @Override
    public final View getView(final int pos, View vw, final ViewGroup vwGroup)
    {
        try
        {
            // Both render paths return a passed-in view untouched, so this choice only shapes
            // views created here.
            if (imageDisplaySettings.getIsThumbnail() == true)
            {
                vw = renderInAContainer(vw);
            }
            else
            {
                vw = renderFullScreen(vw);
            }

            // A view whose holder was never attached, for example because setup threw after
            // inflation, yields a null holder and is returned without an image.
            final Object tagObject = vw.getTag();
            final ScreenshotItemHolder holder = (tagObject == null ?
                null : (ScreenshotItemHolder)tagObject
            );

            if (holder != null)
            {
                // Only fill the image view if it has no image yet or it showed another position.
                if (Strings.isNullOrEmpty(holder.screenshot.getImageUri()) == true || holder.position != pos)
                {
                    // The holder's position starts at -1, so a new view always loads. A recycled
                    // view last used for position 3 and asked for 3 again keeps its image if it
                    // has one, but asked for 4 it reloads.
                    holder.position = pos;

                    // The first slot shows the video when requested.
                    final boolean isVideoSlotRequested = (imageDisplaySettings.includeVideo() && pos == 0);

                    // With includeVideo on, position 0 shows the feature graphic and the
                    // screenshot stored at index 0 is not displayed; every other position shows
                    // its own screenshot.
                    if (isVideoSlotRequested == true)
                    {
                        holder.screenshot.setNetworkImage(
                            ImageTypes.SCREENSHOT_VIDEO,
                            featureGraphicUrl,
                            imageContainer
                        );

                        // There is the play button.
                        ViewUtil.visible(ViewUtil.getView(vw, R.id.screenshot_play_btn));
                    }
                    else
                    {
                        // There is no play button.
                        ViewUtil.gone(ViewUtil.getView(vw, R.id.screenshot_play_btn));

                        // getItem reads the trimmed list, so only the first five screenshots can
                        // reach this point.
                        final AppScreenshot appScreenshot = getItem(pos);

                        if (appScreenshot != null)
                        {
                            if (LogManager.getVerboseLogging())
                            {
                                LogManager.logVerbose("NewScreenshotAdapter: setting the screenshot, %s :: %s.",
                                    imageDisplaySettings.getNetworkType(), appScreenshot.getImageUrl()
                                );
                            }

                            // Uses the settings' image type, which starts as the thumbnail type,
                            // for each non-video slot.
                            holder.screenshot.setNetworkImage(
                                imageDisplaySettings.getNetworkType(),
                                appScreenshot.getImageUrl(),
                                imageContainer
                            );
                        }
                        else if (LogManager.getVerboseLogging())
                        {
                            LogManager.logVerbose("NewScreenshotAdapter: The app screenshot is null.");
                        }
                    }
                }
            }
            else if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose("NewScreenshotAdapter: The screenshot holder is null.");
            }
        }
        catch (final Throwable e)
        {
            // Any failure, including null settings, is swallowed and logged only when verbose
            // logging is on. The view is still returned, and it may be null if inflation failed.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "NewScreenshotAdapter: Exceptions when getting a view.");
            }
        }

        return vw;
    }

    /**
     * Thumbnail path: inflates a new item view only when none is passed, sizes the image from the
     * pixel values in RenderingOptions and crops it to fill that box.
     */
    private View renderInAContainer(View vw)
    {
        if (vw == null)
        {
            try
            {
                final LayoutInflater inflater = activity.getLayoutInflater();
                vw = inflater.inflate(R.layout.screenshot_item, null);

                final ScreenshotItemHolder holder = new ScreenshotItemHolder();
                holder.screenshot = (FrameworkImageView)ViewUtil.getView(vw, R.id.screenshot_image);

                // A null renderingOptions throws here; the exception is caught below and the
                // already inflated view is returned without its holder.
                final RenderingOptions renderingOptions = imageDisplaySettings.renderingOptions;

                // Set dimensions.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    renderingOptions.getScreenshotWidth(), renderingOptions.getScreenshotHeight()
                );

                // Add margins.
                params.setMargins(
                    renderingOptions.getMarginLeft(), renderingOptions.getMarginTop(),
                    renderingOptions.getMarginRight(), renderingOptions.getMarginBottom()
                );

                // Change layout params.
                holder.screenshot.setLayoutParams(params);

                // Set scale type.
                holder.screenshot.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The tag is set last, so only a fully set-up view carries a holder.
                vw.setTag(holder);
            }
            catch (final Throwable e)
            {
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(e, "NewScreenshotAdapter: Exception when rendering in a container.");
                }
            }
        }

        return vw;
    }

    /**
     * Full-screen path: sizes the image to the measured screen and fits it inside without
     * cropping; with no measured size both values are 0.
     */
    private View renderFullScreen(View vw)
    {
        if (vw == null)
        {
            try
            {
                final LayoutInflater inflater = activity.getLayoutInflater();
                vw = inflater.inflate(R.layout.screenshot_item, null);

                final ScreenshotItemHolder holder = new ScreenshotItemHolder();
                holder.screenshot = (FrameworkImageView)ViewUtil.getView(vw, R.id.screenshot_image);

                // Set dimensions.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    imageDisplaySettings.getClientScreenWidth(), imageDisplaySettings.getClientScreenHeight()
                );

                // Change layout params.
                holder.screenshot.setLayoutParams(params);
                // ImageView only applies these maximums when it adjusts its bounds; here they
                // repeat the fixed layout size.
                holder.screenshot.setMaxWidth(imageDisplaySettings.getClientScreenWidth());
                holder.screenshot.setMaxHeight(imageDisplaySettings.getClientScreenHeight());

                // Set scale type.
                holder.screenshot.setScaleType(ImageView.ScaleType.FIT_CENTER);

                vw.setTag(holder);
            }
            catch (final Throwable e)
            {
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(e, "NewScreenshotAdapter: Exception when rendering in a container.");
                }
            }
        }

        return vw;
    }

    /**
     * Returns a view over the first five items of a longer list, backed by the caller's list, or
     * the list itself otherwise. For 8 screenshots items 0 to 4 are kept; for 3 all are kept. A
     * null list throws inside the try, is logged, and null is returned.
     */
    private static List<AppScreenshot> LimitScreenshots(final List<AppScreenshot> screenshots)
    {
        // At most this many screenshots are shown.
        final int maximumNumberOfScreenshots = 5;

        try
        {
            if (maximumNumberOfScreenshots < screenshots.size())
            {
                return screenshots.subList(0, maximumNumberOfScreenshots);
            }
        }
        catch (final Throwable e)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "NewScreenshotAdapater: Exception when limiting screenshots.");
            }
        }

        return screenshots;
    }

    /**
     * Thumbnail size and margins, converted once from dp to whole pixels at construction.
     */
    public static final class RenderingOptions
    {
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;
        private int screenshotWidth;
        private int screenshotHeight;

        /**
         * Width and height arrive in dp. Left and right margins are 2 dp each, and top and bottom
         * stay 0. At density 2.0 a 100 by 150 dp request gives 200 by 300 px with 4 px side
         * margins.
         */
        public RenderingOptions(final Resources res, final int screenshotWidth, final int screenshotHeight)
        {
            this.screenshotWidth = getPixels(res, screenshotWidth);
            this.screenshotHeight = getPixels(res, screenshotHeight);

            this.marginLeft = getPixels(res, 2);
            this.marginRight = getPixels(res, 2);
        }

        /**
         * Converts dp to pixels through the display metrics and truncates toward zero, so 2 dp at
         * density 1.5 gives 3 px and 1 dp gives 1 px. Missing resources or metrics give 0.
         */
        private static int getPixels(final Resources res, final int dp)
        {
            if (res == null)
            {
                return 0;
            }

            final DisplayMetrics metrics = res.getDisplayMetrics();

            if (metrics == null)
            {
                return 0;
            }

            return ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
        }

        public final int getMarginLeft()
        {
            return marginLeft;
        }

        public final int getMarginTop()
        {
            return marginTop;
        }

        public final int getMarginRight()
        {
            return marginRight;
        }

        public final int getMarginBottom()
        {
            return marginBottom;
        }

        public final int getScreenshotWidth()
        {
            return screenshotWidth;
        }

        public final int getScreenshotHeight()
        {
            return screenshotHeight;
        }
    }

    /**
     * Options read on each getView. isThumbnail starts true and the image type starts as the
     * thumbnail type. Both screen dimensions start at 0 until the adapter constructor measures
     * them.
     */
    public static final class ImageDisplaySettings
    {
        private boolean includeVideo;
        private boolean isThumbnail = true;
        private RenderingOptions renderingOptions;
        private INetworkImageType networkImageType = ImageTypes.SCREENSHOT_THUMBNAIL;
        private int clientScreenWidth;
        private int clientScreenHeight;

        public ImageDisplaySettings(final boolean includeVideo, final RenderingOptions renderingOptions)
        {
            this.includeVideo = includeVideo;
            this.renderingOptions = renderingOptions;
        }

        public final int getClientScreenWidth()
        {
            return clientScreenWidth;
        }

        public final int getClientScreenHeight()
        {
            return clientScreenHeight;
        }

        public final boolean includeVideo()
        {
            return includeVideo;
        }

        public final INetworkImageType getNetworkType()
        {
            return networkImageType;
        }

        public final boolean getIsThumbnail()
        {
            return isThumbnail;
        }
    }

    // For managing the holding of views for controls.
    protected final static class ScreenshotItemHolder
    {
        /**
         * Image view found in the inflated layout; its current image URI is checked before any
         * reload.
         */
        FrameworkImageView screenshot;
        /**
         * Starts at -1, which no list position takes.
         */
        int position = -1;
    }
}
