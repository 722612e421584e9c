/*
 * Gets an auth token for a device account from Android's AccountManager and returns it to the
 * launching activity as a result. Each onResume reads the "permissions" extra, which is used as
 * the token type, and an optional "account" extra. With an account it requests the token at once;
 * otherwise it lists GoogleAccountManager accounts and requests a token for the one tapped. The
 * callback finishes with RESULT_OK plus "account_name" and "auth_token", opens the approval screen
 * once, or cancels through onFailure. accountInAuth and accountManagerAuthInitiated are kept
 * across resumes, so returning from the approval screen re-requests the token for the same
 * account.
 */
package syvino.external.services.google.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.common.base.Strings;

import syvino.external.services.R;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.utils.TypeUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleAuthActivity extends Activity {

	/**
	 * Account whose token is requested, set from the intent extra or a list tap; it stays set, so
	 * the onResume that follows the approval screen retries with it.
	 */
	Account accountInAuth;
	/**
	 * Becomes true once the approval intent has been started; after that, a result without a token
	 * ends the activity instead of opening approval again.
	 */
	private boolean accountManagerAuthInitiated = false;
	/**
	 * Passed as the auth token type to getAuthToken; stays null when the intent has no
	 * "permissions" extra.
	 */
	private String permissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.google_auth_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_default);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows the spinner and hides the list before any request, so the list appears only when
		// no account can be authenticated.
		lockView();

		final Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("permissions")) {
				permissions = intent.getExtras().getString("permissions");
			}

			if (intent.hasExtra("account")) {
				try {
					// A non-Account extra makes this cast throw; the error is only logged and
					// accountInAuth keeps its previous value, which is null on first resume, so
					// the chooser is shown.
					accountInAuth = (Account) intent.getExtras().get("account");
				}
				catch (Throwable e) {
					LogManager.logWarning(e, "Failed to handle refreshing auth token for an existing account.");
				}
			}
		}

		// If we have been given an account in the intent, then authenticate else
		// let the user choose an account.
		if (!authenticateAccount()) {
			// Reached when no account is set or the token request could not be started.
			final GoogleAccountManager mgr = new GoogleAccountManager(getApplicationContext());
			final Account[] accts = mgr.getAccounts();
			// Copied into an ArrayList because Arrays.asList gives a fixed-size list, and
			// ArrayAdapter's add or remove would throw on it.
			final ArrayList<Account> accounts = new ArrayList<Account>(Arrays.asList(accts));

			ViewUtil.gone(this, R.id.googleAuth_Progress);
			ViewUtil.visible(this, R.id.googleAuth_Accounts);

			final FrameworkListView view = (FrameworkListView) ViewUtil.getView(this, R.id.googleAuth_Accounts);
			if (view != null) {
				view.setAdapter(new AccountListAdapter(this, R.layout.google_account_list, accounts));
				view.setCacheColorHint(0);

				ViewUtil.setOnItemClickListenerForView(view,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
							FrameworkListView list = (FrameworkListView) parent;
							if (list != null) {
								// The chosen account is stored in the field so that later resumes
								// retry with it.
								accountInAuth = (Account) list.getItemAtPosition(position);
								// The return value is ignored; if the request cannot be started,
								// the list stays on screen.
								authenticateAccount();
							}
						}
					});
			}
		}
	}

	private void lockView() {
		ViewUtil.visible(this, R.id.googleAuth_Progress);
		ViewUtil.gone(this, R.id.googleAuth_Accounts);
	}

	/**
	 * Returns true only when getAuthToken was called without throwing; the token itself arrives
	 * later in the callback. Returns false when accountInAuth is null.
	 */
	final boolean authenticateAccount() {
		boolean authTokenFetchReturnValue = false;

		if (accountInAuth != null) {
			try {
				final AccountManagerCallback<Bundle> authToken = new AccountManagerCallback<Bundle>() {
					@Override
					public void run(final AccountManagerFuture<Bundle> future) {
						try {
							// Shows progress again while the result is handled, for example after
							// returning from the list.
							lockView();
							// getResult throws if the request was cancelled or failed; the catch
							// below turns that into RESULT_CANCELED with error extras.
							final Bundle bundle = future.getResult();
							final String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
							final String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);

							// Success needs both a non-empty account name and a non-empty token.
							if (!Strings.isNullOrEmpty(accountName) && !Strings.isNullOrEmpty(authToken)) {
								Intent newIntent = new Intent();
								newIntent.putExtra("account_name", accountName);
								newIntent.putExtra("auth_token", authToken);
								setResult(Activity.RESULT_OK, newIntent);
								finish();
							}
							else if (accountManagerAuthInitiated) {
								// Valid for us to relaunch the auth process only if we had not already called it from the account manager.
								onFailure(null);
							}
							else {
								// Start a dialog to give the approval for the API.
								Intent intent = (Intent) bundle.getParcelable(AccountManager.KEY_INTENT);

								if (intent != null) {
									// Clears FLAG_ACTIVITY_NEW_TASK so the approval screen opens
									// in this activity's task, and closing it resumes this
									// activity.
									intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
									// Set before starting the approval screen so the re-request on
									// the next onResume ends in onFailure if it still yields no
									// token.
									accountManagerAuthInitiated = true;
									startActivity(intent);
								}
								else {
									// Caught below and passed to onFailure as the error.
									throw new FrameworkException("GoogleAuthActivity - AccountManager failed to obtain auth token.");
								}
							}
						}
						catch (Throwable t) {
							onFailure(t);
						}
					}
				};
				// notifyAuthFailure is false, so the bundle carries KEY_INTENT instead of a
				// notification being posted; with a null handler the callback runs on the main
				// thread.
				AccountManager.get(this).getAuthToken(accountInAuth, permissions, false, authToken, null);
				authTokenFetchReturnValue = true;
			}
			catch (Throwable t) {
				LogManager.logWarning(t, "Failed to initiate call to get auth token from AccountManager.");
				authTokenFetchReturnValue = false;
			}
		}
		return authTokenFetchReturnValue;
	}

	/**
	 * With a null error, the result is RESULT_CANCELED with no data; otherwise "error" holds the
	 * short class name and "error_description" holds the message.
	 */
	private void onFailure(Throwable e) {
		Intent newIntent = null;
		if (e != null) {
			String errorType = TypeUtil.getClassName(e);
			if (!"null".equals(errorType) && errorType.lastIndexOf('.') > 0) {
				// Keeps the text after the last dot and turns '$' into '.': "a.b.Outer$Inner"
				// becomes "Outer.Inner".
				errorType = errorType.substring(errorType.lastIndexOf('.') + 1).replace('$', '.');
			}

			LogManager.logWarning(e, "GoogleAuthUtils - %s.", errorType);

			newIntent = new Intent();
			newIntent.putExtra("error", errorType);
			newIntent.putExtra("error_description", e.getMessage());
		}

		setResult(RESULT_CANCELED, newIntent);
		finish();
	}

	/**
	 * Adapter that shows each account's name in a google_account_list row; a null entry shows
	 * "Create a new account".
	 */
	private static final class AccountListAdapter extends ArrayAdapter<Account> {
		private final ArrayList<Account> mAccounts;

		public AccountListAdapter(Context context, int rowLayoutId, ArrayList<Account> accounts) {
			super(context, rowLayoutId, accounts);
			mAccounts = accounts;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent only when no recycled row is supplied.
				view = inflater.inflate(R.layout.google_account_list, null);
			}

			final Account acct = mAccounts.get(position);
			String name = acct == null ? "Create a new account" : acct.name;
			ViewUtil.setText(view, R.id.account, name);
			return view;
		}
	}
}
