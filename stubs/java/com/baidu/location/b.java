// Stand-in for the Baidu location SDK's listener interface (BDLocationListener), which the app
// implements under its obfuscated name com.baidu.location.b. Not Baidu's code.
package com.baidu.location;

public interface b {

	/** A location result (onReceiveLocation). */
	void a(a location);

	/** A point-of-interest result (onReceivePoi); the stand-in never sends one. */
	void b(a location);
}
