package rx.core;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * An RxJava Observable whose values come from an EmitterAction, run anew for each subscriber.
 */
public class RxObservable<T> extends Observable<T> {

    private final Observable<T> source;

    protected RxObservable(Observable<T> source) {
        this.source = source;
    }

    public static <T> RxObservable<T> create(EmitterAction<T> action) {
        return new RxObservable<>(Observable.<T>create(e -> action.call(new RxEmitter<>(e))));
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    public Disposable then(Consumer<? super T> onNext) {
        return subscribe(onNext);
    }

    /**
     * Runs the action and ignores what it emits.
     */
    public Disposable subscribeSilently() {
        return subscribe();
    }

    /**
     * Runs the action (for example shows a dialog) and ignores the answer.
     */
    public Disposable show() {
        return subscribe();
    }
}
