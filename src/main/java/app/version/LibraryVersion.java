package app.version;

import javax.annotation.Nonnull;

/**
 * Wraps a version string with its library name for registration in a component container.
 */
abstract class LibraryVersion {

    /**
     * The constructor is package-private, so subclasses can only be declared in this package.
     */
    LibraryVersion() {}

    /**
     * Get the name of the library.
     */
    @Nonnull
    public abstract String getLibraryName();

    /**
     * Get the version of the library.
     */
    @Nonnull
    public abstract String getVersion();

    /** Create a registration of a libraryName:version pair. */
    static LibraryVersion create(String libraryName, String version) {
        // Throws NullPointerException if either argument is null.
        return new AutoLibraryVersion(libraryName, version);
    }
}
