/*
 * Test helper that launches MainActivity under Robolectric and drives its method channel the way
 * the Dart side would, collecting each answer in a Reply. call builds the argument map from
 * alternating key and value pairs and sends it through the activity's Flutter engine. value wraps
 * call for calls that are expected to succeed and turns any other answer into an assertion
 * failure.
 */
package com.norvitix.eatualizador;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Dart side: starts MainActivity and sends calls on its channel. */
final class Channel {
    final MainActivity activity;

    /** Started through the launcher intent. */
    Channel() {
        this(launcher());
    }

    Channel(Intent intent) {
        // setup runs the activity through its start-up lifecycle, so it is fully started before
        // any call is sent.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Sends method with arguments given as key, value, key, value... */
    Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // keysAndValues needs an even length, because an odd one throws
        // ArrayIndexOutOfBoundsException, and each even slot must be a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().send(MainActivity.CHANNEL, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Success value for method, failing on any other reply. */
    Object value(String method, Object... keysAndValues) {
        Reply reply = call(method, keysAndValues);
        // A null success value passes; only an error or notImplemented fails.
        if (reply.error != null || reply.notImplemented) {
            throw new AssertionError(method + " answered " + reply);
        }
        return reply.value;
    }

    static final class Reply implements MethodChannel.Result {
        Object value;
        String error;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            // Only the message is kept, because tests compare it; the error code and details are
            // dropped.
            error = message;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : error != null ? "error: " + error : "success: " + value;
        }
    }
}
