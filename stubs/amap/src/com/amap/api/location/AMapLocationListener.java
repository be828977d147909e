/* Stand-in for AMap's location listener (the location service is a device; the served AMap builds lack LocationManagerProxy). */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
