package com.weldemex.kuozhi.v3.model.result;

import com.weldemex.kuozhi.v3.model.bal.User;

import java.io.Serializable;

/**
 * A login: the user and the token that the API takes for them.
 */
public class UserResult implements Serializable {
    public User user;
    public String token;
}
