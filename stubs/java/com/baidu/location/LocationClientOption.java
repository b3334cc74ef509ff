// Stand-in for the Baidu location SDK's client options (LocationClientOption). Not Baidu's code:
// it only keeps the values; the client stand-in (LocationClient) does not need them.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	/** Whether to use GPS. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Coordinate type, e.g. "bd09ll". */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between automatic fixes; 0 = one fix per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
