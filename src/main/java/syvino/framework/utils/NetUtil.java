package syvino.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syvino.framework.diagnostics.LogManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;

/**
 * Contains helper methods for handling networking capabilities.
 */
final public class NetUtil 
{
	/**
	 * Attempts to retrieve the local Ip address of the current device.
	 * @return A string representing the local Ip address of the current device.
	 * If unsuccessful, an empty string is returned.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			// Returns the first non-loopback address in enumeration order. This may be an IPv6
			// address.
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				for(Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch(SocketException e)
		{
			LogManager.logWarning(e,"Failed to get local ip address.");
		}
		return "";
	}

	/**
	 * Returns whether or not the network is available.
	 * @param context Context to access network information with.
	 * @return True if the network is available, or networking services are not set to verify connectivity.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// Starts true, so without the network-state permission the network is always reported as
		// available.
		boolean networkIsUp = true;

		try
		{
			if(NetUtil.hasNetworkStatePermission(context))
			{
				ConnectivityManager connectivityManager = (ConnectivityManager)SystemUtil.getSystemService(context,Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// A network that is only available, not yet connected, also counts as up.
				networkIsUp = (null != activeNetworkInfo) && (activeNetworkInfo.isConnected() || activeNetworkInfo.isAvailable());
			}
		}
		catch(Throwable thr)
		{
			// Any failure here, such as a null connectivity service, yields false.
			networkIsUp = false;
			LogManager.logWarning(thr,"Failed to determine if network is available, will assume true.");
		}

		return networkIsUp;
	}
	
	/**
	 * Returns whether or not the specified failure is retriable.
	 * A failure is retriable if it is, or is caused by, an <code>HttpResponseException</code> with
	 * status code 408 (Request Timeout), or if it is caused by a <code>NoHttpResponseException</code>,
	 * <code>UnknownHostException</code> or <code>SocketException</code>.
	 * @param error - The throwable to evaluate
	 * @return <code>true</code> if the failure is retriable, <code>false</code> otherwise.
	 */
	public static boolean isRetriableFailure(Throwable error)
	{
		boolean result = false;
		
		if (error != null)
		{
			// A top-level HttpResponseException is judged by its own status only. Its cause is not
			// inspected.
			if (error instanceof HttpResponseException)
			{
				HttpResponseException responseEx = (HttpResponseException)error;
				if (HttpStatus.SC_REQUEST_TIMEOUT == responseEx.getStatusCode())
				{
					result = true;
				}
			}
			else
			{
				// Only the direct cause is examined, one level deep. A bare
				// NoHttpResponseException, UnknownHostException or SocketException with no cause
				// is not retriable.
				Throwable cause = error.getCause();
				if (null == cause)
				{
					// An exception with no cause is never retriable.
					return result;
				}
				
				try 
				{
					if ((cause instanceof NoHttpResponseException) || (cause instanceof UnknownHostException) ||
						(cause instanceof SocketException))
					{
						result = true;
					}
					else if (cause instanceof HttpResponseException)
					{
						HttpResponseException responseEx = (HttpResponseException)cause;
						if (HttpStatus.SC_REQUEST_TIMEOUT == responseEx.getStatusCode())
						{
							result = true;
						}
					}
				} 
				catch (Throwable e) { }
			}
		}
		
		return result;
	}
	
	/**
	 * Determines if the calling application has the necessary permissions to test connectivity
	 * during data load operations.
	 * @param context Context used to check the permission.
	 * @return True if the ACCESS_NETWORK_STATE permission is granted.
	 */
	private static boolean hasNetworkStatePermission(Context context)
	{
		boolean hasNetworkStatePermission = false;
		try
		{
			// Any failure, for example a null context, yields false. isNetworkAvailable then
			// reports the network as up.
			hasNetworkStatePermission = (PackageManager.PERMISSION_GRANTED ==
				context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE,context.getPackageName()));
		}
		catch(Throwable thr)
		{
			LogManager.logWarning(thr,"Failed to determine if network state permissions are available.");
		}
		return hasNetworkStatePermission;
	}
}
