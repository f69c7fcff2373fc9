/*
 * Holds the last object given to a in one static field.
 */
package com.torrerio.jetchart;

class x
{
  private static Object current;

  static void a(Object o) {
    current = o;
  }
}
