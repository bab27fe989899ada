/*
 * A single shared factory that the container calls to build a HeartBeatController. It fetches the
 * Context the component declares as required and passes it to the controller.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Component factory that creates {@link HeartBeatController}.
 */
final class HeartBeatRegistrar implements ComponentFactory {
  private static final HeartBeatRegistrar INSTANCE = new HeartBeatRegistrar();

  private HeartBeatRegistrar() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    return new HeartBeatController(container.get(Context.class));
  }
}
