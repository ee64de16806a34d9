/*
 * Holds the GHome SDK version string returned by getGHomeSDKVersion.
 */
package com.velrizo.sdk;

public class Version {

   public static final String VERSION = "5.0.0.16";

}
