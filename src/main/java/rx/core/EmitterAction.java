package rx.core;

/**
 * The work of an RxObservable: run once for each subscriber, it hands its values to the emitter.
 */
public interface EmitterAction<T> {
    void call(RxEmitter<T> emitter);
}
