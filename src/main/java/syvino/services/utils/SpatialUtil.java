package syvino.services.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import syvino.framework.datatypes.Pair;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.SystemUtil;
import syvino.services.content.IContextOnlyProvider;

public final class SpatialUtil {

	/**
	 * Get the latitude and longitude of the last known location of the user.
	 * This call returns 0,0 if the application has neither the ACCESS_COARSE_LOCATION
	 * nor the ACCESS_FINE_LOCATION permission.
	 * 
	 * @return The latitude and longitude of the last known
	 *         location of this mobile unit.
	 */
	public static Pair<Double, Double> getLatLong(IContextOnlyProvider contextProvider) {

		Pair<Double, Double> latLong = null;

		try {
			Context context = contextProvider.getAndroidContext();

      Location currentLocation = null;
      LocationManager locationManager = null;
      int permAccessCoarseLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
      int permAccessFineLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);

      // Either permission is enough to query the location service.
      if (PackageManager.PERMISSION_GRANTED == permAccessCoarseLocation
          || PackageManager.PERMISSION_GRANTED == permAccessFineLocation) {
        locationManager = (LocationManager) SystemUtil.getSystemService(contextProvider.getAndroidContext(), Context.LOCATION_SERVICE);
      }

      if (null != locationManager) {
        // Only the network provider's cached fix is read. No new fix is requested.
        currentLocation = locationManager.getLastKnownLocation("network");
      }

			if (null != currentLocation) {
				latLong = new Pair<Double, Double>(currentLocation.getLatitude(), currentLocation.getLongitude());
			}
		} catch (Exception e) {
			LogManager.logError(e, "Exception getting last known location information.");
		} finally {
			// Placed in finally so the default also applies after an exception.
			if (null == latLong)
				latLong = new Pair<Double, Double>((double) 0,(double) 0);
		}

		return latLong;
	}
}
