// Stand-in for Flutter's MethodCall (not served here): K is the method name, w(key) one argument.
package f2;

import java.util.Map;

public final class a {
    public final String K;
    public final Object L;

    public a(String method, Object arguments) {
        this.K = method;
        this.L = arguments;
    }

    public final Object w(String key) {
        return L == null ? null : ((Map) L).get(key);
    }
}
