/*
 * Lists the settings entries and opens the matching page or web address when one is tapped. Which
 * list is shown depends on whether the user context is authenticated. onResume builds a fresh
 * adapter each time, registers this activity as the click listener, and fills in the home link and
 * the version text. onItemClick compares the tapped text with the entries of the full list, so the
 * action follows the text, not its position.
 */
package syvino.apps.toro.pages.settings;

import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.SettingsAdapter;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.UrlUtil;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SettingsPage extends ToroActivity implements AdapterView.OnItemClickListener
{
	@Override
	public final int getContentView()
	{
		return R.layout.settings_layout;
	}

	@Override
	protected final TabType getTabType()
	{
		return TabType.SETTINGS;
	}

	/**
	 * The entry texts double as keys: onItemClick matches the tapped item's text against them, so
	 * editing a text here changes the match as well.
	 */
	private static final List<String> ALL_SETTINGS_LIST = Arrays.asList("Privacy Settings",
			"Developer Settings", "Terms of Service", "Privacy Policy", "FAQ", "Contact Us", "Notification Settings");

	/**
	 * The authenticated list is the very same list object as the full one.
	 */
	private static final List<String> AUTH_SETTINGS_LIST = ALL_SETTINGS_LIST;

	/**
	 * Unauthenticated users get no Privacy Settings entry and a different order; matching by text
	 * in onItemClick keeps each action correct despite the reordering.
	 */
	private static final List<String> UNAUTH_SETTINGS_LIST = Arrays.asList(
			"Terms of Service", "Developer Settings", "Privacy Policy", "FAQ", "Contact Us", "Notification Settings");

	/**
	 * Null until onResume finds the list view; the click listener that reads it is registered only
	 * after it is set.
	 */
	private SettingsAdapter adapter = null;

	@Override
	protected void onResume()
	{
		super.onResume();

		// get settings adaptor
		FrameworkListView settingsListView = ViewUtil.getView(this, R.id.settings_listSettings);
		// Without the list view, none of the setup below runs, including the home link and the
		// version text.
		if (settingsListView != null)
		{
			boolean authenticated = getFrameworkApplication().getContextProvider().getSyvinoContext().isAuthenticated();
			List<String> list = authenticated ? AUTH_SETTINGS_LIST : UNAUTH_SETTINGS_LIST;
			// A new adapter is made on every resume, so a change in authentication between visits
			// shows the matching list.
			this.adapter = new SettingsAdapter(this, list);
			settingsListView.setAdapter(this.adapter);
			settingsListView.setOnItemClickListener(this);
			// Zero is a fully transparent colour, so the list uses no solid cache colour behind
			// its rows.
			settingsListView.setCacheColorHint(0);

			// setup home link
			TextView homeText = ViewUtil.getView(this, R.id.settings_homelink);
			if (homeText != null)
			{
				String link = getFrameworkApplication().getContextProvider().getString("Url.Home",
						"http://vendor.example/mobile");
				ViewUtil.setText(homeText, link);
				// The link text itself is compiled as the pattern, so the shown address is what
				// becomes clickable; Linkify adds the scheme to any match that does not already
				// start with it.
				Pattern pattern = Pattern.compile(link);
				Linkify.addLinks(homeText, pattern, "http://");
			}

			// set build version
			TextView buildVersionText = ViewUtil.getView(this, R.id.settings_build_version);
			if (buildVersionText != null)
			{
				String buildVersion = AppUtil.getInstalledAppVersionName(this);
				// For example, version name 1.0 with an environment type that prints as QA gives
				// the text Version #1.0/QA.
				buildVersion += "/" + FrameworkApplication.getConfiguration().getEnvironmentType();
				buildVersion = "Version #" + buildVersion;
				ViewUtil.setText(buildVersionText, buildVersion);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes whichever of the two lists the adapter was built with.
		String item = adapter.getItem(position);

		// Null or empty text does nothing, and text matching no entry also falls through without
		// any action.
		if (!Strings.isNullOrEmpty(item))
		{
			// Indices 0 to 6 follow the order of ALL_SETTINGS_LIST. Reordering that list changes
			// which text leads to which action.
			if (item.equals(ALL_SETTINGS_LIST.get(0)))
			{
				ActivityManager.Instance.startAction(this, ActionType.SETTINGS_PRIVACY);
			}
			else if (item.equals(ALL_SETTINGS_LIST.get(1)))
			{
				ActivityManager.Instance.startAction(this, ActionType.SETTINGS_DEVELOPER);
			}
			else if (item.equals(ALL_SETTINGS_LIST.get(2)))
			{
				String url;
				// The address is looked up by key from the context provider, with a built-in
				// address passed alongside as the default.
				url = getFrameworkApplication().getContextProvider()
						.getString("Url.TOS", "http://vendor.example/mobile/Tos.aspx");

				UrlUtil.goToUrl(this, url);
			}
			else if (item.equals(ALL_SETTINGS_LIST.get(3)))
			{
				String url;
				url = getFrameworkApplication().getContextProvider().getString("Url.PrivacyPolicy",
						"http://vendor.example/mobile/Privacy.aspx");

				UrlUtil.goToUrl(this, url);
			}
			else if (item.equals(ALL_SETTINGS_LIST.get(4)))
			{
				String url;
				url = getFrameworkApplication().getContextProvider().getString("Url.FAQ",
						"http://vendor.example/mobile/Faq.aspx");

				UrlUtil.goToUrl(this, url);
			}
			else if (item.equals(ALL_SETTINGS_LIST.get(5)))
			{
				// The Contact Us entry opens the feedback action rather than a web address.
				ActivityManager.Instance.startAction(this, ActionType.FEEDBACK);
			}
			else if (item.equals(ALL_SETTINGS_LIST.get(6)))
			{
				// The Notification Settings entry opens the notification settings page through the
				// activity manager, like the privacy and developer entries.
				ActivityManager.Instance.startAction(this, ActionType.SETTINGS_NOTIFICATION);
			}
		}
	}
}
