// Stand-in for the Baidu location SDK's client (LocationClient). Not Baidu's code: a device
// stand-in that reports "here" from a setting instead of asking the phone and Baidu's servers.
//
// The setting is the system property  stub.location = "lat,lon,city,address"
//   e.g. -Dstub.location=39.915,116.404,北京市,北京市东城区东长安街
//   (degrees, latitude first; the city as Baidu names it, with "市"; the address may hold commas).
// Unset, it is Beijing (the value above). Set to "" (empty), there is no fix: each request is
// answered like the SDK answers a failed one, with location type 62 and no coordinates, city or
// address, so the app's own timeout decides.
//
// Each request (requestLocation()) on a started client (start()) sends one result, through the
// main looper, to every listener registered with registerLocationListener(listener).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String SETTING = "stub.location";

	public static final String DEFAULT_LOCATION = "39.915,116.404,北京市,北京市东城区东长安街";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option;

	private boolean started;

	/**
	 * The context is ignored: no location service is bound.
	 */
	public LocationClient(Context context) {
	}

	/** Sets the options. */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Registers a listener. */
	public synchronized void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts the client. */
	public void start() {
		started = true;
	}

	/** Stops the client. */
	public void stop() {
		started = false;
	}

	/** Requests one fix: 0 when the request was taken, 1 if not started. */
	public int requestLocation() {
		// A started client with no listener still answers 0, and the result goes nowhere.
		if (!started) {
			return 1;
		}
		final BDLocation location = readSetting();
		final List<BDLocationListener> targets;
		synchronized (this) {
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private static BDLocation readSetting() {
		String value = System.getProperty(SETTING, DEFAULT_LOCATION).trim();
		if (value.length() == 0) {
			// Double.MIN_VALUE (4.9E-324) is what the SDK also reports for the coordinates of a
			// failed fix.
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 62, null, null);
		}
		String[] parts = value.split(",", 4);
		return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 161,
				parts.length > 2 ? parts[2].trim() : null, parts.length > 3 ? parts[3].trim() : null);
	}
}
