// Stand-in for Flutter's engine and its binary messenger (not served here): the handlers set on each
// channel, and send(), through which the Dart side's calls reach them.
package V1;

import java.util.HashMap;
import java.util.Map;

import e2.n_2;
import e2.o_2;
import f2.a;

public final class c_2 {
    public final Map<String, n_2> handlers = new HashMap<>();

    /** Delivers a call as the Dart side would: an exception in the handler becomes an error reply. */
    public final void send(String channel, a call, o_2 reply) {
        n_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.b();
            return;
        }
        try {
            handler.a(call, reply);
        } catch (Exception e) {
            reply.a("error", e.getMessage(), null);
        }
    }
}
