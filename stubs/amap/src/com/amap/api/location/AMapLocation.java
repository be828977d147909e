/* Stand-in for AMap's AMapLocation: an Android Location with the address that Android's Geocoder gives for it. */
package com.amap.api.location;

import java.io.IOException;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

public class AMapLocation extends Location {
	private final String address;

	public AMapLocation(Location location, List<Address> addresses) {
		super(location);
		address = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
	}

	public String getAddress() {
		return address;
	}

	static List<Address> lookUp(Geocoder geocoder, Location location) {
		try {
			return geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			return null;
		}
	}
}
