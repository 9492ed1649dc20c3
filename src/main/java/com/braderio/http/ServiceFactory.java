/*
 * Creates Retrofit service proxies rooted at HOME_PAGE with Observable return types. Each call
 * builds a new Retrofit instance, and an absolute @Url argument replaces the base.
 */
package com.braderio.http;

import com.braderio.bean.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the app's Retrofit services.
 */
public class ServiceFactory {

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder().baseUrl(Constants.HOME_PAGE)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(service);
    }

}
