package com.syteza.ngaridoctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syteza.ngaridoctor.nnzhys";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nnzhys";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "4.2.3.0";
}
