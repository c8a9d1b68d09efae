package com.branero.plantillabikes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated permission names declared in the manifest.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.parse.starter.permission.C2D_MESSAGE";
  }
}
