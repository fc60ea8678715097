/*
 * Holds one face session as Gson reads it from the face plugin's answers. It has getters only and
 * no setters, so its values come from deserialization, by Gson or by Java serialization, since it
 * and its nested types are Serializable.
 */
package com.weldemex.kuozhi.clean.bean;

import com.weldemex.kuozhi.v3.model.result.UserResult;

import java.io.Serializable;
import java.util.Map;

/**
 * A face session of the school's face plugin: a register or compare try, the form its picture is
 * uploaded with, its state and, after a successful compare, the login.
 */
public class Session implements Serializable {

    private String id;
    private String type;
    private String status;
    private String lastFailed;
    /**
     * This is the nested Session.User, not the v3 model User, and it keeps only a username.
     */
    private User user;
    private Upload upload;
    private UserResult login;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getLastFailed() {
        return lastFailed;
    }

    public User getUser() {
        return user;
    }

    public Upload getUpload() {
        return upload;
    }

    public UserResult getLogin() {
        return login;
    }

    public static class User implements Serializable {
        private String username;

        public String getUsername() {
            return username;
        }
    }

    public static class Upload implements Serializable {
        private Form form;

        public Form getForm() {
            return form;
        }

        /**
         * A field absent from the answer stays null, so action or params may be null.
         */
        public static class Form implements Serializable {
            private String action;
            private Map<String, String> params;

            public String getAction() {
                return action;
            }

            public Map<String, String> getParams() {
                return params;
            }
        }
    }
}
