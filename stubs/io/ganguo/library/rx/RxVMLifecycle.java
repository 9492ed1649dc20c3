// Stand-in for the io.ganguo library: ends a stream when its view model is destroyed.
package io.ganguo.library.rx;

import io.ganguo.library.viewmodel.BaseViewModel;

import rx.Observable;

public class RxVMLifecycle {

    public static <T> Observable.Transformer<T, T> bindViewModel(final BaseViewModel viewModel) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeUntil(viewModel.destroyed());
            }
        };
    }
}
