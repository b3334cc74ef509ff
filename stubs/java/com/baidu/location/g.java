// Stand-in for the Baidu location SDK's client options (LocationClientOption), which the app
// calls under its obfuscated name com.baidu.location.g. Not Baidu's code: it only keeps the
// values; the client stand-in (d) does not need them.
package com.baidu.location;

public class g {

	boolean openGps;
	String coorType;
	int scanSpan;

	/** Whether to use GPS. */
	public void a(boolean openGps) {
		this.openGps = openGps;
	}

	/** Coordinate type, e.g. "bd09ll". */
	public void a(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between automatic fixes; 0 = one fix per request. */
	public void a(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
