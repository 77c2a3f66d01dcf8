/*
 * Builds the Retrofit proxies that every request in this package goes through. CreateRetrofit
 * assembles an OkHttp client from a connect timeout, a cookie jar and a network interceptor that
 * adds session and device headers to each request. It then pairs that client with Gson converters
 * and an RxJava call adapter, and returns the generated implementation of the given interface.
 * Subclasses call it for each base URL and cache the result, so a timeout change reaches only
 * proxies built afterwards.
 */
package com.connection;

import com.connection.cookie.CookieManger;
import com.connection.orm.HttpResult;
import com.google.gson.GsonBuilder;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.SwimmingpoolAppApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 类描述：Api基础类，所有Api接口必须继承此类
 */

public class BaseApi<T> {
    /**
     * Static, so a change made through any instance applies to every client built later; clients
     * already built keep the value they were given.
     */
    private static int DEFAULT_TIMEOUT = 5;

    protected void setConnectionTimeout(int seconds) {
        DEFAULT_TIMEOUT = seconds;
    }

    protected T CreateRetrofit(String baseUrl, final Class<T> iApi) {
        //创建一个OkHttpClient并设置超时时间
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        //设置超时
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.cookieJar(new CookieManger(SwimmingpoolAppApplication.getContext()));
        //设置拦截器
        httpClientBuilder.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // header() replaces any Cookie header set earlier. Network interceptors run after
                // OkHttp has added the jar's cookies, so while a user is present the jar's cookies
                // are replaced by this SESSION value.
                if (SwimmingpoolAppApplication.getUsers() != null)
                    builder.header("Cookie", "SESSION=" + SwimmingpoolAppApplication.getUsers().getSession());
                builder.addHeader("Uuid", Global.UUID).
                        addHeader("appVersion", Global.AppVersion).
                        addHeader("manufacturer", Global.Manufacturer).
                        addHeader("systemVersion", Global.SystemVersion).
                        addHeader("Device", "Android").
                        addHeader("apiVersion", "1.0").
                        addHeader("Content-Type", "application/json;charset=utf-8");
                return chain.proceed(builder.build());
            }
        });

        //创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(buildGsonConverter())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        //获取接口
        return retrofit.create(iApi);
    }

    /**
     * 自定义Gson转换器
     *
     * @return
     */
    private static GsonConverterFactory buildGsonConverter() {
        // This factory is added first on the Retrofit builder, and Retrofit asks converter
        // factories in order, so this Gson with the HttpResult deserializer is consulted before
        // the plain one.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HttpResult.class, new ResponseDeserializer<>());
        return GsonConverterFactory.create(gsonBuilder.create());
    }
}
