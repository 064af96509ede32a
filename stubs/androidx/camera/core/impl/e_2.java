// Stand-in for a shrunk library helper that concatenates two strings.
package androidx.camera.core.impl;

public final class e_2 {
    public static String p(String first, String second) {
        return first + second;
    }
}
