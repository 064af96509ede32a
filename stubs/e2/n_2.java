// Stand-in for Flutter's MethodChannel.MethodCallHandler (not served here).
package e2;

import f2.a;

public interface n_2 {
    void a(a call, o_2 result) throws Exception;
}
