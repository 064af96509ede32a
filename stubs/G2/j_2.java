// Stand-in for Kotlin's StringsKt (isBlank) under its shrunk name; hands on to kotlin-stdlib.
package G2;

import kotlin.text.StringsKt;

public final class j_2 {
    public static boolean d(CharSequence value) {
        return StringsKt.isBlank(value);
    }
}
