package com.braderio.d;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The download service: a streamed GET of a whole URL.
 */
public interface a {

    @Streaming
    @GET
    Observable<ResponseBody> a(@Url String url);

}
