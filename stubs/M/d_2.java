// Stand-in for androidx.core's FileProvider path strategy (not served on Maven Central):
// a is the authority, b maps each root name to its canonical root folder.
package M;

import java.util.HashMap;

public final class d_2 {
    public final String a;
    public final HashMap b = new HashMap();

    public d_2(String authority) {
        this.a = authority;
    }

    /** Whether path lies in the folder rootPath. */
    public static boolean a(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }
}
