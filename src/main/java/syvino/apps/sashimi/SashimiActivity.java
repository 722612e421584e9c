package syvino.apps.sashimi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.common.base.Strings;

import syvino.apps.sashimi.activities.SashimiStartupActivity;
import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.EnumUtil;
import syvino.framework.utils.WidgetUtil;
import syvino.libs.ui.dialogs.LoginDialog;
import syvino.libs.ui.dialogs.LogoutDialog;
import syvino.libs.ui.dialogs.ToroAuthDialog;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;
import syvino.services.social.LogoutHandler;
import syvino.services.social.SocialSessionCreationStatus;

import java.lang.ref.WeakReference;

/**
 * This class represents the base class for all Sashimi Activities.
 */
@SuppressWarnings("JavaDoc")
public abstract class SashimiActivity
        extends AppActivity {
    //
    //  internal data
    //
    private ToroAuthDialog mLoginDialog;


    /**
     * validateAppStartup may start the startup activity and finish this one. The check repeats on
     * every resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //
        //  initialize
        //
        super.onCreate(savedInstanceState);

        //
        //  validate initialization
        //
        validateAppStartup();

        //
        //  initialize loader manager
        //
        getSupportLoaderManager();
    }

    @Override
    public void onResume() {
        //
        //  initialize
        //
        super.onResume();

        //
        //  validate initialization
        //
        validateAppStartup();
    }

    /**
     * Forwards every result to the most recently shown login dialog, whatever the request code.
     * Nothing happens when none has been shown.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //
        //  pass to login dialog
        //
        if (mLoginDialog != null) {
            mLoginDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The dialog is stored before prepare and show, so results reach it even if showing fails.
     * Errors are logged only under verbose logging.
     */
    public final void showLoginDialog() {
        //
        //  initialize
        //
        final LoginDialog dialog = new LoginDialog(SashimiActivity.this);

        //
        //  show
        //
        try {
            //
            //  save the dialog
            //
            mLoginDialog = dialog;

            //
            //  initialize
            //
            final LoginResultHandler resultCallback = new LoginResultHandler(SashimiActivity.this);

            final Resources resources = getResources();
            final IActivityLaunchActionType postLoginAction = null;
            final String message = resources.getString(R.string.message_login_default);
            // The cancel button only dismisses the dialog.
            final DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };

            //
            //  show dialog
            //
            mLoginDialog.prepare(resultCallback, postLoginAction, message, callback);
            mLoginDialog.show();
        } catch (final Throwable t) {
            //
            //  log error
            //
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "SashimiActivity: [showAuthDialog] Exception.");
            }
        }
    }

    /**
     * The result handler holds the dialog weakly and the activity strongly.
     */
    protected final void showLogoutDialog() {
        try {
            final LogoutDialog dialog = new LogoutDialog(SashimiActivity.this);

            //
            //  initialize
            //
            final LogoutResultHandler dialogHandler = new LogoutResultHandler(SashimiActivity.this, dialog);

            //
            //  show
            //
            dialog.prepare(LogoutHandler.getHandler(getFrameworkApplication().getServiceManager(), dialogHandler), dialogHandler);
            dialog.setDimming();
            dialog.show();
        } catch (final Throwable t) {
            //
            //  log error
            //
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "SashimiActivity: [showLogoutDialog] Exception.");
            }
        }
    }

    /**
     * Restarts the current activity when it already runs the default action. Otherwise it starts
     * that action.
     */
    protected final void postLogoutSuccess() {
        try {
            final IActivityLaunchActionType action = getFrameworkApplication().getDefaultAction();
            if (ActivityManager.Instance.isSameAction(SashimiActivity.this, action)) {
                ActivityManager.Instance.restartAction(SashimiActivity.this);
            } else {
                ActivityManager.Instance.startAction(SashimiActivity.this, action, true);
            }
        } catch (final Throwable t) {
            //
            //  log error
            //
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(t, "Failed to go to default action.");
            }
        }
    }

    /**
     * Acts only when validateAppVersion passes and framework initialization has not succeeded. It
     * then sends the user through SashimiStartupActivity and finishes this activity.
     */
    private void validateAppStartup() {
        //
        //  validate application version
        //
        if (validateAppVersion()) {
            if (!getFrameworkApplication().isInitializationSuccess()) {
                try {
                    //
                    //  initialize
                    //
                    final Intent intent = new Intent(SashimiActivity.this, SashimiStartupActivity.class);
                    // Passes the concrete subclass, so the startup activity can return to the same
                    // screen.
                    intent.putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_TYPE", SashimiActivity.this.getClass());

                    final Intent currIntent = getIntent();
                    if (currIntent != null) {
                        try {
                            final String uncompressedData = currIntent.getStringExtra("startupData");
                            final String dataType = currIntent.getStringExtra("startupDataType");
                            // Both values are forwarded together, or neither is; an empty one
                            // drops the pair.
                            if (!Strings.isNullOrEmpty(uncompressedData) && !Strings.isNullOrEmpty(dataType)) {
                                intent.putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA", uncompressedData);
                                intent.putExtra("syvino.services.customintents.SPLASH_NEXT_ACTIVITY_STARTUP_DATA_TYPE", dataType);
                            }
                        } catch (final Throwable t) {
                            if (LogManager.getVerboseLogging()) {
                                LogManager.logVerbose(t, "Failed to get startup data.");
                            }
                        }
                    }

                    //
                    // go to splash screen to initialize me
                    //
                    SashimiActivity.this.startActivity(intent);

                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose("validateAppStartup - Finishing");
                    }

                    // Finished after the start request, so this uninitialized activity is not left
                    // on the back stack.
                    SashimiActivity.this.finish();
                } catch (final Throwable t) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(t, "Failed to ensure framework initialization.");
                    }
                }
            }
        }
    }

    //
    //  PRIVATE CLASSES
    //

    /**
     * This class represents a handler to process the logout result.
     */
    private static final class LogoutResultHandler
            extends Handler {
        //
        //  external data
        //
        private final SashimiActivity mActivity;
        /**
         * Weak, so a pending message does not keep a closed dialog alive.
         */
        private final WeakReference<LogoutDialog> mDialogRef;

        /**
         * This constructor creates a new instance using the specified Activity and Dialog.
         *
         * @param activity The activity.
         * @param dialog   The dialog.
         */
        LogoutResultHandler(final SashimiActivity activity, final LogoutDialog dialog) {
            mActivity = activity;
            mDialogRef = new WeakReference<>(dialog);
        }

        /**
         * Dismisses the dialog if it still exists. A what of 2 shows a toast and stays here. Any
         * other value goes to the default action, even when dismissal threw.
         */
        @Override
        public void handleMessage(final Message message) {
            //
            //  dismiss the dialog
            //
            try {
                final LogoutDialog dialog = (mDialogRef == null) ? null : mDialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (2 == message.what) {
                    WidgetUtil.makeToast(mActivity, "Error during sign out.  Please try again.", Toast.LENGTH_SHORT);
                    return;
                }
            } catch (final Throwable t) {
                //
                //  log error
                //
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(t, "Failed to dismiss logout dialog.");
                }
            }

            //
            //  go to the default action
            //
            mActivity.postLogoutSuccess();
        }
    }

    /**
     * This class represents a handler to process the login result.
     */
    private static final class LoginResultHandler
            extends Handler {
        private final SashimiActivity mActivity;

        /**
         * This constructor creates a new instance using the specified Activity.
         *
         * @param activity The activity.
         */
        LoginResultHandler(final SashimiActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(final Message message) {
            // Codes that do not parse map to UNKNOWN, which shows nothing.
            final SocialSessionCreationStatus status = EnumUtil.tryParseEnum(SocialSessionCreationStatus.class, message.what, SocialSessionCreationStatus.UNKNOWN);
            switch (status) {
                case ERROR_LOGGING_IN_TO_PROVIDER:
                case ERROR_LOGGING_IN_TO_SYVINO:
                    WidgetUtil.makeToast(mActivity, "An error occurred, please try again", 5000);
                    break;

                default:
                    break;
            }
        }
    }
}
