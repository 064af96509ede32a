// Stand-in for Flutter's MethodChannel (not served here): a named channel on an engine's messenger.
package e2;

import V1.c_2;

public final class p_2 {
    public final c_2 messenger;
    public final String name;

    public p_2(c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** setMethodCallHandler */
    public final void b(n_2 handler) {
        messenger.handlers.put(name, handler);
    }
}
