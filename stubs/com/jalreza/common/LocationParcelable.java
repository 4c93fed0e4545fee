/*
 * Stands in for the ad vendor's helper, which is not in the source: carries a Location in an
 * Intent extra.
 */
package com.jalreza.common;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class LocationParcelable implements Parcelable {
	public Location location;

	public LocationParcelable(Location location) {
		this.location = location;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(location, flags);
	}

	public static final Parcelable.Creator<LocationParcelable> CREATOR = new Parcelable.Creator<LocationParcelable>() {
		@Override
		public LocationParcelable createFromParcel(Parcel in) {
			return new LocationParcelable((Location) in.readParcelable(Location.class.getClassLoader()));
		}

		@Override
		public LocationParcelable[] newArray(int size) {
			return new LocationParcelable[size];
		}
	};
}
