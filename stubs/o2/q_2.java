// Stand-in for Kotlin's EmptyMap under its shrunk name: J is the empty map; hands on to kotlin-stdlib.
package o2;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class q_2 {
    public static final Map J = MapsKt.emptyMap();
}
