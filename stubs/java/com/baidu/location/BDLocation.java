// Stand-in for the Baidu location SDK's result (BDLocation). Not Baidu's code: a plain value
// holder for the fix that the client stand-in (LocationClient) reports, with the SDK's getters
// getLatitude, getLongitude, getLocType (161 = network fix, 62 = no fix), getCity and getAddrStr.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String city;
	private final String address;

	/**
	 * Package-private and immutable, unlike the SDK's BDLocation, which has a public constructor
	 * and setters such as setLatitude.
	 */
	BDLocation(double latitude, double longitude, int locType, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.city = city;
		this.address = address;
	}

	/** Latitude in degrees. */
	public double getLatitude() {
		return latitude;
	}

	/** Longitude in degrees. */
	public double getLongitude() {
		return longitude;
	}

	/** Location type: 161 for a network fix, 62 when no fix could be had. */
	public int getLocType() {
		return locType;
	}

	/** Address, e.g. "北京市东城区东长安街". */
	public String getAddrStr() {
		return address;
	}

	/** City name, e.g. "北京市". */
	public String getCity() {
		return city;
	}
}
