package app.heartbeat;

/**
 * Provides Heart Beat related information.
 */
public interface HeartBeatInfo {

  /**
   * It has all possible results for heart beat based on the current state of global and sdk state.
   */
  enum HeartBeatResult {
    /**
     * COMBINED's code equals SDK | GLOBAL (1 | 2 = 3). getCode exposes these numbers, so keep them
     * fixed.
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeatResult(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  /**
   * It returns {@link HeartBeatResult} based on global and sdk heart beat state.
   */
  HeartBeatResult getHeartBeatResult(String sdkName);
}
