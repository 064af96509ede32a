// Stand-in for Flutter's MethodChannel.Result (not served here): the reply to one call.
package e2;

public interface o_2 {
    /** Success, with the value handed back to the Dart side. */
    void c(Object result);

    /** An error, with its code, message and details. */
    void a(String code, String message, Object details);

    /** The method is not implemented. */
    void b();
}
