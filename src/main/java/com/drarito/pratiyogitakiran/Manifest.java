/*
 * Holds the C2D_MESSAGE permission name as a string constant for code that refers to it.
 */
package com.drarito.pratiyogitakiran;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.drarito.pratiyogitakiran.permission.C2D_MESSAGE";
  }
}
