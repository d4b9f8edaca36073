package callbacks;

import java.util.concurrent.Executor;

/** Subscribes callbacks to events of a given type, optionally on an executor. */
public interface EventBus {
    <T> void subscribeOn(Class<T> eventType, Executor executor, ResultCallback<? super T> callback);
    <T> void subscribe(Class<T> eventType, ResultCallback<? super T> callback);
}
