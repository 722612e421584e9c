/*
 * Shows a full-screen disconnect notice whose reconnect button asks the player service to check
 * service status. A successful status response is passed to the caller's listener as a
 * neutral-button click. A failure replaces the message text with a reconnect-failure prompt and
 * leaves the dialog open. A static flag allows only one instance to be visible at a time.
 */
package syvino.libs.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import syvino.entities.monitoring.ServiceStatusCollection;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.libs.ui.R;
import syvino.services.app.AppActivity;
import syvino.services.app.AppDialog;
import syvino.services.player.PlayerService;

public final class DisconnectDialog extends AppDialog
{
    /**
     * Shared by all instances: show sets it and dismiss clears it, so calling show while any
     * instance is displayed does nothing.
     */
    private static boolean sDisplayed = false;
    private final DialogInterface.OnClickListener mClickListener;
    private final HttpRequestCallback<ServiceStatusCollection> mServiceStatusHandler = new HttpRequestCallback<ServiceStatusCollection>() {
        @Override
        public void onResponse(final ServiceStatusCollection result) {
            if (null != mClickListener) {
                // The dialog does not close itself here; what happens next is left to the caller's
                // listener.
                mClickListener.onClick(DisconnectDialog.this, DialogInterface.BUTTON_NEUTRAL);
            }
        }

        @Override
        public void onFailure(final Throwable throwable) {
            super.onFailure(throwable);
            final TextView theTextView = (TextView) findViewById(R.id.disconnectDlg_message);
            theTextView.setText(R.string.message_reconnect_failure_prompt);
        }
    };

    public DisconnectDialog(final AppActivity activity, final DialogInterface.OnClickListener clickListener) {
        super(activity, android.R.style.Theme_NoTitleBar);

        this.setContentView(R.layout.dialog_disconnect_layout);

        mClickListener = clickListener;
        final ImageButton reconnectButton = (ImageButton) findViewById(R.id.disconnectDlg_reconnectButton);
        if (reconnectButton != null) {
            reconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final AppActivity activity = DisconnectDialog.this.getCallingActivity();
                    // Without a calling activity there is no service to ask, so the dialog just
                    // closes.
                    if (activity == null) {
                        if (LogManager.getVerboseLogging()) LogManager.logVerbose("activity is null in DisconnectDialog.setkupButton.onClick");
                        DisconnectDialog.this.dismiss();
                    } else {
                        final PlayerService ps = activity.getServiceManager().getPlayerService();
                        // With no player service, the click does nothing and the dialog stays
                        // open.
                        if (ps == null) {
                            if (LogManager.getVerboseLogging()) LogManager.logVerbose("ps is null in DisconnectDialog.setkupButton.onClick");
                        } else {
                            ps.checkServiceStatus(mServiceStatusHandler);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Cleared before the superclass dismissal so that a later show can display a dialog again.
        sDisplayed = false;
        super.dismiss();
    }

    @Override
    public void show() {
        if (!sDisplayed) {
            sDisplayed = true;
            super.show();
        }
    }
};
