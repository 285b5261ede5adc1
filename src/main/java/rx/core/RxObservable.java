package rx.core;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A stream whose values come from an EmitterAction, run anew for each subscriber (it holds an
 * RxJava Observable).
 */
public class RxObservable<T> {

    private final Observable<T> source;

    protected RxObservable(Observable<T> source) {
        this.source = source;
    }

    public static <T> RxObservable<T> create(EmitterAction<T> action) {
        return new RxObservable<>(Observable.<T>create(e -> action.call(new RxEmitter<>(e))));
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return source.subscribe(onNext);
    }

    public Disposable then(Consumer<? super T> onNext) {
        return subscribe(onNext);
    }

    /**
     * Runs the action and ignores what it emits.
     */
    public Disposable subscribeSilently() {
        return source.subscribe();
    }

    /**
     * Runs the action (for example shows a dialog) and ignores the answer.
     */
    public Disposable show() {
        return subscribeSilently();
    }
}
