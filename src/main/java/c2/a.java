/*
 * Declares four callbacks: a and c receive a W1.d_2, b and d take no argument.
 */
package c2;

import W1.d_2;

public interface a {
  void a(d_2 value);
  void b();
  void c(d_2 value);
  void d();
}
