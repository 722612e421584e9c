/*
 * Shows one app's screenshots full size in a title-less gallery dialog that closes on any click. A
 * caller constructs it with the activity, then calls setScreenshot with the app and a starting
 * index. The activity is held through a WeakReference, so the dialog does not keep it from being
 * garbage-collected.
 */
package syvino.apps.toro.controls.dialogs;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.ScreenshotAdapter;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.controls.JitterProofGallery;
import syvino.libs.ui.dialogs.UiDialog;

import java.lang.ref.WeakReference;

public final class ScreenshotDialog extends UiDialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private WeakReference<ToroActivity> activityRef;

    public ScreenshotDialog(final ToroActivity activity)
    {
        super(activity);
        this.activityRef = new WeakReference<ToroActivity>(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_screenshot_layout);
    }

    public final void setScreenshot(final UserApp element, final int screenshotPosition)
    {
        try
        {
            // If the activity has been collected or the gallery view is missing, the dialog is
            // dismissed instead of shown empty.
            final ToroActivity activity = activityRef.get();
            final JitterProofGallery gallery = (JitterProofGallery) ViewUtil.getView(this,
                    R.id.dialog_game_screenshots_Gallery);

            if (gallery != null && activity != null)
            {
                // The gallery is reset before a new adapter is set, so a reused dialog can show a
                // different app.
                gallery.reset();

                // Video entries are excluded, images are shown full size, and a default
                // RenderingOptions object is used.
                final ScreenshotAdapter.ImageDisplaySettings screenshotSettings = new ScreenshotAdapter.ImageDisplaySettings();
                screenshotSettings.setExcludeVideo();
                screenshotSettings.setIsFullSize();
                final ScreenshotAdapter.RenderingOptions screenshotRenderingOptions = new ScreenshotAdapter.RenderingOptions();
                screenshotSettings.setRenderingOptions(screenshotRenderingOptions);

                gallery.setAdapter(new ScreenshotAdapter(activity, this, element, screenshotSettings));
                // A tap on any image goes to onItemClick, which closes the dialog.
                ViewUtil.setOnItemClickListenerForView(gallery, this);

                // A negative index keeps the gallery's default selection.
                if (screenshotPosition >= 0)
                {
                    gallery.setSelection(screenshotPosition);
                }
            }
            else
            {
                dismiss();
            }
        }
        catch (Throwable t)
        {
            // Errors are only logged, and the dialog is left in whatever state it reached.
            LogManager.logWarning(t, "Failed to set current screenshot selection.");
        }
    }

    @Override
    public final void onClick(final View v)
    {
        // A click on any view this listener is attached to closes the dialog.
        dismiss();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        dismiss();
    }
}
