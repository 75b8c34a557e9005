package com.eltedex.skinalive;

/**
 * Holds permission name constants for this package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive messages sent with C2D messaging for this application
     */
    public static final String C2D_MESSAGE="com.eltedex.skinalive.permission.C2D_MESSAGE";
  }
}
