/*
 * Declares the custom cloud-to-device messaging permission name as a string constant.
 */
package com.ralnoria;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ralnoria.gayxchange.permission.C2D_MESSAGE";
  }
}
