// Stand-in for Kotlin's Pair under its shrunk name; hands on to kotlin-stdlib.
package n2;

import kotlin.Pair;

public final class b_2 {
    public final Pair pair;

    public b_2(Object first, Object second) {
        this.pair = new Pair(first, second);
    }
}
