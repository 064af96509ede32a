// Stand-in for Flutter's MethodChannel (not served here): a named channel on an engine's messenger.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class MethodChannel {
    public final DartExecutor messenger;
    public final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public final void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    /** The reply to one call. */
    public interface Result {
        /** Success, with the value handed back to the Dart side. */
        void success(Object result);

        /** An error, with its code, message and details. */
        void error(String code, String message, Object details);

        /** The method is not implemented. */
        void notImplemented();
    }
}
