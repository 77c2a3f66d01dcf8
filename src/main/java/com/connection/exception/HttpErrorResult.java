/*
 * Holds an error reply's code, message and optional data object. The request subscriber builds it
 * from the server's error body or from a fallback.
 */
package com.connection.exception;

import org.json.JSONObject;

/**
 * 类描述：请求出错时返回的结果 {"code","message","data"}
 */

public class HttpErrorResult {
    private int code;
    private String message;
    private JSONObject data;

    public HttpErrorResult(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
