/*
 * Holds a request made of an entry list, a flag and two optional strings, and writes all four to a
 * Parcel under field ids 1 to 4. The static a(List, boolean) merges the entries every j_2 yields
 * into one sorted set, so duplicates across inputs collapse before the list is stored; equals and
 * hashCode both use all four fields.
 */
package b1;

import V0.j_2;

import X0.r_2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import k1.t0_2;

public final class a extends Y0.a {
    public static final Parcelable.Creator<a> CREATOR = new c_2();
    public final ArrayList a;
    public final boolean b;
    public final String c;
    public final String d;

    public a(ArrayList names, boolean enabled, String accountName, String sessionId) {
        r_2.e(names);
        this.a = names;
        this.b = enabled;
        this.c = accountName;
        this.d = sessionId;
    }

    public static a a(List apis, boolean includeAutoInstalled) {
        // Ordering and duplicate detection both come from the b_2.a comparator, so inputs giving
        // {x, y} and {y} leave a single y, e.g. [x, y] when the comparator puts x first.
        TreeSet n = new TreeSet<>(b_2.a);
        for (j_2 api : (List<j_2>) apis) {
            Collections.addAll(n, api.a());
        }
        return new a(new ArrayList<>(n), includeAutoInstalled, null, null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof a)) {
            return false;
        }
        a other = (a) obj;
        if (this.b == other.b && r_2.h(this.a, other.a) && r_2.h(this.c, other.c)) {
            return r_2.h(this.d, other.d);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.b), this.a, this.c, this.d});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int r = t0_2.g(parcel, 20293);
        t0_2.f(parcel, 1, this.a);
        t0_2.i(parcel, 2, 4);
        parcel.writeInt(this.b ? 1 : 0);
        t0_2.c(parcel, 3, this.c);
        t0_2.c(parcel, 4, this.d);
        t0_2.h(parcel, r);
    }
}
