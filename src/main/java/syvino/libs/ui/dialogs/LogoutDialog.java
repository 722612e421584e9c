/*
 * Asks the user to confirm logging out. prepare must be called before use: it stores the logout
 * handler and completion Handler, hides the progress bar, shows the logout button, divider and
 * cancel button, and gives both buttons press feedback. Clicking logout replaces the buttons with
 * the progress bar and starts logout. Logout goes through the given LogoutHandler or, when none
 * was given, through LogoutHandler.resetUser with the completion Handler. Cancel only dismisses
 * the dialog.
 */
package syvino.libs.ui.dialogs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.R;
import syvino.services.app.AppActivity;
import syvino.services.social.LogoutHandler;

public final class LogoutDialog extends UiDialog implements View.OnClickListener
{
    private LogoutHandler handler;
    private Handler logoutCompleteListener;
    private Button logoutButton;
    private View divider;
    private Button cancelButton;

    public LogoutDialog(final AppActivity activityImpl) {
        super(activityImpl, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_logout_layout);
    }

    /**
     * Once hidden, the buttons stay hidden until prepare runs again, which shows them and hides
     * the progress bar.
     */
    @Override
    public void onClick(final View view) {
        ViewUtil.gone(this.logoutButton);
        ViewUtil.gone(divider);
        ViewUtil.gone(this.cancelButton);
        ViewUtil.visible(this, R.id.logoutDlg_progressBar);

        // With no LogoutHandler, the user is reset through the calling activity's service manager
        // and the completion Handler stored by prepare.
        if (handler == null) {
            LogoutHandler.resetUser(getCallingActivity().getServiceManager(), logoutCompleteListener, false);
        } else {
            handler.logout();
        }
    }

    public void prepare(final LogoutHandler handler, final Handler logoutCompleteListener) {
        this.handler = handler;
        this.logoutCompleteListener = logoutCompleteListener;

        // Undoes the state that onClick leaves behind, so a reused dialog starts with the buttons
        // showing, not the progress bar.
        ViewUtil.gone(this, R.id.logoutDlg_progressBar);

        logoutButton = (Button)ViewUtil.getView(this, R.id.logout_Dlg_logout_button);
        if (logoutButton != null) {
            ViewUtil.visible(logoutButton);
            ViewUtil.setOnTouchListenerForView(logoutButton, getTouchListener(logoutButton));
            ViewUtil.setOnClickListenerForView(logoutButton, this);
        }

        divider = ViewUtil.getView(this, R.id.logout_divider_logout_cancel);
        ViewUtil.visible(divider);

        cancelButton = (Button)ViewUtil.getView(this, R.id.logout_Dlg_cancel_button);
        if (cancelButton != null) {
            ViewUtil.visible(cancelButton);
            ViewUtil.setOnTouchListenerForView(cancelButton, getTouchListener(cancelButton));
            ViewUtil.setOnClickListenerForView(cancelButton, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LogoutDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Both buttons get a listener of this shape, and each one also hides the shared divider while
     * that button is pressed.
     */
    private View.OnTouchListener getTouchListener(final Button button) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {
                        // On release, the divider and the button's normal background are restored.
                        case android.view.MotionEvent.ACTION_UP: {
                            if (divider != null)
                                divider.setVisibility(View.VISIBLE);

                            if (button != null)
                                button.setBackgroundResource(R.color.Games_Background);

                            break;
                        }
                        // On press, the divider is hidden and the button takes the selected color.
                        case android.view.MotionEvent.ACTION_DOWN: {
                            if (divider != null)
                                divider.setVisibility(View.INVISIBLE);

                            if (button != null)
                                button.setBackgroundResource(R.color.Games_Button_Selected);

                            break;
                        }
                    }
                }
                catch (final Throwable ex) {
                    LogManager.logError(ex, "Error on touch listener in the logout dialog.");
                }

                return false;  // So that the default handling still occurs
            }
        };
    }
}
