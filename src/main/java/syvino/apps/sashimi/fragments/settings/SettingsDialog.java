/*
 * Shows the settings menu as a frameless dialog: setupView fills a list with one of two label
 * sets, chosen by whether the user is signed in, and adds a home link and a version line.
 * onItemClick maps the tapped label back to an action by comparing its text with the master label
 * list, then opens a child settings dialog, a configured web page or a feedback email. Both
 * methods catch any Throwable and log it only when verbose logging is on.
 */
package syvino.apps.sashimi.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.adapters.SettingsAdapter;
import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.UrlUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.utils.FragmentUtil;
import syvino.services.utils.QualityUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** A settings dialog. */
public class SettingsDialog extends SashimiSettingsDialog {

	//******************** Static members ********************//
	private static final List<String> ALL_SETTINGS_LIST = Arrays.asList(
			"Privacy Settings",
			"Developer Settings",
			"Terms of Service",
			"Privacy Policy",
			"Contact Us");
	/**
	 * The signed-in menu is the master list itself, so signed-in users are offered every action,
	 * in that order.
	 */
	private static final List<String> AUTH_SETTINGS_LIST = ALL_SETTINGS_LIST;
	/**
	 * Signed-out users get no Privacy Settings entry and see Terms of Service first; items are
	 * matched by text, not position, so this order needs no separate mapping.
	 */
	private static final List<String> UNAUTH_SETTINGS_LIST = Arrays.asList(
			"Terms of Service",
			"Developer Settings",
			"Privacy Policy",
			"Contact Us");
	
	//******************** Methods ********************//
	public SettingsDialog() { }
	public SettingsDialog(MainActivity activity) {
		super(activity);
	}
	
	@Override
	protected final int getDialogLayout() {
		// This is the same layout that onCreateView inflates directly below, so the two must be
		// changed together.
		return R.layout.settings_layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setupView reads the inflated view through getView, so it has to run at this stage, after
		// onCreateView has returned a view.
		super.onActivityCreated(savedInstanceState);
		setupView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_layout, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions differ between the two lists, so the label text is the key: in the
			// signed-out list, position 0 is "Terms of Service", which equals
			// ALL_SETTINGS_LIST.get(2) and opens the terms page.
			String clickedString = adapter.getItem(position);
			if (Strings.isNullOrEmpty(clickedString)) {
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose("The string for item click is null/empty.");
				}
			} else {
				// These stay null in the URL and email branches, so only the two settings branches
				// reach the show call below.
				DialogFragment dialogFragment = null;
				String launchTag = null;
				
				if (clickedString.equals(ALL_SETTINGS_LIST.get(0))) { // Privacy Settings
					dialogFragment = new PrivacySettingsDialog(activity);
					launchTag = "privacy";
				}
				else if (clickedString.equals(ALL_SETTINGS_LIST.get(1))) { // Developer Settings
					dialogFragment = new DeveloperSettingsDialog(activity);
					launchTag = "developer";
				}
				else if (clickedString.equals(ALL_SETTINGS_LIST.get(2))) { // Terms of Service
					// The URL comes from the context provider under a config key, with the
					// built-in string used when the key has no value.
					String termsOfServiceUrl = activity.getContextProvider().getString("Url.TOS", "http://company.example/mobile/Tos.aspx"); 
					UrlUtil.goToUrl(activity, termsOfServiceUrl);
				}
				else if (clickedString.equals(ALL_SETTINGS_LIST.get(3))) { // Privacy Policy
					String privacyPolicyUrl = activity.getContextProvider().getString("Url.PrivacyPolicy", "http://company.example/mobile/Privacy.aspx");
					UrlUtil.goToUrl(activity, privacyPolicyUrl);
				}
				else if (clickedString.equals(ALL_SETTINGS_LIST.get(4))) { // Contact Us
					try {
						Intent emailIntent = QualityUtil.getFeedbackIntent(activity, "Example App");
						// A null intent means no feedback email could be prepared, and nothing is
						// started.
						if (emailIntent != null)
							startActivity(emailIntent);
					} catch (Throwable e) {
						if (LogManager.getVerboseLogging())
							LogManager.logVerbose(e, "Failed to set up the contact us email.");
					}
				}
				
				// Show the Dialog
				if (dialogFragment != null) {
					// The tag, such as "privacy", is the name under which the fragment manager
					// holds the child dialog.
					FragmentUtil.showDialog(getFragmentManager(), dialogFragment, launchTag);
				}
			}
		} catch (Throwable thr) {
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Failed to handle on item click in the settings dialog.");
		}
	}
	
	@Override
	protected final void setupView() {
		try {
			// Before the view exists, getView returns null and the whole setup is skipped, leaving
			// adapter null.
			View view = this.getView();
			if (view != null) {
				// List
				FrameworkListView listSettings = (FrameworkListView)view.findViewById(R.id.settings_listSettings); 
				// The home link and version line are filled only inside this block, so a layout
				// without the list also leaves them empty.
				if (listSettings != null) {
					// The list is chosen each time setupView runs, so a change in sign-in state
					// shows on the next setup.
					if (activity.getContextProvider().getSyvinoContext().isAuthenticated()) {
						adapter = new SettingsAdapter(activity, AUTH_SETTINGS_LIST);
					}
					else {
						adapter = new SettingsAdapter(activity, UNAUTH_SETTINGS_LIST);
					}
					
					listSettings.setAdapter(adapter);
					listSettings.setOnItemClickListener(this);
					
					// Home Link
					String homeUrl = activity.getContextProvider().getString("Url.Home", "http://company.example/mobile");
					TextView tvHomeLink = (TextView)view.findViewById(R.id.settings_homelink);
					if (tvHomeLink != null) {
						tvHomeLink.setText(homeUrl);
						// The home URL text itself is the pattern, so the shown text matches and
						// becomes one link; Linkify prepends the scheme only to matches that do
						// not already start with it.
						Pattern p = Pattern.compile(homeUrl);
						String scheme = "http://";
						
						Linkify.addLinks(tvHomeLink, p, scheme);
					}
					
					// Version Name
					String versionName = AppUtil.getInstalledAppVersionName(activity);
					TextView tvVersionName = (TextView)view.findViewById(R.id.settings_build_version);
					if (tvVersionName != null) {
						// For a version name of 2.1 this gives "Version #2.1/" followed by the
						// configured environment type.
						tvVersionName.setText("Version #" + versionName + "/" + activity.getContextProvider().getConfig().getEnvironmentType());
					}
				}
			} // end if view exists
		} catch (Throwable thr) {
			if (LogManager.getVerboseLogging())
				LogManager.logVerbose(thr, "Failed to set up settings dialog view.");
		}
	}
}
