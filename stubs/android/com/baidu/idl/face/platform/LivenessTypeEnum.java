/*
 * Stand-in for the Baidu face SDK (not to be had here): the liveness actions asked of the user.
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
