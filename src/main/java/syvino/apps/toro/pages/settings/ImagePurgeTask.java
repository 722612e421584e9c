/*
 * Clears the image loader's memory cache and then its disc cache on the thread that runs it (the
 * page submits it to the cleanup executor). It then dispatches a message to the given handler so
 * the progress dialog is dismissed.
 */
package syvino.apps.toro.pages.settings;

import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;

final class ImagePurgeTask implements Runnable {

    final DeveloperSettingsPage page;
    final Handler closeDialogHandler;

    ImagePurgeTask(final DeveloperSettingsPage page, final Handler closeDialogHandler) {
        this.page = page;
        this.closeDialogHandler = closeDialogHandler;
    }

    public final void run() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();

        closeDialogHandler.dispatchMessage(closeDialogHandler.obtainMessage());
    }
}
