/*
 * Supplies gallery items that show an app's screenshots, each in a new image view sized from the
 * screen. The constructor measures the default display once and pulls the screenshot list from the
 * app's details. When there are none it keeps an empty list, so getCount and getView never see a
 * null list. Item ids come from each screenshot's URL.
 */
package syvino.apps.sashimi.controls.adapters;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import syvino.apps.sashimi.entities.ImageTypes;
import syvino.entities.apps.App;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppScreenshot;
import syvino.framework.graphics.INetworkImageType;
import syvino.framework.widgets.FrameworkImageView;

import java.util.ArrayList;
import java.util.List;

public final class ScreenshotAdapter extends BaseAdapter
{
    private final Activity mActivity;
    protected App mApp;
    protected List<AppScreenshot> mScreenshots;
    /**
     * Set once in the constructor to the screen size minus 40 px in width and 80 px in height, for
     * example 440 by 720 on a 480 by 800 display.
     */
    private int mImageWidth, mImageHeight;
    private final Object mImageContainer;
    private INetworkImageType mImageType;

    public ScreenshotAdapter(final Activity activity, final Object container, final App app)
    {
        mActivity = activity;
        mImageContainer = container;
        mApp = app;
        mImageType = ImageTypes.SCREENSHOT;

        WindowManager wm = mActivity.getWindowManager();
        if (wm != null)
        {
            Display d = wm.getDefaultDisplay();
            if (d != null)
            {
                mImageWidth = d.getWidth() - 40;
                mImageHeight = d.getHeight() - 80;
            }
        }
        
        // A missing display, or one smaller than the subtracted margins, leaves a value at or
        // below 0, which is replaced by 150 px.
        if (mImageHeight <= 0)
        {
            mImageHeight = 150;
        }
        if (mImageWidth <= 0)
        {
            mImageWidth = 150;
        }

        if (mApp != null)
        {
            AppDetail appDetail = mApp.getAppDetail();
            
            if (appDetail != null)
            {
                mScreenshots = appDetail.getScreenshots();
            }
        }
        
        // An app without details or screenshots gets an empty list, so the gallery shows nothing
        // instead of failing.
        if (mScreenshots == null)
        {
            mScreenshots = new ArrayList<AppScreenshot>();
        }
    }

    @Override
    public final boolean hasStableIds()
    {
        return true;
    }

    @Override
    public final long getItemId(final int pos)
    {
        // The id is the URL's hash code, so two screenshots with the same URL share an id. It
        // falls back to 0 when the app or item is null, or when the lookup throws, such as for a
        // null URL or an out-of-range position.
        long id = 0;
        try
        {
            if (mApp != null)
            {
                final AppScreenshot item = mScreenshots.get(pos);

                if (item != null)
                {
                    id = item.getImageUrl().hashCode();
                }
            }
        }
        catch (final Throwable e)
        {
            id = 0;
        }

        return id;
    }

    @Override
    public final int getCount()
    {
        return mScreenshots.size();
    }

    @Override
    public final Object getItem(final int pos)
    {
        return mScreenshots.get(pos);
    }

    @Override
    public final View getView(final int pos, final View vw, final ViewGroup parent)
    {
        // A fresh view is built on every call and the recycled view is ignored, so each image load
        // starts from scratch.
        final FrameworkImageView iv = new FrameworkImageView(mActivity);

        iv.setLayoutParams(new Gallery.LayoutParams(mImageWidth, mImageHeight));
        iv.setAdjustViewBounds(true);
        iv.setMaxWidth(mImageWidth);
        iv.setMaxHeight(mImageHeight);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // An out-of-range position throws here, unlike in getItemId, which catches it.
        AppScreenshot item = mScreenshots.get(pos);
        iv.setNetworkImage(mImageType, item.getImageUrl(), mImageContainer);

        return iv;
    }
}
