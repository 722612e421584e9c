/*
 * Builds the content of a support feedback e-mail. getFeedbackIntent creates an ACTION_SEND intent
 * to the support address, wraps it in a chooser and returns it. The body holds a problem prompt,
 * the device summary from getPhoneInfoString and the session data. It returns null if the activity
 * or its context provider is missing, or if any step throws. getPhoneInfoString formats the
 * device, OS, app version, environment and user ids, and returns an empty string on failure.
 */
package syvino.services.utils;

import android.content.Intent;
import android.os.Build;

import com.google.common.base.Strings;

import syvino.framework.configurations.EnvironmentType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.SyvinoService;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.StringUtil;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;

public final class QualityUtil {
  /**
   * Get the feedback intent.
   * @param appActivity The app activity.
   * @param productName The product name.
   * @return The e-mail intent for sending feedback.
   */
  public static Intent getFeedbackIntent(AppActivity appActivity, String productName) {

    Intent feedbackIntent = null;

    if (null == appActivity) {
      return feedbackIntent;
    }

    try {
      IContextProvider contextProvider = appActivity.getContextProvider();
      if (null == contextProvider) {
        return feedbackIntent;
      }

      // A missing product name becomes "N/A", giving the subject "Problem with N/A".
      if (Strings.isNullOrEmpty(productName)) {
        productName = "N/A";
      }

      final EnvironmentType envType = contextProvider.getConfig().getEnvironmentType();
      final Object sessionData = appActivity.getFrameworkApplication().getSessionData();
      final String phoneInfo = QualityUtil.getPhoneInfoString(contextProvider, envType);

      final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      // The blank lines leave room for the user to type above the diagnostics. An empty phone info
      // string becomes "No phone info" and a null session becomes "Session: N/A".
      final String textMessage = "Tell us about the problem:\n\n\n\n\n\n\n\n"
          + (Strings.isNullOrEmpty(phoneInfo) ? "No phone info" : phoneInfo) + "\n\n\n"
          + (null == sessionData ? "Session: N/A" : sessionData);
      emailIntent.setType("plain/text");
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
      String subject = "Problem with " + productName;

      // Outside LIVE the environment is added in parentheses with no space, so product "Foo" gives
      // "Problem with Foo(" followed by the environment name and ")".
      if (EnvironmentType.LIVE != envType) {
        subject += "(" + envType + ")";
      }

      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, textMessage);
      // Callers receive the chooser, not emailIntent. The chooser lets the user pick which app
      // sends the message.
      feedbackIntent = Intent.createChooser(emailIntent, "Send mail...");

    } catch (Throwable thr) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose(thr, "Failed to get feedback intent.");
      }
    }

    return feedbackIntent;
  }

  /**
   * Get the phone information as a string.
   * @param contextProvider The context provider.
   * @return The phone information as a string.
   */
  public static String getPhoneInfoString(final IContextProvider contextProvider) {
    // This overload takes the environment from the provider itself, while getFeedbackIntent reads
    // it from the provider's config.
    return getPhoneInfoString(contextProvider, contextProvider.getEnvironmentType());
  }

  /**
   * Get the phone information as a string.
   * @param contextProvider The context provider.
   * @param environmentType The environment type.
   * @return The phone information as a string.
   */
  public static String getPhoneInfoString(final IContextProvider contextProvider,
      final EnvironmentType environmentType) {

    String phoneInfo = "";

    try {
      String uid = "";
      
      // The User line is added only for an authenticated context. The UId line read from the
      // cookies is appended in either case.
      if(contextProvider.getSyvinoContext().isAuthenticated())
        uid += "User: " + contextProvider.getSyvinoContext().getCurrentUser().getUserId();
        
      uid +=  "\n UId: " + SyvinoService.getUIdFromCookies(contextProvider);
      final String appVersion = AppUtil.getInstalledAppVersionName(contextProvider.getAndroidContext());
      // The escaped backslash puts a literal backslash between the app version and the environment
      // in the App Version line.
      phoneInfo = StringUtil.format("My information\n Manufacturer: %s \n Model: %s \n OS: %s \n App Version: %s\\%s\n %s",
          Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, appVersion, environmentType, uid);

    }
    catch (Throwable thr) {
      if (LogManager.getVerboseLogging()) {
        LogManager.logVerbose(thr, "Failed to get phone info for support e-mail");
      }
    }

    // Any failure leaves the empty string, which getFeedbackIntent replaces with "No phone info".
    return phoneInfo;
  }
}
