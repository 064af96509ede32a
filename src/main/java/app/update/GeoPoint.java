package app.update;

import android.os.Parcel;
import android.os.Parcelable;

public final class GeoPoint extends X0.a_2 {
    public static final Parcelable.Creator<GeoPoint> CREATOR = new a_2(1);
    public double latitude;
    public double longitude;

    /**
     * Each 8 passed with ids 2 and 3 matches the byte size of the double written right after it.
     * Keep them paired if fields change.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = w0.g(parcel, 20293);
        w0.i(parcel, 2, 8);
        parcel.writeDouble(this.latitude);
        w0.i(parcel, 3, 8);
        parcel.writeDouble(this.longitude);
        w0.h(parcel, start);
    }
}
