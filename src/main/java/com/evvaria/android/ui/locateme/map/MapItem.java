/*
 * Holds one map place as immutable fields and moves it through a Parcel and back. writeToParcel
 * writes the six fields in constructor order, and CREATOR reads them back in that same order, so
 * the two must change together. getGeoPoint derives the map library's point from the stored
 * doubles on each call instead of keeping one.
 */
package com.evvaria.android.ui.locateme.map;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvaria.android.core.MapsUtils;
import com.google.android.maps.GeoPoint;

/**
 * A place shown on the map: name, description, position, marker and the intent that a tap on it starts.
 */
public class MapItem implements Parcelable {

  private final String name;
  private final String description;
  private final double latitude;
  private final double longitude;
  private final int marker;
  private final Intent intent;

  public MapItem(String name, String description, double latitude, double longitude, int marker, Intent intent) {
    this.name = name;
    this.description = description;
    this.latitude = latitude;
    this.longitude = longitude;
    this.marker = marker;
    this.intent = intent;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  /**
   * Builds a new point on every call from the two stored doubles, via MapsUtils.
   */
  public GeoPoint getGeoPoint() {
    return MapsUtils.convertToGeoPoint(latitude, longitude);
  }

  public int getMarker() {
    return marker;
  }

  public Intent getIntent() {
    return intent;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the parcel layout: CREATOR reads name, description, latitude, longitude,
    // marker and then intent in exactly this sequence.
    dest.writeString(name);
    dest.writeString(description);
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
    dest.writeInt(marker);
    // The intent is written as a nested Parcelable with the same flags; a null intent is written
    // as null and read back as null.
    dest.writeParcelable(intent, flags);
  }

  public static final Parcelable.Creator<MapItem> CREATOR = new Parcelable.Creator<MapItem>() {
    @Override
    public MapItem createFromParcel(Parcel source) {
      // Java evaluates arguments left to right, so these reads run in the order writeToParcel
      // wrote them; the Intent class's loader is needed to rebuild the nested intent.
      return new MapItem(source.readString(), source.readString(), source.readDouble(), source.readDouble(), source.readInt(),
          (Intent) source.readParcelable(Intent.class.getClassLoader()));
    }

    @Override
    public MapItem[] newArray(int size) {
      // Required by Parcelable for typed arrays; every element starts as null.
      return new MapItem[size];
    }
  };
}
