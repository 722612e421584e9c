/*
 * Holds one app session for JSON upload. The constructor fixes the process, start time and
 * location, and none of these has a setter. setEndDt fills in the end once the session is over, so
 * endDt stays null until it is called.
 */
package syvino.entities.android;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * One play session of a tracked app: its process, when it came to the foreground and where the
 * device was then (0,0 when unknown), and when it ended. Posted to StoreSessionsV1_1.
 */
public class AppSession
{
	@JsonProperty("packageName")
	private String packageName;

	@JsonProperty("startDt")
	private Date startDt;

	@JsonProperty("endDt")
	private Date endDt;

	@JsonProperty("latitude")
	private double latitude;

	@JsonProperty("longitude")
	private double longitude;

	public AppSession(String packageName, Date startDt, double latitude, double longitude)
	{
		this.packageName = packageName;
		this.startDt = startDt;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setEndDt(Date endDt)
	{
		this.endDt = endDt;
	}
}
