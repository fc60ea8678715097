/*
 * Stand-in for the Baidu face SDK (a licensed SDK and a camera device, not to be had here): the licence
 * settings. No key is shipped, so the licence check always refuses.
 */
package com.baidu.idl.face.example;

public class Config {
    public static String licenseID = "";
    public static String licenseFileName = "idl-license.face-android";
}
