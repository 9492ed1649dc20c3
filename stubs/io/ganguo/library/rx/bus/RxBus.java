// Stand-in for the io.ganguo library's event bus: events, null included, reach the receivers of their tag.
package io.ganguo.library.rx.bus;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object[], Object[]> bus = new SerializedSubject<>(PublishSubject.<Object[]>create());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void send(Object event, String tag) {
        bus.onNext(new Object[]{tag, event});
    }

    public <T> Observable<T> receiveEvent(final Class<T> type, final String tag) {
        return bus.filter(new Func1<Object[], Boolean>() {
            @Override
            public Boolean call(Object[] pair) {
                return tag.equals(pair[0]) && (pair[1] == null || type.isInstance(pair[1]));
            }
        }).map(new Func1<Object[], T>() {
            @Override
            public T call(Object[] pair) {
                return type.cast(pair[1]);
            }
        });
    }
}
