package app.events;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

/**
 * Interface for something that subscribes to events.
 */
public interface Subscriber {

  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

  <T> void subscribeOn(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
