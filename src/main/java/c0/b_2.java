/*
 * Single Parcelable creator shared by four types, with the integer given to the constructor
 * choosing which one it builds: 0 for c_2, 1 for b0_2, 2 for o0_2 and any other value for A_2.
 * Both createFromParcel forms branch the same way; the one without a loader passes null through.
 */
package c0;

import android.os.Parcel;
import android.os.Parcelable;

import i.b0_2;
import i.o0_2;

import o0.A_2;

public final class b_2 implements Parcelable.ClassLoaderCreator {
    public final int a;

    public b_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.a) {
            case 0:
                // Kind 0 keeps no state of its own: it reads one parcelable, demands it be null
                // and returns the shared c_2.b instance, so a non-null saved state throws
                // IllegalStateException.
                if (parcel.readParcelable(classLoader) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c_2.b;
            case 1:
                return new b0_2(parcel, classLoader);
            case 2:
                return new o0_2(parcel, classLoader);
            default:
                return new A_2(parcel, classLoader);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.a) {
            case 0:
                return new c_2[i];
            case 1:
                return new b0_2[i];
            case 2:
                return new o0_2[i];
            default:
                return new A_2[i];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.a) {
            case 0:
                if (parcel.readParcelable(null) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c_2.b;
            case 1:
                return new b0_2(parcel, null);
            case 2:
                return new o0_2(parcel, null);
            default:
                return new A_2(parcel, null);
        }
    }
}
