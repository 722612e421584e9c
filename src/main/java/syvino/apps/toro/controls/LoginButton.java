package syvino.apps.toro.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.services.app.IActivityLaunchActionType;

import java.lang.ref.WeakReference;

/**
 * Compound control that inflates login_button into itself. A click opens the hosting activity's
 * login dialog and passes postLoginAction to it.
 */
public class LoginButton
	extends RelativeLayout
	implements View.OnClickListener
{
	/**
	 * The parent activity.
	 */
	private WeakReference<ToroActivity> hostingActivity;
	
	/**
	 * Button to login.
	 */
	private Button loginButton;
	
	/**
	 * An action to perform after login.
	 */
	private IActivityLaunchActionType postLoginAction = null;
	
	/**
	 * Progress bar.
	 */
	private ProgressBar progressBar;
	
	
	/**
	 *  <init>
	 * @param ctx  The context
	 * @param attrs The attr set
	 */
	public LoginButton(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		// Inflating in the constructor makes the child views available as soon as the control is
		// built.
		inflateLayout(ctx);
	}

	/**
	 *  <init>
	 * @param ctx  The context
	 * @param attrs The attr set
	 * @param defStyle The def style
	 */
	public LoginButton(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
		inflateLayout(ctx);
	}

	/**
	 * On click event.
	 * @param v Control to click on.
	 */
	@Override
	public void onClick(final View v)
	{
		// Get activity.
		final ToroActivity a = hostingActivity.get();
		// The activity is held weakly, so it can be collected while this view still exists. In
		// that case the click only logs.
		if (a != null)
		{
			// Show login dialog.
			a.showLoginDialog(postLoginAction);
		}
		else
		{
			if (LogManager.getVerboseLogging()) LogManager.logVerbose("toroActivity is null in onClick");
		}
	}

	/**
	 * Inflate the layout.
	 *
	 * @param ctx The ctx
	 */
	private void inflateLayout(final Context ctx)
	{
		// Inflate.
		View.inflate(ctx, R.layout.login_button, this);
		
		// Load items.
		loginButton = (Button) ViewUtil.getView(this, R.id.loginButton_button);
		progressBar = (ProgressBar) ViewUtil.getView(this, R.id.loginButton_progressBar);
		hostingActivity = new WeakReference<ToroActivity>(ctx instanceof ToroActivity ? (ToroActivity) ctx : null);
		loginButton.setOnClickListener(this);
	}
}
