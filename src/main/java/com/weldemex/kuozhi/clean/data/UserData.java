/*
 * Keeps recent users of one school in the "users" preferences file, as one JSON list stored under
 * the school's domain as key. save reads the list, drops every entry with the user's id, puts the
 * user first and writes it back with apply, so each id appears once, newest first.
 */
package com.weldemex.kuozhi.clean.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.weldemex.kuozhi.v3.model.bal.User;

import java.util.ArrayList;
import java.util.List;

import utils.GsonUtils;

/**
 * The users who logged in on this device at one school, the latest first.
 */
public class UserData {

    private static final String PREFERENCES = "users";

    private SharedPreferences mPreferences;
    private String mDomain;

    public UserData(Context context, String domain) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mDomain = domain;
    }

    public List<User> getUsers() {
        List<User> users = GsonUtils.parseJson(mPreferences.getString(mDomain, null), new TypeToken<List<User>>() {
        });
        // An absent key gives null to the parser; a null parse result becomes an empty mutable
        // list, so save can add to it.
        return users == null ? new ArrayList<User>() : users;
    }

    public User getFirstUser() {
        List<User> users = getUsers();
        return users.isEmpty() ? null : users.get(0);
    }

    public void save(User user) {
        List<User> users = getUsers();
        // Walks backwards so that remove(i) does not shift entries still to be checked.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).id == user.id) {
                users.remove(i);
            }
        }
        users.add(0, user);
        mPreferences.edit().putString(mDomain, GsonUtils.parseString(users)).apply();
    }
}
