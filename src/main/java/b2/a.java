/*
 * Declares two callbacks, f and q, each receiving a B0.h_2.
 */
package b2;

import B0.h_2;

public interface a {
    void f(h_2 value);
    void q(h_2 value);
}
