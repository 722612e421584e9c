/*
 * Manages a Google account sign-in and the OAuth token used for Google+ calls. authorize launches
 * GoogleAuthActivity for a result, and the hosting activity must pass its result arguments to
 * authorizeCallback. That method stores the token and account name, then reports to the
 * GoogleAuthListener. setAuthToken rebuilds the PlusWrapper whenever the token changes, and
 * getCurrentUserProfile uses that wrapper. The public refreshAuthToken inspects a failed request
 * and, at most once after construction or the last authorize, asks the system AccountManager for a
 * new token; that asynchronous result is routed back through authorizeCallback.
 */
package syvino.external.services.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.plus.model.Person;
import com.google.common.base.Strings;

import syvino.external.services.google.auth.GoogleAuthActivity;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class GoogleApi {
	/**
	 * Starts with no session, so isSessionValid stays false until both a token and an account name
	 * are set.
	 */
	public GoogleApi(String appName, String packageId)
	{
		mAppName = appName;
		mAppKey = packageId;
		
		mAccountName = null;
		mAuthToken = null;
		
		mAuthRetries = 0;
	}
	
	/**
	 * Restores a saved session; setAuthToken builds the Plus client immediately when the token is
	 * non-empty.
	 */
	public GoogleApi(String appName, String packageId, String userName, String authToken)
	{
		this(appName, packageId);
		mAccountName = userName;
		setAuthToken(authToken);
	}
	
	public final String getAccountName()
	{
		return mAccountName;
	}
	
	public final String getAppName()
	{
		return mAppName;
	}
	
	public final String getAppKey()
	{
		return mAppKey;
	}
	
	public final String getAuthToken()
	{
		return mAuthToken;
	}

	/**
	 * A null or empty array is ignored with a warning, so the previous scopes remain. Refreshing
	 * uses only the first entry.
	 */
	public final void setPermissions(String[] permissions) {
		if(permissions == null || permissions.length <= 0) {
			LogManager.logWarning("Permissions provided to setPermissions is invalid.");
		} else {
			this.mPermissions = permissions;
		}
	}
	
	/**
	 * Resets the refresh retry count and records the listener for authorizeCallback. Only
	 * permissions[0] is sent to the auth activity. With a null activity, it logs where the call
	 * came from and starts nothing.
	 */
	public final void authorize(Activity context, String[] permissions, GoogleAuthListener listener) {
		if(permissions == null || permissions.length <= 0) {
			LogManager.logWarning("Permissions provided to authorize is invalid.");
		} else {
			mAuthRetries = 0;
			mAuthListener = listener;
			mAuthActivityCode = AUTH_ACTIVITY_CODE;
			mPermissions = permissions;
			
			if(context == null) {
				String stack = "Calling activity is invalid. Stack trace: ";
				try {
					// Printing a fresh Throwable captures the current call stack as text for the
					// verbose log.
					Throwable throwable = new Throwable("");
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					throwable.printStackTrace(pw);
					stack = sw.toString();
				} catch (Throwable throwable1) {
					//Nothing we can do here.
				}
				if(LogManager.getVerboseLogging())
					LogManager.logVerbose("GoogleApi-authorize", stack);
			}
			
			try {
				Intent i = new Intent(context, GoogleAuthActivity.class);
				i.putExtra("permissions", permissions[0]);
				i.putExtra("account", (Parcelable)null);
				i.setFlags(i.getFlags() & 0xefffffff);
				
				if(context == null) {
					if(LogManager.getVerboseLogging())
						LogManager.logVerbose("activity is null in GoogleApi.authorize");
				} else
					context.startActivityForResult(i, mAuthActivityCode);
			} catch (Throwable throwable) {
				LogManager.logWarning(throwable, "Failed to start Google authentication activity.");
			}
		}
	}

	/**
	 * Results whose requestCode differs from mAuthActivityCode are ignored. That code is
	 * AUTH_ACTIVITY_CODE after authorize and AUTH_TOKEN_REFRESH_ACTIVITY_CODE after a refresh
	 * request starts.
	 */
	public final void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if(requestCode == mAuthActivityCode) {
			switch (resultCode) {
				case Activity.RESULT_OK: {
					String error = data.getStringExtra("error");
					// Success means no "error" extra, or an empty one. The listener still gets
					// onCancel unless both the token and the account name arrived non-null.
					if(Strings.isNullOrEmpty(error))
					{
						setAuthToken(data.getStringExtra("auth_token"));
						mAccountName = data.getStringExtra("account_name");
						
						if(isSessionValid()) {
							if(LogManager.getVerboseLogging())
								LogManager.logVerbose("GoogleApi-authorize: Result - Login Success!");
							
							mAuthListener.onComplete();
						} else {
							mAuthListener.onCancel();
						}
					} else if(error.equals("OperationCanceledException") || error.equals("AuthenticatorException")) {
						if(LogManager.getVerboseLogging()) {
							LogManager.logVerbose("GoogleApi-authorize: Result - %s", "Login canceled by user.");
						}
						  
						mAuthListener.onCancel();
					} else {
						// Any other error gets its description appended, for example "X" becomes
						// "X:details". Every failure path ends in onCancel.
						String errorDescription = data.getStringExtra("error_description");
						if(errorDescription != null)
							error = (new StringBuilder(String.valueOf(error))).append(":").append(errorDescription).toString();
						if(LogManager.getVerboseLogging())
							LogManager.logVerbose("GoogleApi-authorize: Result - Login failed: %s", error);
						mAuthListener.onCancel();
					}
					break;
				}
				case Activity.RESULT_CANCELED: {
					// A cancelled result always ends in onCancel; data only changes what is
					// logged.
					if(data == null)
					{
						if(LogManager.getVerboseLogging()) {
							LogManager.logVerbose("GoogleApi-authorize: Result - Login canceled by user.");
						}
						
						mAuthListener.onCancel();
					} else {
						String error = data.getStringExtra("error");
						if(LogManager.getVerboseLogging()) {
							LogManager.logVerbose("GoogleApi-authorize: Result - Login failed: %s", error);
						}
						mAuthListener.onCancel();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	/**
	 * Invalidates and clears the token, which also drops the Plus client. The account name is
	 * kept, but isSessionValid becomes false. The return value is always the string "true".
	 */
	public final String logout(Context context) {
		invalidateAuthToken(context, null);
		return "true";
	}
	
	public final boolean isSessionValid()
	{
		return (mAuthToken != null && mAccountName != null);
	}
	
	/**
	 * Returns null when no token is set, because mPlus is then null. Locking the wrapper makes
	 * concurrent profile fetches on the same client run one at a time, each as a blocking "me"
	 * request.
	 */
	public final Person getCurrentUserProfile() throws IOException, HttpResponseException {
		Person person = null;
		
		if(mPlus != null)
		{
			synchronized (mPlus)
			{
				person = mPlus.get().people().get("me").execute();
			}
		}
		
		return person;
	}
	
	/**
	 * Returns a status code. It is 400 when the exception is null or not an HTTP type, the
	 * exception's own status otherwise, and 200 once a refresh has been started. For example, a
	 * 401 GoogleJsonResponseException with no prior retry starts a refresh and returns 200. A
	 * second 401 before the next authorize returns 401.
	 */
	public final int refreshAuthToken(Context context, IOException httpResponseException, boolean isTokenExpired) {
		int result = 400;
		boolean doRefresh = false;
		
		String exception = "N/A";
		String failMessage = "Failure to refresh authorization token.";
		
		if(httpResponseException != null) {
			if(httpResponseException instanceof GoogleJsonResponseException) {
				result = ((GoogleJsonResponseException)httpResponseException).getStatusCode();
				
				try
				{
					// After one refresh since the last authorize, the token is not refreshed again,
					// whether a 401 or the caller marks it as expired.
					if (mAuthRetries > 0) {
						doRefresh = false;
						isTokenExpired = false;
						failMessage = StringUtil.format("Will not refresh authorization token, retry count exceeded limit. Count %d.", mAuthRetries);
					}
					else if (401 == result) {
						isTokenExpired = true;
					}
					
					if (isTokenExpired && refreshAuthToken(context)) {
						doRefresh = true;
					}
					else {
						doRefresh = false;
					}
				}
				catch (Throwable throwable)
				{
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(throwable, "Failed to refresh auth token.");
					}
				}
			} else if(httpResponseException instanceof HttpResponseException) {
				// A plain HttpResponseException only supplies the status code; it never triggers a
				// refresh.
				result = ((HttpResponseException)httpResponseException).getStatusCode();
			}
			
			exception = httpResponseException.toString();
		}
		
		if(doRefresh) {
			if(LogManager.getVerboseLogging()) {
				LogManager.logVerbose("Attempting to refresh auth token. Exception: %s, Status: %d.", exception, result);
			}
			
			result = 200;
			invalidateAuthToken(context, null);
		} else if (LogManager.getVerboseLogging()) {
			LogManager.logVerbose("%s. Exception: %s, Status: %d.", failMessage, exception, result);
		}
		
		return result;
	}
	
	/**
	 * Does nothing when there is no token. If invalidating through the account manager throws, the
	 * error is logged and the local token is cleared anyway.
	 */
	public final void invalidateAuthToken(Context context, GoogleAccountManager accountManager) {
		final String authToken = mAuthToken;
		
		if(Strings.isNullOrEmpty(authToken)==false)
		{
			try
			{
				if(accountManager == null)
					accountManager = new GoogleAccountManager(context);
	
				accountManager.invalidateAuthToken(authToken);
			}
			catch (Throwable throwable)
			{
				LogManager.logWarning("GoogleApi-invalidateAuthToken: Failed to invalidate auth token. Account manager information is invalid.", mAccountName);
			}
			
			setAuthToken(null);
		}
	}
	
	/**
	 * Rebuilds the client only when the current token is empty or differs from the new one.
	 * Current null and new "x" rebuilds. Current "x" and new "x" keeps the existing mPlus. An
	 * empty new token sets mPlus to null.
	 */
	private void setAuthToken(String authToken) {
		
		boolean changed = Strings.isNullOrEmpty(mAuthToken);
		
		if(changed == false)
			changed = (mAuthToken.equals(authToken) ? false : true);

		if(changed) {
			mAuthToken = authToken;
			mPlus = Strings.isNullOrEmpty(mAuthToken) ? null : new PlusWrapper(mAppName, mAppKey, mAuthToken);
		}
	}
		
	/**
	 * Invalidates the current token first, then looks the account up by the stored name; an
	 * unknown account returns false. On success it issues an asynchronous getAuthToken for the
	 * first permission, and counts a retry only when that request was actually issued.
	 */
	private boolean refreshAuthToken(Context context) {
		boolean result = false;
		GoogleAccountManager accountManager = new GoogleAccountManager(context);
		invalidateAuthToken(context, accountManager);
		AccountManager systemAccountManager;
		Account account = accountManager.getAccountByName(mAccountName);
		
		if(account == null)
		{
			LogManager.logWarning("GoogleApi-refreshAuthToken: Failed to refresh auth token. Account manager information is invalid for account %s.", mAccountName);
			result = false;
		}
		else
		{
			try
			{
				result = true;
				// Must be set before the callback can run, since authorizeCallback drops results
				// carrying any other request code.
				mAuthActivityCode = AUTH_TOKEN_REFRESH_ACTIVITY_CODE;
				AccountManagerCallback<Bundle> amCallback = new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try
						{
							Bundle amFuture = future.getResult();
							String accountName = amFuture.getString(AccountManager.KEY_ACCOUNT_NAME);
							String authToken = amFuture.getString(AccountManager.KEY_AUTHTOKEN);
							
							// A result missing the account name or the token is reported as
							// cancelled with an error extra, so the listener receives onCancel.
							if(Strings.isNullOrEmpty(accountName) || Strings.isNullOrEmpty(authToken))
							{
								Intent amIntent = new Intent();
								amIntent.putExtra("error", "Failed to refresh auth token. Account manager future information is invalid.");
								authorizeCallback(AUTH_TOKEN_REFRESH_ACTIVITY_CODE, Activity.RESULT_CANCELED, amIntent);
							}
							else
							{
								Intent amIntent = new Intent();
								amIntent.putExtra("account_name", accountName);
								amIntent.putExtra("auth_token", authToken);
								authorizeCallback(AUTH_TOKEN_REFRESH_ACTIVITY_CODE, Activity.RESULT_OK, amIntent);
							}
						}
						catch (Throwable throwable)
						{
							LogManager.logWarning(throwable, "GoogleApi-refreshAuthToken: Failed to refresh auth token.");
							Intent amIntent = new Intent();
							amIntent.putExtra("error", throwable.getMessage());
							authorizeCallback(AUTH_TOKEN_REFRESH_ACTIVITY_CODE, Activity.RESULT_CANCELED, amIntent);
						}
					}
				};
				
				systemAccountManager = AccountManager.get(context);
				
				if (systemAccountManager == null) {
					LogManager.logWarning("GoogleApi-refreshAuthToken: Unable to finish refreshing, accountManager instance is null");
					result = false;
				} else if(mPermissions == null) {
					LogManager.logWarning("GoogleApi-refreshAuthToken: Unable to finish refreshing, permissions are null");
					result = false;
				} else {
					systemAccountManager.getAuthToken(account, mPermissions[0], true, amCallback, null);
				}
			}
			catch (Throwable throwable)
			{
				LogManager.logWarning(throwable, "GoogleApi-refreshAuthToken: Failed to refresh auth token.");
				result = false;
			}
			
			if(result)
				mAuthRetries++;
		}
			
		return result;
	}
	
	private String mAccountName;
		
	private final String mAppKey;
	private final String mAppName;
	private String[] mPermissions;
	private String mAuthToken;
	private int mAuthRetries;
	private int mAuthActivityCode;
	private GoogleAuthListener mAuthListener;
	private PlusWrapper mPlus;
	
	/**
	 * These codes let authorizeCallback tell an interactive sign-in result from a background token
	 * refresh.
	 */
	private static final int AUTH_ACTIVITY_CODE = 32664;
	private static final int AUTH_TOKEN_REFRESH_ACTIVITY_CODE = 32663;
	
	/**
	 * onComplete fires only after a valid session is stored; every other outcome of
	 * authorizeCallback calls onCancel.
	 */
	public interface GoogleAuthListener {
		public abstract void onComplete();
		public abstract void onCancel();
	}
}
