package app.version;

/**
 * Interface for something that provides version information.
 */
public interface VersionInfo {

    /**
     * In VersionInfoProvider this is space-separated name/version pairs, possibly an empty string.
     */
    String getUserAgent();

}
