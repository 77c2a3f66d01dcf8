/*
 * Passes each HttpResult through an Rx map step unchanged, cast to T, so subscribers read data,
 * message and pageParams themselves.
 */
package com.connection;

import com.connection.orm.HttpResult;

import rx.functions.Func1;

/**
 * 类描述：把整个HttpResult传给订阅者，订阅者自己取data、message和pageParams
 */

public class HttpResultFunc<T> implements Func1<HttpResult<T>, T> {
    @SuppressWarnings("unchecked")
    @Override
    public T call(HttpResult<T> httpResult) {
        return (T) httpResult;
    }
}
