/*
 * Clears the shared image loader's memory and disc caches, then signals the given handler so the
 * purge progress dialog can be closed.
 */
package syvino.apps.sashimi.fragments.settings;

import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;

final class ImageCachePurgeRunnable implements Runnable
{
    final DeveloperSettingsDialog owner;
    final Handler closeDialogHandler;

    ImageCachePurgeRunnable(DeveloperSettingsDialog devSettingsDialog, Handler closeDialogHandler)
    {
        this.owner = devSettingsDialog;
        this.closeDialogHandler = closeDialogHandler;
    }

    @Override
    public final void run()
    {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        // The message carries no payload; receiving it is the completion signal.
        this.closeDialogHandler.dispatchMessage(this.closeDialogHandler.obtainMessage());
    }
}
