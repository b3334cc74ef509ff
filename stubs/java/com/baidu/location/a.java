// Stand-in for the Baidu location SDK's result (BDLocation), which the app calls under its
// obfuscated name com.baidu.location.a. Not Baidu's code: a plain value holder for the fix that
// the client stand-in (d) reports. Members: c() latitude, d() longitude, l() location type
// (161 = network fix, 62 = no fix), u() city, s() address.
package com.baidu.location;

public class a {

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String city;
	private final String address;

	a(double latitude, double longitude, int locType, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.city = city;
		this.address = address;
	}

	/** Latitude in degrees. */
	public double c() {
		return latitude;
	}

	/** Longitude in degrees. */
	public double d() {
		return longitude;
	}

	/** Location type: 161 for a network fix, 62 when no fix could be had. */
	public int l() {
		return locType;
	}

	/** Address, e.g. "北京市东城区东长安街". */
	public String s() {
		return address;
	}

	/** City name, e.g. "北京市". */
	public String u() {
		return city;
	}
}
