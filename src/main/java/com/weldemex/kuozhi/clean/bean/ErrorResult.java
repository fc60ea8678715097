package com.weldemex.kuozhi.clean.bean;

/**
 * The error body of the school's API: {"error": {"code": ..., "message": ...}}.
 */
public class ErrorResult {

    public Error error;

    public static class Error {
        public int code;
        public String message;
    }
}
