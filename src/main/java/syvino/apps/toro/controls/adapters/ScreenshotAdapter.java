package syvino.apps.toro.controls.adapters;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import syvino.apps.toro.entities.ImageTypes;
import syvino.entities.apps.AppScreenshot;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.graphics.INetworkImageType;
import syvino.framework.widgets.FrameworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used with Gallery to display app screenshots. It uses the
 * display settings to determine which image URL to use.
 *
 */
public final class ScreenshotAdapter extends BaseAdapter{
    
    /**
     * The activity context.
     */
    private final Activity activity;
    
    /**
     * The list of screenshots.
     */
    private List<AppScreenshot> screenshots;
    
    /**
     * The settings to use when loading the images.
     */
    private ImageDisplaySettings imageDisplaySettings;
    
    /**
     * The entity containing the screenshots.
     */
    private final UserApp userApp;
    
    /**
     * The container using the screenshots.
     */
    private final Object imageContainer;
    
    /**
     * Writes the current screen size into the passed settings object, so the caller's instance
     * changes too. The screenshot list is built only after that, inside the same try.
     */
    public ScreenshotAdapter(final Activity argActivity, final Object theImageContainerObj,
            final UserApp theUserApp, final ImageDisplaySettings argImageDisplaySettings) {
        
        this.activity = argActivity;
        this.userApp = theUserApp;
        this.imageContainer = theImageContainerObj;
        this.imageDisplaySettings = argImageDisplaySettings;
        try {
            // Get the screen size in order to properly size images.
            final WindowManager wm = argActivity.getWindowManager();
            if (wm != null) {
                
                final Display display = wm.getDefaultDisplay();
                if (display != null) {
                    
                    // Sizes are in pixels. They later size the full-size screenshot views.
                    this.imageDisplaySettings.setClientScreenWidth(display.getWidth());
                    this.imageDisplaySettings.setClientScreenHeight(display.getHeight());
                    
                }
            }
            
            this.screenshots = new ArrayList<AppScreenshot>();
            if (this.userApp != null && this.userApp.getAppDetail() != null) {
                
                this.screenshots = this.userApp.getAppDetail().getScreenshots();
                
                // Only need the first five screenshots.
                if (5 < this.screenshots.size()) {
                    
                    // subList returns a view backed by the app detail's list. For example, 8
                    // screenshots leave only indices 0 to 4 visible here.
                    this.screenshots = this.screenshots.subList(0, 5);
                    
                }
            }
        } catch (Throwable t) {
            
            if (LogManager.getVerboseLogging()) {
                
                LogManager.logVerbose(t, "Exception in the constructor of ScreenshotAdapter.");
                
            }
        }
    }

    /**
     * Ids come from image URL hashes, so an id stays the same while the screenshot list is
     * unchanged.
     */
    @Override
    public final boolean hasStableIds() { return true; }
    
    @Override
    public final long getItemId(final int i) {
        
        long rv = 0L;
        // Without an app the id is always 0.
        if (this.userApp != null) {
            
            try {
                
                final AppScreenshot screenshot = this.getScreenshot(this.screenshots, i);
                
                if (screenshot != null) {
                    
                    // The video slot has no screenshot, so it keeps id 0. Two screenshots with the
                    // same URL get the same id.
                    rv = screenshot.getImageUrl().hashCode();
                    
                }
            } catch (Throwable t) {
                
                if (LogManager.getVerboseLogging()) {
                    
                    LogManager.logVerbose(t, "Exception when getting the item id in ScreenshotAdapter.");
                    
                }
            }
        }
        
        return rv;
        
    }

    @Override
    public final int getCount() {
        
        // The video slot adds one position in front. For example, 5 screenshots plus video gives
        // 6.
        int numScreenshots = this.screenshots.size();
        if (this.imageDisplaySettings.includeVideo()) {
            
            numScreenshots += 1;
        }
        
        return numScreenshots;
        
    }

    @Override
    public final Object getItem(final int i) { return this.getScreenshot(this.screenshots, i); }

    @Override
    public final View getView(final int i, final View theConvertView, final ViewGroup theViewGroup) {
            
        // A new view is created on every call; the convert view is never reused.
        final FrameworkImageView fiv = new FrameworkImageView(this.activity);
        // The video slot is tried first. If it renders nothing (not the video position, no feature
        // graphic, or an error), the image path runs. At position 0 with video on, that path gets
        // a null screenshot and leaves the view empty.
        if (!this.renderVideoScreenshot(fiv, i)) {
            
            this.renderImageScreenshot(fiv, i, this.screenshots);
            
        }
        
        return fiv;
        
    }

    /**
     * This will size the ImageView based on how we use images.
     * @param argImageView
     */
    private void configureImageViewForContainer(final FrameworkImageView argImageView) {
        
        // Without settings or rendering options the view keeps its default layout and scaling.
        if (this.imageDisplaySettings == null) {
            
            if (LogManager.getVerboseLogging()) {

                LogManager.logVerbose("Image display settings cannot be null for gallery.");

            }
        } else {

            final RenderingOptions renderingOptions = this.imageDisplaySettings.getRenderingOptions();
            if (renderingOptions == null) {

                if (LogManager.getVerboseLogging()) {

                    LogManager.logVerbose("You must specify rendering options for the image display settings.");

                }
            } else {

                // Thumbnails are cropped to fill the fixed size from the rendering options.
                argImageView.setLayoutParams(new Gallery.LayoutParams(renderingOptions.getWidth(), renderingOptions.getHeight()));
                argImageView.setAdjustViewBounds(true);
                argImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
    
    /**
     * This will render an image in the passed-in image view and returns true if
     * successful.
     * @param argImageView
     * @param index
     * @param argScreenshotList
     * @return
     */
    private boolean renderImageScreenshot(final FrameworkImageView argImageView, final int index, final List<AppScreenshot> argScreenshotList) {
        
        // Returns false if the view is null, no screenshot exists at the index, an exception
        // occurs, or the network type is neither screenshot type.
        boolean succeeded = false;
        if (argImageView != null) {
            
            try {
                
                final AppScreenshot screenShot = this.getScreenshot(argScreenshotList, index);
                
                if (screenShot == null) {
                
                    if (LogManager.getVerboseLogging()) {

                        LogManager.logVerbose("The screenshot returned was null.");

                    }
                } else {
                    
                    // Types are compared by reference. A thumbnail gets the standard URL at the
                    // rendering-options size; a full screenshot gets the high-res URL fitted to
                    // the screen size.
                    if (ImageTypes.SCREENSHOT_THUMBNAIL == this.imageDisplaySettings.getNetworkType()) {
                    
                        this.configureImageViewForContainer(argImageView);
                        
                        argImageView.setNetworkImage(screenShot.getImageUrl());
                        succeeded = true;
                    } else if (ImageTypes.SCREENSHOT == this.imageDisplaySettings.getNetworkType()) {
                        
                        // Full screenshots are bounded by the screen size set in the constructor
                        // and keep their aspect ratio.
                        argImageView.setLayoutParams(new Gallery.LayoutParams(this.imageDisplaySettings.getClientScreenWidth(), this.imageDisplaySettings.getClientScreenHeight()));
                        argImageView.setAdjustViewBounds(true);
                        argImageView.setMaxWidth(this.imageDisplaySettings.getClientScreenWidth());
                        argImageView.setMaxHeight(this.imageDisplaySettings.getClientScreenHeight());
                        argImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        
                        argImageView.setNetworkImage(screenShot.getHighResImageUrl());
                        succeeded = true;
                    } 
                }
            } catch (Throwable t) {
                
                if (LogManager.getVerboseLogging()) {
                    
                    LogManager.logVerbose(t, "Exception when trying ot render an image screenshot.");
                    
                }        
            }
        }
        
        return succeeded;
        
    }
    
    /**
     * This will render a video screenshot if required. It returns true if 
     * a screenshot was successfully displayed.
     * @param argImageView
     * @param i
     * @return
     */
    private boolean renderVideoScreenshot(final FrameworkImageView argImageView, final int i) {
        
        boolean succeeded = false;
        // Renders only at the video position. The slot shows the app's feature graphic, not a
        // video frame.
        if (argImageView != null && this.isVideoPosition(i)) {
                            
            try {
                
                // A null app or app detail throws here and is caught, giving false.
                if (this.userApp.getAppDetail().getFeatureGraphicUrl() != null) {
                    
                    this.configureImageViewForContainer(argImageView);
                    
                    argImageView.setNetworkImage(this.userApp.getAppDetail().getFeatureGraphicUrl());
                    succeeded = true;
                    
                }
            } catch (Throwable t) {
                
                if (LogManager.getVerboseLogging()) {
                    
                    LogManager.logVerbose(t, "Exception when trying to render a video screenshot.");
                    
                }
            }
        }
        
        return succeeded;
        
    }
    
    /**
     * This will return the screenshot at the given position. Keep in mind that there may also
     * be a video screenshot in the position list.
     * @param argScreenshotList - The list of screenshots to use.
     * @param argPosition - The position of the data item.
     * @return
     */
    private AppScreenshot getScreenshot(final List<AppScreenshot> argScreenshotList, int argPosition) {
        
        if (this.isVideoPosition(argPosition)) {
            
            // Can't return a screenshot for the video position.
            return null;
        }
        
        // With video on, positions shift down by one. For example, position 3 reads list index 2.
        // An index past the end throws, and getItem does not catch it.
        return argScreenshotList.get(this.imageDisplaySettings.includeVideo() ? argPosition - 1 : argPosition);
        
    }
    
    /**
     * This is true if the passed-in position is the position of the video, which is always 
     * the first one if it is included at all.
     * @param argPosition - The position to check.
     * @return
     */
    private boolean isVideoPosition(final int argPosition) {
        
        // Only position 0 can be the video slot, and only while video is included.
        return this.imageDisplaySettings.includeVideo() && argPosition == 0;
        
    }
    
    /**
     * These options define how the image is sized.
     *
     */
    public static final class RenderingOptions {
    
        /**
         * The screenshot width.
         */
        private int screenshotWidth;
    
        /**
         * The screenshot height.
         */
        private int screenshotHeight;

        /**
         * 
         * Constructor.
         *
         */
        public RenderingOptions() { }

        /**
         * 
         * Constructor with the size a thumbnail or the feature graphic is shown at.
         *
         */
        public RenderingOptions(final int screenshotWidth, final int screenshotHeight) {

            this.screenshotWidth = screenshotWidth;
            this.screenshotHeight = screenshotHeight;
        }


        /**
         * @return the screenshotWidth
         */
        public final int getWidth() {
        
            return this.screenshotWidth;
        }


        /**
         * @return the screenshotHeight
         */
        public final int getHeight() {
        
            return this.screenshotHeight;
        }


    }
    
    /**
     * This represents the settings for the image display.
     *
     */
    public static final class ImageDisplaySettings {
        
        /**
         * The width of the client screen.
         */
        private int clientScreenWidth;
        
        /**
         * The height of the client screen.
         */
        private int clientScreenHeight;
        
        /**
         * The network type.
         */
        private INetworkImageType networkType;
        
        /**
         * The rendering options to use with the Image View.
         */
        private RenderingOptions renderingOptions;
        
        /**
         * Identifies whether the video screenshot should be included.
         */
        private boolean includeVideo;
        
        /**
         * Constructor.
         *
         */
        public ImageDisplaySettings() { }

        /**
         * @return the clientScreenWidth
         */
        public final int getClientScreenWidth() {
        
            return this.clientScreenWidth;
        }

        /**
         * @param clientScreenWidth the clientScreenWidth to set
         */
        public final void setClientScreenWidth(final int clientScreenWidth) {
        
            this.clientScreenWidth = clientScreenWidth;
        }

        /**
         * @return the clientScreenHeight
         */
        public final int getClientScreenHeight() {
        
            return this.clientScreenHeight;
        }

        /**
         * @param clientScreenHeight the clientScreenHeight to set
         */
        public final void setClientScreenHeight(final int clientScreenHeight) {

            this.clientScreenHeight = clientScreenHeight;
        }

        /**
         * @return the includeVideo
         */
        public final boolean includeVideo() {
        
            return this.includeVideo;
        }

        /**
         * Turns off the video screenshot.
         */
        public final void setExcludeVideo() {

            this.includeVideo = false;
        }

        /**
         * @return the networkType
         */
        public final INetworkImageType getNetworkType() {
        
            return this.networkType;
        }

        /**
         * Sets the network type to the full-size screenshot type.
         */
        public final void setIsFullSize() {
        
            this.networkType = ImageTypes.SCREENSHOT;
        }

        /**
         * @return the renderingOptions
         */
        public final RenderingOptions getRenderingOptions() {
        
            return this.renderingOptions;
        }

        /**
         * @param argRenderingOptions the renderingOptions to set
         */
        public final void setRenderingOptions(final RenderingOptions argRenderingOptions) {
        
            this.renderingOptions = argRenderingOptions;
        }     
    }

}
