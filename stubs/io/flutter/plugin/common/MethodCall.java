// Stand-in for Flutter's MethodCall (not served here): the method name and its arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One argument of a call whose arguments are a map. */
    public final Object argument(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
