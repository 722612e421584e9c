package syvino.services.utils;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.services.social.facebook.FacebookDevice;
import syvino.services.social.facebook.FacebookUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list filters. Both methods always return a new list and never null. A null or empty input
 * gives an empty list.
 */
public final class FacebookUtil {

  /**
   * Returns the list of Facebook friends who have interests in at least 1 game.
   * @param facebookFriends List of user's Facebook friends.
   * @return List of Facebook friends who are interested in games.
   */
  public static List<FacebookUser> getUsersWithGameInterests(final List<FacebookUser> facebookFriends) {
    List<FacebookUser> friendsWithGames = new ArrayList<FacebookUser>();
    if (null != facebookFriends && !facebookFriends.isEmpty()) {

      try {
        // If an exception is thrown partway through, the friends collected so far are still
        // returned. The failure is logged only when verbose logging is on.
        for (FacebookUser user : facebookFriends) {
          if (!Strings.isNullOrEmpty(user.getGames()))
            friendsWithGames.add(user);
        }
      } catch (Throwable thr) {
        if (LogManager.getVerboseLogging()) {
          LogManager.logVerbose(thr, "Failed to filter out users who do not have game interests.");
        }
      }

    }
    return friendsWithGames;
  }

  /**
   * Get the list of all android Facebook friends.
   * @param facebookFriends The list of user's Facebook friends.
   * @return The list of user's Facebook friends who own an Android device.
   */
  public static List<FacebookUser> getAndroidUsers(final List<FacebookUser> facebookFriends) {
    List<FacebookUser> androidFacebookFriends = new ArrayList<FacebookUser>();
    if (null != facebookFriends && !facebookFriends.isEmpty()) {

      try {
        for (FacebookUser user : facebookFriends) {
          for (FacebookDevice device : user.getDevices()) {
            // The OS match is exact and case-sensitive.
            if ("Android".equals(device.getOS())) {
              // A user with several Android devices is added only once. The check relies on
              // FacebookUser equality.
              if (!androidFacebookFriends.contains(user)) {
                androidFacebookFriends.add(user);
              }
            }
          }
        }
      } catch (Throwable thr) {
        if (LogManager.getVerboseLogging()) {
          LogManager.logVerbose(thr, "Failed to filter out non android users for facebook friends.");
        }
      }
    }
    return androidFacebookFriends;
  }
}
