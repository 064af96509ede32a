// Stand-in for Kotlin's CollectionsKt (listOf) under its shrunk name; hands on to kotlin-stdlib.
package o2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class i_2 {
    public static List b(Object... elements) {
        return CollectionsKt.listOf(elements);
    }
}
