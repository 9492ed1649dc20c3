// Stand-in for the io.ganguo MVVM library (not served by any registry): a view model bound to a view and its context.
package io.ganguo.library.viewmodel;

import android.content.Context;
import android.view.View;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class BaseViewModel<V> {

    private final PublishSubject<Object> destroyed = PublishSubject.create();

    private V view;

    private Context context;

    public abstract int getItemLayoutId();

    public void onViewAttached(View view) {
    }

    public void onDestroy() {
    }

    public V getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    /** Emits once when the view model is destroyed, whether or not onDestroy calls super. */
    public Observable<Object> destroyed() {
        return destroyed;
    }

    void attach(V view, Context context, View root) {
        this.view = view;
        this.context = context;
        onViewAttached(root);
    }

    void destroy() {
        onDestroy();
        destroyed.onNext(this);
    }
}
