/*
 * Holds lazily created, cached objects for the four module APIs and for the Retrofit proxies they
 * call, plus the helpers those modules share. Each module class extends this one, so every module
 * instance carries its own set of these caches. A proxy getter builds a throwaway module object
 * only to call its getInstance with the resolved base URL. setConnectionTimeout walks the caches
 * to discard proxies built with an old timeout, toSubscribe sets the threading for every request,
 * and getBaseUrl lets a system property redirect all four hosts.
 */
package com.connection.api;

import com.connection.BaseApi;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类描述：所有Api类都必须继承的基类
 */

public class CoreApi extends BaseApi {
    /**
     * Module objects handed out to callers; each one is created by the first call to its getter.
     */
    protected ConfigApi configApi;
    protected HomeApi homeApi;
    protected CustomerApi customerApi;
    protected ProductApi productApi;
    /**
     * Retrofit proxies used by the module methods; each one is null until first use or after a
     * timeout reset.
     */
    protected IConfigApi iConfigApi;
    protected ICustomerApi iCustomerApi;
    protected IHomeApi iHomeApi;
    protected IProductApi iProductApi;

    /**
     * 获取首页Api
     *
     * @return
     */
    public HomeApi getHomeApi() {
        if (homeApi == null) {
            homeApi = new HomeApi();
        }

        return homeApi;
    }

    protected IHomeApi getIHomeApi() {
        if (iHomeApi == null) {
            // The proxy keeps the connect timeout in force when it is built, which is why
            // setConnectionTimeout must clear this field.
            iHomeApi = new HomeApi().getInstance(getBaseUrl("https://www.sample-lender.example/restindex"));
        }

        return iHomeApi;
    }

    /**
     * 获取用户Api
     *
     * @return
     */
    public CustomerApi getCustomerApi() {
        if (customerApi == null) {
            customerApi = new CustomerApi();
        }

        return customerApi;
    }

    protected ICustomerApi getICustomerApi() {
        if (iCustomerApi == null) {
            iCustomerApi = new CustomerApi().getInstance(getBaseUrl("https://www.sample-lender.example/user"));
        }

        return iCustomerApi;
    }

    /**
     * 获取产品相关Api
     *
     * @return
     */
    public ProductApi getProductApi() {
        if (productApi == null) {
            productApi = new ProductApi();
        }

        return productApi;
    }

    protected IProductApi getIProductApi() {
        if (iProductApi == null) {
            iProductApi = new ProductApi().getInstance(getBaseUrl("https://www.sample-lender.example/restproduct"));
        }

        return iProductApi;
    }

    /**
     * 获取配置信息相关Api
     *
     * @return
     */
    public ConfigApi getConfigApi() {
        if (configApi == null) {
            configApi = new ConfigApi();
        }

        return configApi;
    }

    protected IConfigApi getIConfigApi() {
        if (iConfigApi == null) {
            iConfigApi = new ConfigApi().getInstance(getBaseUrl("https://www.sample-lender.example"));
        }

        return iConfigApi;
    }

    /**
     * 重新设置网络请求超时时间
     *
     * @param seconds 新超时时间
     */
    @Override
    public void setConnectionTimeout(int seconds) {
        super.setConnectionTimeout(seconds);
        //重置下创建的接口实例，以保证重新创建一个有新超时时间的接口实例
        iProductApi = null;
        iConfigApi = null;
        iCustomerApi = null;
        iHomeApi = null;
        //已取出的各模块Api也缓存着自己的接口实例，一并重置
        if (productApi != null) productApi.setConnectionTimeout(seconds);
        if (configApi != null) configApi.setConnectionTimeout(seconds);
        if (customerApi != null) customerApi.setConnectionTimeout(seconds);
        if (homeApi != null) homeApi.setConnectionTimeout(seconds);
    }

    /**
     * 在io线程订阅，在主线程回调
     *
     * @param observable 被观察者
     * @param subscriber 订阅者
     */
    protected <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        // unsubscribeOn moves cancellation of the in-flight call onto an io thread. observeOn
        // delivers onNext, onError and onCompleted on the main thread, so subscribers may update
        // views directly.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    String getBaseUrl(String url) {
        //设置了bail.backend时，用它替换默认的协议和域名
        String backend = System.getProperty("bail.backend");
        // The property replaces the default scheme and host and keeps the path, so a value B turns
        // the default host plus /user into B/user/.
        if (backend != null) url = url.replace("https://www.sample-lender.example", backend);
        //假如后面没有/字符，手动添加上
        if (!url.endsWith("/")) return url + "/";
        return url;
    }
}
