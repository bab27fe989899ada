package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * A persistent storage to store heart beat information.
 */
class HeartBeatStorage {
  private final SharedPreferences preferences;
  /**
   * The first caller's Context creates the instance. Contexts passed in later calls are ignored.
   */
  private static HeartBeatStorage instance;

  private HeartBeatStorage(Context context) {
    preferences = context
        .getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  /**
   * This method creates or get a singleton instance for heart-beat storage object.
   */
  static synchronized HeartBeatStorage getInstance(Context context) {
    if (instance == null) {
      instance = new HeartBeatStorage(context);
    }

    return instance;
  }


  synchronized boolean shouldSendGlobalHeartBeat(long inMillis) {
    return shouldSendHeartBeat("fire-global", inMillis);
  }

  /**
   * Returns true and stores inMillis when the tag is unseen or its stored time is at least
   * 86400000 ms (24 h) old. Every true answer uses up that tag's slot for the next day.
   */
  synchronized boolean shouldSendHeartBeat(String sdkName, long inMillis) {
    if (preferences.contains(sdkName)) {
      final long prevRequestMillis = preferences.getLong(sdkName, -1);
      // at most one heart beat per day
      if (inMillis - prevRequestMillis >= DateUtils.DAY_IN_MILLIS) {
        preferences.edit().putLong(sdkName, inMillis).apply();
        return true;
      }
      return false;
    } else {
      preferences.edit().putLong(sdkName, inMillis).apply();
      return true;
    }
  }
}
