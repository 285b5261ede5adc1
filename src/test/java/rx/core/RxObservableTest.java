package rx.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import reactive.core.subjects.EventSubject;
import rx.core.subjects.ResultSubject;

public class RxObservableTest {

    @Test
    public void createRunsTheActionForEachSubscriberWithItsOwnEmitter() {
        int[] runs = {0};
        RxObservable<Integer> observable = RxObservable.create(e -> {
            runs[0]++;
            e.emit(runs[0]);
            e.onNext(runs[0] * 10);
        });
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        observable.subscribe(first::add);
        observable.then(second::add);
        observable.subscribeSilently();

        assertEquals(3, runs[0]);
        assertEquals(List.of(1, 10), first);
        assertEquals(List.of(2, 20), second);
    }

    @Test
    public void subjectsGiveEachValueOnlyToTheSubscribersOfThatMoment() {
        ResultSubject<Boolean> result = ResultSubject.create();
        EventSubject<String> events = EventSubject.create();
        List<Object> seen = new ArrayList<>();
        result.onNext(true);
        events.emit("before");
        RxObservable<Boolean> asObservable = result;
        asObservable.subscribe(seen::add);
        events.subscribe(seen::add);
        result.onNext(false);
        events.emit("after");

        assertEquals(List.of(false, "after"), seen);
    }
}
