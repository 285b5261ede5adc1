package rx.core;

import io.reactivex.ObservableEmitter;

/**
 * Hands values to the subscriber of an RxObservable.
 */
public class RxEmitter<T> {

    private final ObservableEmitter<T> emitter;

    RxEmitter(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    public void onNext(T value) {
        emitter.onNext(value);
    }

    public void emit(T value) {
        onNext(value);
    }
}
