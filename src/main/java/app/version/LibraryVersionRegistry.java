/*
 * A process-wide holder for a set of LibraryVersion entries. VersionInfoProvider reads it on each
 * user-agent request.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton holding a set of registered library versions.
 */
public class LibraryVersionRegistry {
    private static volatile LibraryVersionRegistry instance;

    private final Set<LibraryVersion> registeredLibraries = new HashSet<>();

    LibraryVersionRegistry() {
    }

    public static LibraryVersionRegistry getInstance() {
        LibraryVersionRegistry localRef = instance;

        if (localRef == null) {
            // Double-checked locking. The volatile field makes a fully built instance visible to
            // other threads, and the second check under the lock stops two threads from each
            // creating one.
            synchronized (LibraryVersionRegistry.class) {
                localRef = instance;
                if (localRef == null) {
                    localRef = new LibraryVersionRegistry();
                    instance = localRef;
                }
            }
        }

        return localRef;
    }

    Set<LibraryVersion> getRegisteredLibraries() {
        synchronized (registeredLibraries) {
            // Returns a read-only view of the set, not a copy, so later changes to the set show
            // through it.
            return Collections.unmodifiableSet(registeredLibraries);
        }
    }
}
