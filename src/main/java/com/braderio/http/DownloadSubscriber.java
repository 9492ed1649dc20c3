/*
 * Base class for download subscribers that ignores emitted bodies in onNext. Subclasses must
 * supply onCompleted, which Subscriber leaves abstract, and any onNext that consumes the body.
 */
package com.braderio.http;

import android.content.Context;

import io.ganguo.utils.common.ToastHelper;

import okhttp3.ResponseBody;
import rx.Subscriber;

/**
 * A download's subscriber: a failed download shows its error.
 */
public abstract class DownloadSubscriber extends Subscriber<ResponseBody> {

    private final Context context;

    public DownloadSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Throwable e) {
        ToastHelper.showMessage(context, e.getMessage());
    }

    @Override
    public void onNext(ResponseBody body) {
    }

}
