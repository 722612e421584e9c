/*
 * Holds a device's description for JSON exchange through Jackson: API level, screen density and
 * size buckets, carrier name and country, manufacturer, model, an OpenGL version and four feature
 * flags. The constructor fills its seven values through the setters. The OpenGL version keeps
 * "1.1" and the flags stay false until their own setters are called. Each @JsonProperty key equals
 * its field name, and the getters follow the same names, so each value maps to one JSON key.
 */
package syvino.entities.android;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class DeviceCapabilities.
 */
public class DeviceCapabilities
{
	/**
	 * Each argument is passed unchanged to a setter that only assigns it, so nulls for the strings
	 * or enums are stored as null and no value is checked.
	 */
	public DeviceCapabilities(int apiLevel, DeviceDpiType deviceDPI, DeviceScreenSize deviceScreenSize, String carrierName, String carrierCountry, String manufacturer, String model) 
	{
		setApiLevel(apiLevel);
		setDeviceDPI(deviceDPI);
		setDeviceScreenSize(deviceScreenSize);
		setCarrierName(carrierName);
		setCarrierCountry(carrierCountry);
		setManufacturer(manufacturer);
		setModel(model);
	}

	@JsonProperty("apiLevel")
	private int apiLevel;

	@JsonProperty("deviceDPI")
	private DeviceDpiType deviceDPI;

	@JsonProperty("deviceScreenSize")
	private DeviceScreenSize deviceScreenSize;

	/**
	 * Defaults to "1.1" because no constructor argument sets it; only setOpenGLVersion changes it.
	 */
	@JsonProperty("openGLVersion")
	private String openGLVersion = "1.1";

	@JsonProperty("carrierName")
	private String carrierName;

	/**
	 * The four supports flags start false and change only through their setters, so an object
	 * built by the constructor alone reports none of them.
	 */
	@JsonProperty("supportsMultitouch")
	private boolean supportsMultitouch = false;

	@JsonProperty("supportsGyroscope")
	private boolean supportsGyroscope = false;

	@JsonProperty("supportsLocation")
	private boolean supportsLocation = false;

	@JsonProperty("supportsAccelerometer")
	private boolean supportsAccelerometer = false;

	@JsonProperty("carrierCountry")
	private String carrierCountry;

	@JsonProperty("manufacturer")
	private String manufacturer;

	@JsonProperty("model")
	private String model;

	public int getApiLevel()
	{
		return apiLevel;
	}

	public void setApiLevel(int apiLevel)
	{
		this.apiLevel = apiLevel;
	}

	public DeviceDpiType getDeviceDPI()
	{
		return deviceDPI;
	}

	public void setDeviceDPI(DeviceDpiType deviceDPI)
	{
		this.deviceDPI = deviceDPI;
	}

	public DeviceScreenSize getDeviceScreenSize()
	{
		return deviceScreenSize;
	}

	public void setDeviceScreenSize(DeviceScreenSize deviceScreenSize)
	{
		this.deviceScreenSize = deviceScreenSize;
	}

	public String getOpenGLVersion()
	{
		return openGLVersion;
	}

	public void setOpenGLVersion(String openGLVersion)
	{
		this.openGLVersion = openGLVersion;
	}

	public String getCarrierName()
	{
		return carrierName;
	}

	public void setCarrierName(String carrierName)
	{
		this.carrierName = carrierName;
	}

	/**
	 * Uses a get prefix rather than is for a boolean, and Jackson still derives the key
	 * supportsMultitouch from it, matching the field's annotation.
	 */
	public boolean getSupportsMultitouch()
	{
		return supportsMultitouch;
	}

	public void setSupportsMultitouch(boolean supportsMultitouch)
	{
		this.supportsMultitouch = supportsMultitouch;
	}

	public boolean getSupportsGyroscope()
	{
		return supportsGyroscope;
	}

	public void setSupportsGyroscope(boolean supportsGyroscope)
	{
		this.supportsGyroscope = supportsGyroscope;
	}

	public boolean getSupportsLocation()
	{
		return supportsLocation;
	}

	public void setSupportsLocation(boolean supportsLocation)
	{
		this.supportsLocation = supportsLocation;
	}

	public boolean getSupportsAccelerometer()
	{
		return supportsAccelerometer;
	}

	public void setSupportsAccelerometer(boolean supportsAccelerometer)
	{
		this.supportsAccelerometer = supportsAccelerometer;
	}

	public String getCarrierCountry() 
	{
		return carrierCountry;
	}

	public void setCarrierCountry(String carrierCountry) 
	{
		this.carrierCountry = carrierCountry;
	}


	public String getManufacturer() 
	{
		return manufacturer;
	}


	public void setManufacturer(String manufacturer) 
	{
		this.manufacturer = manufacturer;
	}


	public String getModel() 
	{
		return model;
	}


	public void setModel(String model) 
	{
		this.model = model;
	}
}
