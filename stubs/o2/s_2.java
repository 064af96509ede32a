// Stand-in for Kotlin's MapsKt (mapOf) under its shrunk name; hands on to kotlin-stdlib.
package o2;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import n2.b_2;

public final class s_2 {
    public static Map b(b_2 pair) {
        return MapsKt.mapOf(pair.pair);
    }

    public static Map c(b_2... pairs) {
        Pair[] unwrapped = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            unwrapped[i] = pairs[i].pair;
        }
        return MapsKt.mapOf(unwrapped);
    }
}
