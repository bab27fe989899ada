/*
 * Decides which heartbeat kind is due for a tag. It asks a shared HeartBeatStorage whether the
 * tag's daily slot and the global daily slot are open. It then maps the two answers to one
 * HeartBeatResult. getComponent registers it in a component container, and HeartBeatRegistrar
 * builds it from the container's Context.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Android Implementation of {@link HeartBeatInfo}.
 */
public class HeartBeatController implements HeartBeatInfo {
  private HeartBeatStorage storage;

  HeartBeatController(Context context) {
    this.storage = HeartBeatStorage.getInstance(context);
  }

  public static Component<HeartBeatInfo> getComponent() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .factory(HeartBeatRegistrar.getInstance())
        .build();
  }

  @Override
  public HeartBeatResult getHeartBeatResult(String heartBeatTag) {
    final long nowInMillis = System.currentTimeMillis();
    // Both checks run before any branching, and each one stores the current time whenever it
    // returns true. So a COMBINED result marks both slots as used for the next day.
    final boolean shouldSendSdkHeartBeat = storage.shouldSendHeartBeat(heartBeatTag, nowInMillis);
    final boolean shouldSendGlobalHeartBeat = storage.shouldSendGlobalHeartBeat(nowInMillis);

    // Both true gives COMBINED (3), only global gives GLOBAL (2), only the tag gives SDK (1), and
    // neither gives NONE (0).
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      return HeartBeatResult.COMBINED;
    }
    if (shouldSendGlobalHeartBeat) {
      return HeartBeatResult.GLOBAL;
    }
    if (shouldSendSdkHeartBeat) {
      return HeartBeatResult.SDK;
    }
    return HeartBeatResult.NONE;
  }

}
