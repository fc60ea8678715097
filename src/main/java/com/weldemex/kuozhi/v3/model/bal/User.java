package com.weldemex.kuozhi.v3.model.bal;

import java.io.Serializable;

/**
 * A user of the school; faceRegistered is 1 once a face is registered.
 */
public class User implements Serializable {
    public int id;
    public String nickname;
    public int faceRegistered;
}
