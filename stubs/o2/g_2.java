// Stand-in for Kotlin's ArraysKt (joinToString) under its shrunk name; hands on to kotlin-stdlib.
package o2;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class g_2 {
    /** joinToString(bytes, separator, transform); defaults is 30, the mask of the arguments left at their defaults. */
    public static String c(byte[] bytes, CharSequence separator, Function1 transform, int defaults) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", transform);
    }
}
