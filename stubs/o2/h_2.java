// Stand-in for Kotlin's CollectionsKt (contains) under its shrunk name; hands on to kotlin-stdlib.
package o2;

import kotlin.collections.CollectionsKt;

public final class h_2 {
    public static boolean d(Iterable items, Object element) {
        return CollectionsKt.contains(items, element);
    }
}
