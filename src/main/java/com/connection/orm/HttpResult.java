/*
 * Holds a reply's message and its raw JSON text. Data and pageParams are not stored; each getter
 * parses JsonString again. Text that fails to parse reads as an empty object, so both getters then
 * give null.
 */
package com.connection.orm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：网络请求返回的结果，data和pageParams从原始的Json字符串中取出
 */

public class HttpResult<T> {
    private String message;
    /**
     * 返回的原始Json字符串
     */
    public String JsonString;

    public String getMessage() {
        return message;
    }

    /**
     * 获取返回的data，为JSONObject或JSONArray，没有时为null
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public T getData() {
        Object data = toJson().opt("data");
        // A missing key and an explicit JSON null both count as no data.
        if (data == null || JSONObject.NULL.equals(data)) return null;
        return (T) data;
    }

    /**
     * 获取分页信息
     *
     * @return
     */
    public JSONObject getPageParams() {
        return toJson().optJSONObject("pageParams");
    }

    private JSONObject toJson() {
        try {
            // A new JSONObject is built on every call; callers reading several fields pay for a
            // parse each time.
            return new JSONObject(JsonString);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
