// Stand-in for Kotlin's Regex under a shrunk name: J is its compiled Pattern; hands on to kotlin-stdlib.
package G2;

import java.util.regex.Pattern;

import kotlin.text.Regex;

public final class h_2 {
    public final Pattern J;

    public h_2(String pattern) {
        this.J = new Regex(pattern).toPattern();
    }
}
