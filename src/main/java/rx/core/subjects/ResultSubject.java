package rx.core.subjects;

import io.reactivex.subjects.PublishSubject;
import rx.core.RxObservable;

/**
 * A hot RxObservable: each onNext goes to the subscribers of that moment.
 */
public class ResultSubject<T> extends RxObservable<T> {

    private final PublishSubject<T> subject;

    private ResultSubject(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public static <T> ResultSubject<T> create() {
        return new ResultSubject<>(PublishSubject.<T>create());
    }

    public void onNext(T value) {
        subject.onNext(value);
    }
}
