package com.weldemex.kuozhi.clean.bean;

/**
 * A slide captcha: the picture's URL, the piece as a data:image/png;base64 string, and the token to check it with.
 */
public class DragCaptcha {

    private String url;
    private String jigsaw;
    private String token;

    public String getUrl() {
        return url;
    }

    public String getJigsaw() {
        return jigsaw;
    }

    public String getToken() {
        return token;
    }
}
