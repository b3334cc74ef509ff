// Stand-in for the Baidu location SDK's listener interface (BDLocationListener). Not Baidu's code.
package com.baidu.location;

public interface BDLocationListener {

	/** A location result. */
	void onReceiveLocation(BDLocation location);

	/** A point-of-interest result; the stand-in never sends one. */
	void onReceivePoi(BDLocation location);
}
