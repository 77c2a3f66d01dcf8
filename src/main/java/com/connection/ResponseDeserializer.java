/*
 * Turns a response into an HttpResult of the requested generic type and keeps the raw JSON text of
 * that response on the result.
 */
package com.connection;

import com.connection.orm.HttpResult;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 类描述：定义json转换器
 */

public class ResponseDeserializer<T> implements JsonDeserializer<HttpResult<T>> {
    @Override
    public HttpResult<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A fresh Gson without this adapter does the parsing, so deserializing HttpResult does not
        // call back into this method.
        Gson gson = new Gson();
        HttpResult<T> result = gson.fromJson(json.toString(), typeOfT);
        result.JsonString = json.toString();
        return result;
    }
}
