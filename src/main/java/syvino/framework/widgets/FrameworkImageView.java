package syvino.framework.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.graphics.INetworkImageType;

/**
 * Extended {@link ImageView} with network image loading features. Developers are
 * encouraged to use this class instead of the standard ImageView.
 */
public class FrameworkImageView extends ImageView {
	//
	// Private Fields.
	private INetworkImageType imageType = null; // initially unknown
	private String imageUri;
	private volatile boolean portraitMode = false;
	
	//
	// FrameworkImageView Constructors.
    public FrameworkImageView(Context context) {
        super(context);
    }

    public FrameworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final INetworkImageType getImageType() {
		return imageType;
	}

	public final String getImageUri() {
		return imageUri;
	}

	// Set image from network. If loading fails no image is displayed.
	public final void setNetworkImage(String uri) {
		// Zero means no resource, so the view stays empty while loading, for an empty uri and on
		// failure.
		setNetworkImage(uri, 0, 0);
	}
	
	// Set image from network. If loading fails defaultResource is displayed.
	public final void setNetworkImage(String uri, int defaultResource) {
		// The same resource is also the loading stub, so it shows from the start and stays if the
		// load fails.
		setNetworkImage(uri, defaultResource, defaultResource);
	}
	
	// Set a typed image from network, remembering its type and uri. The container is not used here.
	public final void setNetworkImage(INetworkImageType type, String uri, Object imageContainer) {
		setNetworkImage(type, uri, 0);
	}

	// Set a typed image from network, remembering its type and uri. If loading fails defaultResource is displayed.
	public final void setNetworkImage(INetworkImageType type, String uri, int defaultResource) {
		this.imageType = type;
		this.imageUri = uri;
		setNetworkImage(uri, defaultResource, defaultResource);
	}

	// Set image from network. loadingResource is shown while loading; if loading fails defaultResource is displayed.
    private void setNetworkImage(String uri, int defaultResource, int loadingResource) {
        // Any failure while building options or starting the load is swallowed, so a bad uri never
        // throws to the caller. It is logged only when verbose logging is on.
        try {
        	// get the global ImageLoader instance
        	final ImageLoader loader = ImageLoader.getInstance();
        	
        	// display options
        	final DisplayImageOptions options = new DisplayImageOptions.Builder()
        		.resetViewBeforeLoading()
	            .cacheInMemory()
	            .cacheOnDisc()
	            .showStubImage(loadingResource)
	            .showImageForEmptyUri(defaultResource)
	            .showImageOnFail(defaultResource)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .displayer(new FadeInBitmapDisplayer(300)) // animate the image as it appears in the ImageView
	            .build();
        	
            // display image asynchronously
            loader.displayImage(uri, this, options);
        } catch (Throwable t) {
            if (LogManager.getVerboseLogging())
                LogManager.logVerbose(t, "FrameworkImageView: [setNetworkImage] Exception while setting network image, uri: %s.", uri);
        }
    }
}
