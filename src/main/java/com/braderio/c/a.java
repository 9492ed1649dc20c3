package com.braderio.c;

import com.braderio.bean.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the app's Retrofit services.
 */
public class a {

    public static <T> T a(Class<T> service) {
        return new Retrofit.Builder().baseUrl(Constants.HOME_PAGE)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(service);
    }

}
