/*
 * Stand-in for the Baidu face SDK (not to be had here): its global settings.
 */
package com.baidu.idl.face.platform;

public class FaceEnvironment {
    /** Time for the liveness actions, in ms. */
    public static long TIME_DETECT_MODULE = 15000;
}
